/*
 * Manages one cluster of interchangeable endpoints built from serviceUrls, retrying a call across
 * them and tracking which ones answered. The first invoke builds a Server per URL under a lock,
 * each with a Spring HttpInvoker proxy, and publishes the full list at once; all of them start in
 * the up map. Each attempt picks a server through the balance strategy via choose. The outcome
 * then moves that server between the up and down maps, both keyed by service URL.
 * serviceInterface, timeouts, httpRetry and serviceUrls must be set before the first call, since
 * the proxies are built from them then.
 */
package com.symetor.uass.httpinvoker;

import com.symetor.uass.httpinvoker.balance.BalanceStrategy;
import com.symetor.uass.httpinvoker.balance.RandomBalanceStrategy;
import com.symetor.uass.utils.Assert;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerRequestExecutor;

/**
 * 服务器集群,一组在物理上完整的服务器集合，可以理解为集群
 */
public class Servers{
	/**日志*/
	private Logger log = Logger.getLogger(Servers.class) ;
	
	/**服务器集群名*/
	private String name;
	
	/**注册的服务器列表*/
	private volatile List<Server> registeredServers = new ArrayList<Server>();
	
	/**当前可用的服务器列表*/
	private Map<String ,Server> upServers = new ConcurrentHashMap<String, Server>();
	
	/**当前不可用的服务器列表*/
	private Map<String ,Server> downServers = new ConcurrentHashMap<String, Server>();
	
	/**平衡策略*/
	private BalanceStrategy balanceStrategy = new RandomBalanceStrategy();
	
	/**远程调用重试次数*/
	private int tryNum = 2;
	
	/**服务器集群地址*/
	private List<String> serviceUrls = new ArrayList<String>();
	
	/**
	 * Milliseconds, handed to the request executor when it is created.
	 */
	private int readTimeout = 60 * 1000;
	
	private int connectTimeout = 60 * 1000;
	
	private HttpInvokerRequestExecutor httpInvokerRequestExecutor;
	
	private boolean httpRetry = true;
	
	private Class<?> serviceInterface;
	
	public Servers() {
	}
	
	
	/**
	 * 注册可用服务器
	 * @param s
	 */
	public void markUpServer(Server s) {
		s.setHealth(true);
		// Keyed by URL, so marking the same server twice keeps one entry, though the health flag
		// is still set each time.
		if(!upServers.containsKey(s.getServiceUrl())){
			upServers.put(s.getServiceUrl(), s);
		}
	}
	
	/**
	 * 注册不可用的服务器列表
	 */
	public void markDownServer(Server s) {
		s.setHealth(false);
		if(!downServers.containsKey(s.getServiceUrl())){
			downServers.put(s.getServiceUrl(), s);
		}
	}
	
	/**
	 * 删除正常的服务器
	 */
	public void removeUpServer(Server s) {
		if(upServers.containsKey(s.getServiceUrl())){
			upServers.remove(s.getServiceUrl());
		}
	}
	
	/**
	 * 删除不可用的服务器
	 */
	public void removeDownServer(Server s) {
		if(downServers.containsKey(s.getServiceUrl())){
			downServers.remove(s.getServiceUrl());
		}
	}
	
	/**
	 * 返回当前可用的服务器列表
	 */
	public List<Server> getUpServers(){
		// Returns a copy, so the balance strategy works on a fixed snapshot while other threads
		// change the map.
		List<Server> list = new ArrayList<Server>();
		for (Server s : upServers.values()) {
			list.add(s);
		}
		return list;
	}
	
	/**
	 * 返回当前不可用的服务器列表
	 */
	public List<Server> getDownServers(){
		List<Server> list = new ArrayList<Server>();
		for (Server s : downServers.values()) {
			list.add(s);
		}
		return list;
	}
	
