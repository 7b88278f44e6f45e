/*
 * Sends HTTP POST or GET calls to one of several servers, with a balance strategy choosing among a
 * ServerList that tracks up and down servers. Each attempt builds a fresh Commons HttpClient from
 * the shared Config and runs the request. It then marks the server up on success or down on
 * failure, repeating up to the retry count. On the last attempt, up servers are tried before down
 * ones; earlier attempts follow the health checker or, without one, occasionally probe a down
 * server. choose is synchronized because it reads and resets startTime.
 */
package com.symetor.uass.httpclient.client;

import com.symetor.uass.httpclient.apache.ApacheHttpClientFactory;
import com.symetor.uass.httpclient.loadbalancer.BalanceStrategy;
import com.symetor.uass.httpclient.loadbalancer.HealthChecker;
import com.symetor.uass.httpclient.loadbalancer.RandomBalanceStrategy;
import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.httpclient.loadbalancer.ServerList;
import com.symetor.uass.httpclient.utils.Assert;
import com.symetor.uass.httpclient.utils.Config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.log4j.Logger;

public class UHttpClient {

	private static Logger log = Logger.getLogger(UHttpClient.class);
	
	private String name;
	
	private BalanceStrategy balanceStrategy;
	
	private ServerList serverList;

	/**
	 * Total attempts per call, not extra ones: zero or less means the loops never run and the call
	 * throws at once with a null cause.
	 */
	private int retry;
	
	/**
	 * These timeouts and contentCharset are written onto every per-request HttpClient, so they
	 * override what ApacheHttpClientFactory took from config.
	 */
	private int connectionTimeOut;
	
	private int soTimeOut; // in ms 
	
	/**
	 * Start of the current probe window, used by choose only when health check is off.
	 */
	private long startTime;
	
	private Config config;
	
	/**
	 * Used for the client charset and for encoding POST bodies; when null the client charset
	 * becomes utf-8, but setHttpBody passes null unchanged.
	 */
	private String contentCharset = null;
	
	/**
	 * Copies timeouts, retry and charset but not servers, so initServerList must follow, as
	 * HttpClientFactory does. It keeps config itself, so later changes to it affect choose and
	 * each new per-request client.
	 */
	public UHttpClient(Config config){
		this.serverList = new ServerList();
		this.balanceStrategy = new RandomBalanceStrategy();
		this.connectionTimeOut = config.getConnectionTimeOut();
		this.retry = config.getRetry();
		this.soTimeOut = config.getSoTimeOut();
		this.startTime = System.currentTimeMillis();
		this.contentCharset = config.getCharset();
		this.config = config;
	}
	
	public void initServerList(List<Server> list){
		this.serverList.addServers(list);
	}
	
	public void updateServerList(List<Server> list){
		// A null list leaves config unchanged but is still handed to updateServers.
		if(list!=null)config.setServers(list);
		this.serverList.updateServers(list);
	}
	
	public void resetServerList(List<Server> list){
		// Clears the ServerList with removeAll and re-adds the new list, rather than merging as
		// updateServerList does.
		Assert.notNull(list, "参数不能为null");
		config.setServers(list);
		this.serverList.removeAll();
		initServerList(list);
	}
	
	public void startHealthChecker(){
		// Only with health check on does a HealthChecker start, with delay and period from config,
		// checking the same ServerList that choose reads. HttpClientFactory calls this before any
		// setName, so the checker gets a null name there.
		if(config.isHeathCheck()){
			log.info("启动服务健康检查!");
			HealthChecker hc = new HealthChecker();
			hc.setName(name);
			hc.setDelay(config.getHealthCheckDelay());
			hc.setPeriod(config.getHealthCheckPeriod());
			hc.check(this.serverList);
		}else{
			log.info("不启动服务器健康检查!");
		}
	}
	
	public ServerList getServers(){
		return serverList;
	}

