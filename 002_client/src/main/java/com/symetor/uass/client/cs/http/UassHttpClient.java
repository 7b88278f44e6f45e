/*
 * Sends authentication requests to load-balanced server groups: a core group for passwords,
 * tickets and service tickets, and separate fingerprint and face groups chosen by the credential's
 * transaction code. Each request follows the same path. A transaction builds plain XML,
 * getHttpParamter passes it through CryptoImpl into the single form field "xml", and an execute
 * method adds default headers and a trace id and posts it through one UHttpClient. responseXml
 * then decrypts the body. The three clients and the CryptoImpl are all built from one IConfig in
 * the constructor and shared by every later call.
 */
package com.symetor.uass.client.cs.http;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.client.cs.conf.IConfig;
import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.Transaction;
import com.symetor.uass.client.cs.utils.CryptoImpl;
import com.symetor.uass.client.cs.utils.CryptoType;
import com.symetor.uass.client.cs.utils.HttpHeader;
import com.symetor.uass.client.cs.utils.ReturnCode;
import com.symetor.uass.httpclient.client.HttpClientException;
import com.symetor.uass.httpclient.client.HttpClientFactory;
import com.symetor.uass.httpclient.client.HttpResponse;
import com.symetor.uass.httpclient.client.UHttpClient;
import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.httpclient.utils.Config;
import com.symetor.uass.utils.Assert;
import com.symetor.uass.utils.xml.XmlReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UassHttpClient {

	protected Logger log = Logger.getLogger(getClass());

	/**
	 * Client for the core servers, used by ticket, service ticket, logout, mobile password and
	 * non-biometric login calls; it is the only client resetServers changes.
	 */
	private UHttpClient httpclient;
	
	/**
	 * Client for the fingerprint servers, reached only through fingerAuth.
	 */
	private UHttpClient fingerAuthHttpClient;
	
	/**
	 * Client for the face servers, reached only through faceAuth.
	 */
	private UHttpClient faceAuthHttpClient;
	
	private IConfig config;
	
	/**
	 * Content charset applied to each of the three clients when it is created.
	 */
	private String charset = "UTF-8";
	
	/**
	 * Built after the clients from the same config; it encrypts every request parameter and
	 * decrypts every response body.
	 */
	private CryptoImpl cryptoImpl;

	/**
	 * Leaves config, all three clients and cryptoImpl null; nothing here creates clients or the
	 * crypto helper.
	 */
	public UassHttpClient(){
		
	}
	
	/**
	 * The config must be assigned first because each init method reads this.config through from();
	 * each client gets its own Config object with its own server list.
	 */
	public UassHttpClient(IConfig config){
		this.config = config;
		
		initCoreAuthHttpClient();
		
		initFingerAuthHttpClient();
		
		initFaceAuthHttpClient();
		
		this.cryptoImpl = new CryptoImpl(config.getAppSecurityNode(), config.getUassSecurityNode(), config.getCryptoType());
	}

	/**
	 * Copies the shared connection settings (retry, health check, timeouts, SSL trust, same-server
	 * retry) onto a fresh Config without servers, so each caller can set a different server list
	 * on its own copy.
	 */
	private Config from(IConfig config) {
		Config uconfig = new Config();
		uconfig.setRetry(config.getHttpConnRetry());
		uconfig.setHeathCheck(config.isHealthCheck());
		uconfig.setHealthCheckDelay(config.getHealthCheckDelay());
		uconfig.setHealthCheckPeriod(config.getHealthCheckPeriod());
		uconfig.setConnectionTimeOut(config.getHttpConnectionTimeout());
		uconfig.setSoTimeOut(config.getHttpReadTimeout());
		
		// Only crypto type "2" turns on secure connections; with CSSP ("1") setSecure is never
		// called, and the body is encrypted by CryptoImpl instead.
		if(CryptoType.HTTPS.equalsIgnoreCase(config.getCryptoType())){
			uconfig.setSecure(true);
		}
		
		uconfig.setSslTrust(config.isHttpsTrust());
		uconfig.setSameServerRetry(config.sameServerRetry());
		
		return uconfig;
	}
	
	private void initCoreAuthHttpClient(){
		Config uconfig = from(this.config);
		uconfig.setServers(config.getCoreAuthServers());
		
		httpclient = HttpClientFactory.create(uconfig);
		
		httpclient.setContentCharset(charset);
		httpclient.setName("HTTPCLIENT-核心认证");
	}
	
	private void initFingerAuthHttpClient(){
		Config uconfig = from(this.config);
		uconfig.setServers(config.getFingerAuthServers());
		
		fingerAuthHttpClient = HttpClientFactory.create(uconfig );
		
		fingerAuthHttpClient.setContentCharset(charset);
		fingerAuthHttpClient.setName("HTTPCLIENT-指纹认证");
	}
	
	private void initFaceAuthHttpClient(){
		Config uconfig = from(this.config);
		uconfig.setServers(config.getFaceAuthServers());
		
		faceAuthHttpClient = HttpClientFactory.create(uconfig);
		
		faceAuthHttpClient.setContentCharset(charset);
		faceAuthHttpClient.setName("HTTPCLIENT-人脸认证");
	}
	
	/**
	 * Builds a new map on each call, so the execute methods can add traceId without touching other
	 * requests; the appsecuritynode header uses a literal key rather than a HttpHeader constant.
	 */
	protected Map<String, String> defaultHttpHeaders(){
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HttpHeader.CRYPTOTYPE, config.getCryptoType());
		headers.put("appsecuritynode", config.getAppSecurityNode());
		headers.put(HttpHeader.DEPLOYSERVERIP, config.getDeployserverip());
		headers.put(HttpHeader.APPCODE, config.getAppCode());
		return headers;
	}
	
	/**
	 * The possibly encrypted XML becomes the only request parameter; under any crypto type other
	 * than CSSP, the plain XML is sent as is.
	 */
	protected Map<String, String> getHttpParamter(String plainXml) throws AuthException{
		Map<String, String> p = new HashMap<String, String>();
		p.put("xml", this.cryptoImpl.pkgEncrypt(plainXml));
		return p;
	}
	
	/**
	 * Logs the raw body before decryption; a CSSP failure surfaces as AuthException.
	 */
	protected String responseXml(String xml) throws AuthException{
		log.debug("Response xml:" + xml);

		return this.cryptoImpl.pkgDecrypt(xml);
	}
	
	/**
	 * Only the core client's servers are replaced; the fingerprint and face clients keep the lists
	 * set in the constructor.
	 */
	public void resetServers(List<Server> servers){
		this.getHttpclient().resetServerList(servers);
	}
	
	/**
	 * Ticket, service ticket and logout calls pass an empty trace id; the auth calls pass the
	 * credential's trace id.
	 */
	protected String executeWithBalance(Map<String, String> parameters, String traceId) throws HttpClientException, AuthException{
		
		Map<String, String> headers = defaultHttpHeaders();
		headers.put("traceId", traceId);
		
		HttpResponse response = getHttpclient().executeWithBalance(
				parameters, headers);
		
		return responseXml( response.getBody());
	}
	
	protected String executeFingerAuthWithBalance(Map<String, String> parameters, String traceId) throws HttpClientException, AuthException{
		
		Map<String, String> headers = defaultHttpHeaders();
		headers.put("traceId", traceId);
		
		HttpResponse response = fingerAuthHttpClient.executeWithBalance(parameters, headers);
		
		return responseXml( response.getBody());
	}
	
	protected String executeFaceAuthWithBalance(Map<String, String> parameters, String traceId) throws HttpClientException, AuthException{
		
		Map<String, String> headers = defaultHttpHeaders();
		headers.put("traceId", traceId);
		
		HttpResponse response = faceAuthHttpClient.executeWithBalance(parameters, headers);
		
		log.debug(response.getBody());
		
		return responseXml( response.getBody());
	}

	/**
	 * Routes by transaction code: fingerprint codes are checked first, then face codes, and any
	 * other code goes to the core servers. Unlike verifyCredntial, a null credential is not
	 * checked and fails on cred.getTransaction().
	 */
	public Map<String, String> login(Credential cred) throws HttpClientException, AuthException{
		if(isFingerAuth(cred.getTransaction().getCode())){
			return fingerAuth(cred);
		}else if(isFaceAuth(cred.getTransaction().getCode())){
			return faceAuth(cred);
		}

		return coreAuth(cred);
	}
	
	/**
	 * True for exactly three face transaction codes, compared case-sensitively.
	 */
	protected boolean isFaceAuth(String tranCode){
		if(Transaction.FACE_PRECISE_AUTH.getCode().equals(tranCode)){
			return true;
		}
		if(Transaction.FACE_PRECISE_AUTH_WITH_REGISTE.getCode().equals(tranCode)){
			return true;
		}
		if(Transaction.FACE_PROXY.getCode().equals(tranCode)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * True for exactly three fingerprint codes; both dispatchers check this before isFaceAuth, so
	 * a code in both lists would go to the fingerprint servers.
	 */
	protected boolean isFingerAuth(String tranCode){
		if(Transaction.AUTH_FINGER_FUZZY.getCode().equals(tranCode)){
			return true;
		}
		if(Transaction.AUTH_FINGER_PRECISE.getCode().equals(tranCode)){
			return true;
		}
		if(Transaction.AUTH_FINGER_PROXY.getCode().equals(tranCode)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same routing as login, but it first rejects a null credential with AuthException and sets
	 * createTicket to false on the caller's own credential before its XML is built.
	 */
	public Map<String, String> verifyCredntial(Credential cred) throws HttpClientException, AuthException{
		Assert.notNull(cred, "用户凭证不能为空");
		cred.setCreateTicket(false);
		if(isFingerAuth(cred.getTransaction().getCode())){
			return fingerAuth(cred);
		}else if(isFaceAuth(cred.getTransaction().getCode())){
			return faceAuth(cred);
		}
		
		return coreAuth(cred);
	}
	
	/**
	 * Sends AUTH_TICKET to the core group and returns the parsed response map without checking its
	 * return code.
	 */
	public Map<String, String> verifyTicket(String ticket, String appcode, String channel, String clientip, String authKey) throws HttpClientException, AuthException{
		Map<String, String> parameters = verifyTicketParamter(ticket, appcode, channel, clientip, authKey);
		
		String resXml = executeWithBalance(parameters, "");
		
		return createResult(resXml);
	}
	
	protected Map<String, String> verifyTicketParamter(String ticket, String appcode, String channel, String clientIp, String authKey) throws AuthException{
		return getHttpParamter(Transaction.AUTH_TICKET.gantRequestXmlByTicket(ticket, appcode, channel, clientIp, authKey));
	}
	
	/**
	 * Sends LOGIN_OUT and discards the response, so only transport and crypto failures reach the
	 * caller.
	 */
	public void logout(String ticket, String appcode, String channel, String clientip, String authKey) throws HttpClientException, AuthException{
		Map<String, String> parameters = logoutParamter(ticket, appcode, channel, clientip, authKey);
		
		executeWithBalance(parameters, "");

	}
	
	protected Map<String, String> logoutParamter(String ticket, String appcode, String channel, String clientip, String authKey) throws AuthException{
		return getHttpParamter(Transaction.LOGIN_OUT.gantRequestXmlByLogout(ticket, appcode, channel, clientip, authKey));
	}
	
	/**
	 * Builds the request from the credential's own transaction, as authParamter does, and throws
	 * AuthException carrying returncode and returnmsg when the code is not a success.
	 */
	public String getMobilePassword(Credential cred) throws HttpClientException, AuthException{
		Map<String, String> parameters = getMobileParamter(cred);
		
		String resXml = executeWithBalance(parameters, "");
		XmlReader r = new XmlReader(resXml, "response");
		String returnCode = r.read("returncode");
		String returnMsg = r.read("returnmsg");
		if(!ReturnCode.isSuccessCode(returnCode)){
			AuthException e = new AuthException(returnMsg);
			e.setReturnCode(returnCode);
			throw e;
		}
		
		return r.read("returncode");
	}
	
	protected Map<String, String> getMobileParamter(Credential cred) throws AuthException{
		return getHttpParamter(cred.gantRequestAsXmlByTransaction(config));
	}
	
	/**
	 * coreAuth, fingerAuth and faceAuth build identical parameters and differ only in which client
	 * posts them.
	 */
	protected Map<String, String> coreAuth( Credential cred) throws HttpClientException, AuthException{
		Map<String, String> parameters = authParamter(cred);
		
		String resXml = executeWithBalance(parameters, cred.getTraceId());
		
		return createResult(resXml);
	}
	
	protected Map<String, String> fingerAuth(Credential cred) throws HttpClientException, AuthException{
		Map<String, String> parameters = authParamter(cred);
		
		String resXml = executeFingerAuthWithBalance(parameters, cred.getTraceId());
		
		return createResult(resXml);
	}
	
	protected Map<String, String> faceAuth(Credential cred) throws HttpClientException, AuthException{
		Map<String, String> parameters = authParamter(cred);
		
		String resXml = executeFaceAuthWithBalance(parameters, cred.getTraceId());
		
		return createResult(resXml);
	}

	/**
	 * The credential builds its transaction XML from the config, and getHttpParamter then encrypts
	 * it.
	 */
	protected Map<String, String> authParamter(Credential cred) throws AuthException{
		return getHttpParamter(cred.gantRequestAsXmlByTransaction(config));
	}
	
	/**
	 * Sends GET_ST with the login ticket; on a success code it returns the serviceticket element,
	 * otherwise it throws AuthException with the server's message and code.
	 */
	public String getServiceTicket(String ticket, String appcode, String channel, String clientip, String authKey) throws HttpClientException, AuthException{
		Map<String, String> parameters = getServiceTicketParamter(ticket, appcode, channel, clientip, authKey);
		
		String resXml = executeWithBalance(parameters, "");
		XmlReader r = new XmlReader(resXml, "response");
		if(!ReturnCode.isSuccessCode(r.read("returncode"))){
			AuthException e = new AuthException(r.read("returnmsg"));
			e.setReturnCode(r.read("returncode"));
			throw e;
		}
		
		return r.read("serviceticket");
	}

	protected Map<String, String> getServiceTicketParamter(String ticket, String appcode, String channel, String clientip, String authKey) throws AuthException{
		return getHttpParamter(Transaction.GET_ST.gantRequestXmlByTicket(ticket, appcode, channel, clientip, authKey));
	}
	
	/**
	 * Checks a service ticket through AUTH_ST and, like verifyTicket, leaves the return code in
	 * the map for the caller to test.
	 */
	public Map<String, String> verifySt(String serviceTicket, String appcode, String channel, String clientip, String authKey) throws HttpClientException, AuthException{
		Map<String, String> parameters = verifyStParamter(serviceTicket, appcode, channel, clientip, authKey);
		
		String resXml = executeWithBalance(parameters, "");
		
		return createResult(resXml);
	}
	
	protected Map<String, String> verifyStParamter(String serviceTicket, String appcode, String channel, String clientip, String authKey) throws AuthException{
		return getHttpParamter(Transaction.AUTH_ST.gantRequestXmlBySt(serviceTicket, appcode, channel, clientip, authKey));
	}
	
	/**
	 * Parses the decrypted XML under the root element "response" and returns XmlReader's map; this
	 * is the second time the body is logged, now after decryption.
	 */
	private Map<String, String> createResult(String xml) throws HttpClientException{
		log.debug("-----" + xml);
		XmlReader r = new XmlReader(xml, "response");
		return r.getMap();
	}

	public IConfig getConfig() {
		return config;
	}

	public void setConfig(IConfig config) {
		this.config = config;
	}

	public UHttpClient getHttpclient() {
		return httpclient;
	}

	public void setHttpclient(UHttpClient httpclient) {
		this.httpclient = httpclient;
	}
}