	/**
	 * 新版初始化,使用了serviceUrls属相来配置服务器集群地址
	 */
	private void initNew(){
		log.warn("初始化新的配置方式，老的配置将不再支持!");
		//填满之后才发布服务器列表, 其他线程不会看到只有部分服务器的列表
		List<Server> servers = new ArrayList<Server>();
		for (String serviceUrl : serviceUrls) {
			HttpInvokerProxyFactoryBean factory =  new HttpInvokerProxyFactoryBean();
			factory.setHttpInvokerRequestExecutor(this.getHttpInvokerRequestExecutor());
			factory.setServiceInterface(getServiceInterface());
			factory.setServiceUrl(serviceUrl);
			factory.afterPropertiesSet();
			Server server = new Server();
			server.setServiceUrl(serviceUrl);
			server.setServerProxy(factory.getObject());
			servers.add(server);
			upServers.put(serviceUrl,server);
		}
		registeredServers = servers;
	}
	
	public List<Server> getRegisteredServers() {
		return registeredServers;
	}
	
	
	public Object invoke(MethodInvocation methodInvocation) throws Exception{
		// Double-checked lock: the volatile read skips locking once the list is built, and the
		// second check stops two threads from building it twice. If serviceUrls is empty the list
		// stays empty and every call fails here.
		if(registeredServers.isEmpty()){
			synchronized (this) {
				if(registeredServers.isEmpty()){
					this.initNew();
					if(registeredServers.isEmpty()){
						throw new Exception("[serviceUrls属相]不能为空!");
					}
				}
			}
		}
		return this.invoke(methodInvocation, getTryNum());
	}
	
	/**
	 * 选择策略: 当重试次数等于1时为一般远程调用,选择健康服务器.
	 * 当重试次数多于1时,如果前面的重试次数都失败时,表明服务器有问题,将从不健康的列表中选择
	 * @param tryNum
	 * @param i
	 * @return
	 */
	private Server choose(int tryNum, int i) {
		// Only the last attempt prefers servers that last succeeded, falling back to failed ones;
		// earlier attempts pick from all registered servers. Example with the default tryNum of 2:
		// attempt 0 picks from all servers, and attempt 1 picks from up servers, or from down
		// servers if none are up. With tryNum 1 the single attempt uses the up list.
		Server server = null;
		// 如果重试次数大于一次,并且之前远程方法调用都失败
		if (i + 1 == tryNum) {
			server = getBalanceStrategy().select(getUpServers());
			if (server == null) {
				server = getBalanceStrategy().select(getDownServers());
			}
		} else {
			// 非最后一次尝试时从所有注册的服务器中选择
			server = getBalanceStrategy().select(this.registeredServers);
		}
		return server;
	}
	
	
	/**
	 * 调用服务器:	如果重试次数只有一次，并且该服务器调用出错，该服务器将加入死亡服务器列表
	 * 			如果重试次数大于一次，并且前面的重试服务器都失败,则从死亡服务器列表中选择重新尝试
	 * @param methodInvocation
	 * @param tryNum
	 * @return
	 */
	public Object invoke(MethodInvocation methodInvocation, int tryNum) {
		for (int i = 0; i < tryNum; i++) {
			log.debug("远程连接重试次数:" + i);
			Server server = choose(tryNum ,i);
			// A null selection ends the call at once rather than using a remaining attempt.
			if(server == null){
				throw new HttpInvokerException("没有选中的服务器!");
			}
			try {
				Object result = server.invoke(methodInvocation);
				// 调用成功，将该服务器加入到正常列表中(如果已经在正常列表中何不处理)
				markUpServer(server);
				// A server that succeeds leaves the down map, so a later last attempt will find it
				// among the up servers.
				removeDownServer(server);
				log.debug("远程方法调用成功:"+server.getServiceUrl());
				return result;
			} catch (Exception e) {
				// 远程服务抛出的业务异常: 服务器正常，把异常交给调用者
				if (e instanceof InvocationTargetException
						&& !(((InvocationTargetException) e).getTargetException() instanceof RemoteAccessException)) {
					// The remote method threw an application exception, so the server is
					// reachable. Its cause goes straight to the caller, the server's map entry is
					// left unchanged, and no retry follows.
					throw new HttpInvokerException(((InvocationTargetException) e).getTargetException());
				}
				// 调用失败，将该服务器加入到死亡服务器列表中
				this.markDownServer(server);
				// Reached for RemoteAccessException causes and for reflection errors such as
				// IllegalAccessException; the loop then moves to the next attempt.
				removeUpServer(server);
				log.error("远程调用失败:" +server.getServiceUrl());
			}
		}
		// Reached only when every attempt failed at the transport level; no cause is attached.
		String msg = "已经重试[" + getTryNum() + "]台服务器失败!";
		throw new HttpInvokerException(msg);
	}
	