	/**
	 * Picks the server for 0-based attempt i. For example, with retry 3, attempts 0 and 1 use the
	 * normal rule, and attempt 2 (i + 1 == 3) tries up servers, then down servers.
	 */
	protected synchronized Server choose(int i){
		long current = System.currentTimeMillis();
		Server server = null;
		if(i + 1 == retry){
			server = balanceStrategy.select(serverList.getUpServers());
			if(server == null){
				server = balanceStrategy.select(serverList.getDownServers());
			}
		}else{
			// With a health checker, only up servers are chosen, since the checker is expected to
			// move servers back up.
			if(config.isHeathCheck()){
				server = getBalanceStrategy().select(serverList.getUpServers());
			}else{
				// Without a checker, one down server is probed once the period has passed. With
				// period 30000 and startTime 0, a call at 31000 has interval 31000 > 30000, so it
				// probes, and changeStartTime moves startTime to 31000; exactly 30000 would not
				// probe.
				if(serverList.isEmptyDownServers() || !isHealthCheckPeriod(current)){
					server = getBalanceStrategy().select(serverList.getUpServers());
				}else{
					server = getBalanceStrategy().select(serverList.getDownServers());
				}
				changeStartTime(current);
			}
		}
		// A null pick from the chosen group falls back to all servers; the result can still be
		// null, which the callers skip.
		if(server == null){
			server = getBalanceStrategy().select(serverList.getAllServers());
		}
		return server;
	}
	
	/**
	 * Opens a new window only once the period is exceeded, so probes happen at most about once per
	 * period.
	 */
	private void changeStartTime(long currentTime){
		long interval = currentTime - startTime;
		if(interval > config.getHealthCheckPeriod()){
			startTime = currentTime;
		}
	}
	
	private boolean isHealthCheckPeriod(long currentTime){
		long interval = currentTime - startTime;
		if(interval > config.getHealthCheckPeriod()){
			return true;
		}
		return false;
	}
	
	/**
	 * 执行远程调用的入口，该调用执行一个post请求。
	 * @param parameters
	 * @return
	 * @throws HttpClientException
	 */
	public HttpResponse executeWithBalance(Map<String, String> parameters) throws HttpClientException{
		return executeWithBalance(parameters, null);
	}
	
	/**
	 * 执行远程调用的入口，该调用执行一个post请求。
	 * @param body
	 * @param contentType
	 * @return
	 * @throws HttpClientException
	 */
	public HttpResponse executeWithBalance(String body, String contentType) throws HttpClientException{
		// Empty path, so the request goes to the service URL exactly.
		return executeWithBalanceWithBody("post", "", body, contentType, null);
	}
	
	/**
	 * 带有请求body的调用方式，请求method为post时，body将写入request body，为get时忽略body；path为服务地址后缀。
	 * @param method
	 * @param path
	 * @param body
	 * @param contentType
	 * @return
	 * @throws HttpClientException
	 */
	public HttpResponse executeWithBalance(String method, String path, String body, String contentType) throws HttpClientException{
		return executeWithBalanceWithBody(method, path, body, contentType, null);
	}
	
	public HttpResponse executeWithBalance(String path, String body, String contentType) throws HttpClientException{
		return executeWithBalanceWithBody("post", path, body, contentType, null);
	}
	
	/**
	 * Only post and get, in any case, pass this check, and the check runs before any server is
	 * chosen. On success the server is marked up and the response returned whatever its status
	 * code, since only exceptions count as failures.
	 */
	public HttpResponse executeWithBalanceWithBody(String method, String path, String body, String contentType, Map<String, String> headers) throws HttpClientException{
		if(!"post".equalsIgnoreCase(method) && !"get".equalsIgnoreCase(method)){
			throw new HttpClientException("不支持该Http方法:" + method);
		}
		HttpResponse response = null;
		Exception ex = null;
		Server server = null;
		for(int i = 0; i < getRetry(); i ++){
			long startTime = System.currentTimeMillis();
			log.debug("开始执行远程调用:" + startTime);
			server = choose(i);
			// A null server still uses up one attempt, because the loop counter already moved.
			if(server == null){
				continue;
			}
			try
			{
				// This time covers only choose, as the request runs on the next line.
				long endTime = System.currentTimeMillis();
				log.debug("远程调用结束--------:" + (endTime - startTime));
				response = executeWithBody(server, method, path, body, contentType, headers);
				serverList.markUpServer(server);
				log.debug("远程调用成功：" + server.getServiceUrl());
				return response;
			}
			catch (Exception e)
			{
				ex = e;
				// Any exception marks the server down, including an unsupported charset from
				// setHttpBody. With a single server, isOnlyOne ends the loop, so that server is
				// not called again.
				serverList.markDownServer(server);
				if(serverList.isOnlyOne()){
					break;
				}
				long endTime = System.currentTimeMillis();
				log.debug("远程调用结束:" + (endTime - startTime));
			}
		}
		// Only the last failure becomes the cause; earlier ones are discarded.
		throw new HttpClientException("远程调用失败:" + (ex == null ? null : ex.getMessage()), ex);
	}
	
	private HttpResponse executeWithBody(Server server, String method, String path, String body, 
            String contentType, Map<String, String> headers)
            throws HttpException, IOException{
		// A new client per attempt; the charset and timeout lines below overwrite the factory
		// values, so setter changes on this object take effect on the next request.
		HttpClient client = ApacheHttpClientFactory.create(config);
		//设置字符集
		if(this.contentCharset != null){
			client.getParams().setContentCharset(this.contentCharset);
		}else{
			client.getParams().setContentCharset("utf-8");
		}
		//设置连接超时
		client.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeOut);
		//设置等待响应超时
		client.getHttpConnectionManager().getParams().setSoTimeout(soTimeOut);
		if("post".equalsIgnoreCase(method)){
			return executePostWithBody(server, client, path, body, contentType, headers);
		}
		if("get".equalsIgnoreCase(method)){
			return executeGetWithBody(server, client, path, headers);
		}
		throw new HttpException("不支持该Http方法:" + method);
	}

	/**
	 * 使用post方式请求服务地址加path，body写入请求体
	 * @param server
	 * @param client
	 * @param path
	 * @param body
	 * @param contentType
	 * @param headers
	 * @return
	 * @throws HttpException 
	 * @throws IOException 
	 */
	private HttpResponse executePostWithBody(Server server, HttpClient client, String path, String body, 
            String contentType, Map<String, String> headers) throws HttpException, IOException{
		// path is concatenated directly after getServiceUrl, with no separator added.
		String url = server.getServiceUrl()+path;
		PostMethod method = new PostMethod(url);
		setHttpHeaders(method, headers);
		setHttpBody(method, body, contentType);
		try
		{
			client.executeMethod(method);
			return createHttpResponse(method);
		}
		finally
		{
			// After release, closeIdleConnections(0) closes the now-idle connection, since this
			// client is dropped after one request.
			method.releaseConnection();
			client.getHttpConnectionManager().closeIdleConnections(0);
		}
	}
	/**
	 * 使用get 方式请求服务地址加path
	 * @param server
	 * @param client
	 * @param path
	 * @param headers
	 * @return
	 * @throws HttpException 
	 * @throws IOException 
	 */
	private HttpResponse executeGetWithBody(Server server, HttpClient client, String path, 
            Map<String, String> headers) throws HttpException, IOException{
		// GET sends headers only; any body given by the caller is ignored here.
		String url = server.getServiceUrl()+path;
		GetMethod method = new GetMethod(url);
		setHttpHeaders(method, headers);
		try	{
			client.executeMethod(method);
			return createHttpResponse(method);
		}
		finally
		{
			method.releaseConnection();
			client.getHttpConnectionManager().closeIdleConnections(0);
		}
	}
	
	/**
	 * Reads the whole body as a string and, unlike execute, also copies the status text.
	 */
	private HttpResponse createHttpResponse(HttpMethod method) throws IOException{
		HttpResponse response = new HttpResponse();
		response.setStatusText(method.getStatusText());
		response.setStatusCode(method.getStatusCode());
		response.setBody(method.getResponseBodyAsString());
		response.setHeaders(method.getResponseHeaders());
		return response;
	}
	
	/**
	 * An unsupported charset name is logged and rethrown, and the retry loop then treats it as a
	 * server failure.
	 */
	private void setHttpBody(PostMethod postMethod, String body, String contentType) throws UnsupportedEncodingException{
		try
		{
			StringRequestEntity requestEntity = new StringRequestEntity(
					body,
					contentType,
					contentCharset);
			postMethod.setRequestEntity(requestEntity);
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("不支持编码:" + contentCharset, e);
			throw e;
		}
	}

	/**
	 * 执行远程调用的入口
	 * @param parameters
	 * @param headers
	 * @return
	 * @throws HttpClientException
	 */
	public HttpResponse executeWithBalance(Map<String, String> parameters, Map<String, String> headers) throws HttpClientException{
		HttpResponse response = null;
		Exception ex = null;
		Server server = null;
		for(int i = 0; i < getRetry(); i ++){
			long startTime = System.currentTimeMillis();
			log.debug("开始执行远程调用:" + startTime);
			server = choose(i);
			if(server == null){
				continue;
			}
			try
			{
				long endTime = System.currentTimeMillis();
				log.debug("远程调用结束--------:" + (endTime - startTime));
				response = execute(server, parameters, headers);
				serverList.markUpServer(server);
				log.debug("远程调用成功：" + server.getServiceUrl());
				return response;
			}
			catch (Exception e)
			{
				ex = e;
				serverList.markDownServer(server);
				if(serverList.isOnlyOne()){
					break;
				}
				long endTime = System.currentTimeMillis();
				log.debug("远程调用结束:" + (endTime - startTime));
			}
		}
		throw new HttpClientException("远程调用失败:" + (ex == null ? null : ex.getMessage()), ex);
	}
	
	
	
    private HttpResponse execute(Server server, Map<String, String> parameters, Map<String, String> headers)
            throws HttpException, IOException{
    	// Timeouts here are set on the client params, not on the connection manager params as in
    	// executeWithBody.
    	HttpClient client = ApacheHttpClientFactory.create(config);
    	//设置字符集
		if(this.contentCharset != null){
			client.getParams().setContentCharset(this.contentCharset);
		}else{
			client.getParams().setContentCharset("utf-8");
		}
		//设置连接超时
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeOut);
		//设置等待响应超时
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, soTimeOut);
		
		PostMethod method = new PostMethod(server.getServiceUrl());
		setHttpHeaders(method, headers);
		setParameters(method, parameters);
		try
		{
			client.executeMethod(method);
			// The response here carries status code, body and headers but no status text.
			HttpResponse response = new HttpResponse();
			response.setStatusCode(method.getStatusCode());
			response.setBody(method.getResponseBodyAsString());
			response.setHeaders(method.getResponseHeaders());
			return response;
		}
		finally
		{
			method.releaseConnection();
			client.getHttpConnectionManager().closeIdleConnections(0);
		}
	}
    
    private void setHttpHeaders(HttpMethod method, Map<String, String> headers) {
        // A null or empty map adds nothing; addRequestHeader appends, so a name already present
        // gives two headers.
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (String key : headers.keySet()) {
            method.addRequestHeader(key, headers.get(key));
        }
    }
    
    //普通post请求，表单格式参数
    private void setParameters(PostMethod postMethod, Map<String, String> parameters){
		// A null or empty map sends a form POST with no parameters.
		if (parameters == null || parameters.isEmpty()) {
            return;
        }
        for(String key : parameters.keySet()){
        	postMethod.addParameter(key, parameters.get(key));
        }
	}


	public int getRetry() {
		return retry;
	}


	/**
	 * Also changes which attempt choose treats as the last one.
	 */
	public void setRetry(int retry) {
		this.retry = retry;
	}


	public BalanceStrategy getBalanceStrategy() {
		return balanceStrategy;
	}


	public void setBalanceStrategy(BalanceStrategy balanceStrategy) {
		// choose uses this strategy for every server group, starting with the next call.
		this.balanceStrategy = balanceStrategy;
	}


	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}


	/**
	 * Read on each attempt, since every attempt builds its own HttpClient; the same holds for
	 * setSoTimeOut and setContentCharset.
	 */
	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}


	public int getSoTimeOut() {
		return soTimeOut;
	}


	public void setSoTimeOut(int soTimeOut) {
		this.soTimeOut = soTimeOut;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getContentCharset() {
		return contentCharset;
	}


	/**
	 * Affects both the client charset and the encoding of POST bodies from the next request on.
	 */
	public void setContentCharset(String contentCharset) {
		this.contentCharset = contentCharset;
	}
	
}