	/**
	 * 返回负载均衡策略
	 * @return
	 */
	public BalanceStrategy getBalanceStrategy(){
		return this.balanceStrategy;
	}
	
	public void setBalanceStrategy(BalanceStrategy strategy) {
		// A null strategy is ignored and the current one, random by default, is kept.
		if(strategy != null){
			this.balanceStrategy = strategy;
		}
	}
	
	
	public int getTryNum() {
		return tryNum;
	}
	
	public void setTryNum(int tryNum) {
		Assert.gt(tryNum, 0,"[tryNum属性]重试次数不能小于0!");
		this.tryNum = tryNum;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}




	public List<String> getServiceUrls() {
		return serviceUrls;
	}




	public void setServiceUrls(List<String> urls) {
		Assert.notEmpty(urls, "[serviceUrls属相]服务器地址不能为空");
		this.serviceUrls = urls;
	}


	
	public HttpInvokerRequestExecutor getHttpInvokerRequestExecutor() {
		// Built once; later changes to httpRetry or the timeouts do not reach an existing
		// executor.
		if(httpInvokerRequestExecutor == null){
			// true uses Spring's Commons HttpClient executor, false the JDK HttpURLConnection
			// based one.
			if(this.isHttpRetry()){
				/**
				 * HTTP重试上下文
				 */
				CommonsHttpInvokerRequestExecutor reqExecutor = new CommonsHttpInvokerRequestExecutor();
				reqExecutor.setReadTimeout(this.getReadTimeout());
				reqExecutor.setConnectTimeout(this.getConnectTimeout());
				httpInvokerRequestExecutor = reqExecutor;
			}else{
				/**
				 * 普通上下文
				 */
				SimpleHttpInvokerRequestExecutor simpleReqExecutor = new SimpleHttpInvokerRequestExecutor();
				simpleReqExecutor.setReadTimeout(this.getReadTimeout());
				simpleReqExecutor.setConnectTimeout(this.getConnectTimeout());
				httpInvokerRequestExecutor = simpleReqExecutor;
			}
		}
		return httpInvokerRequestExecutor;
	}


	public void setHttpInvokerRequestExecutor(HttpInvokerRequestExecutor httpInvokerRequestExecutor) {
		this.httpInvokerRequestExecutor = httpInvokerRequestExecutor;
	}


	public int getReadTimeout() {
		return readTimeout;
	}


	public void setReadTimeout(int readTimeout) {
		Assert.gt(readTimeout, 0, "[readTimeout属相]值必须大于0!");
		this.readTimeout = readTimeout;
	}


	public int getConnectTimeout() {
		return connectTimeout;
	}


	public void setConnectTimeout(int connectTimeout) {
		Assert.gt(connectTimeout, 0, "[connectTimeout属相]值必须大于0!");
		this.connectTimeout = connectTimeout;
	}


	public Class<?> getServiceInterface() {
		return serviceInterface;
	}


	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}


	public boolean isHttpRetry() {
		return httpRetry;
	}


	public void setHttpRetry(boolean httpRetry) {
		this.httpRetry = httpRetry;
	}
	
}
