/*
 * Wraps one remote endpoint: its URL, a health flag, and a proxy object that calls are forwarded
 * to by reflection. checkHealth sends an HTTP HEAD to the URL and sets the flag from the reply,
 * while Servers also sets the flag after each call.
 */
package com.symetor.uass.httpinvoker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.log4j.Logger;

/**
 * [对服务器进行的封装]
 */
public class Server {

	private Logger log = Logger.getLogger(Server.class) ;
	
	/**
	 * HTTP status code meaning success; any other status marks the server unhealthy.
	 */
	private int OK = 200;
	
	private Object serverProxy;
	
	private boolean health = true;
	
	private String serviceUrl;
	
	public Server() {}

	public void setServerProxy(Object serverProxy) {
		this.serverProxy = serverProxy;
	}

	public boolean isHealth() {
		return health;
	}

	public void setHealth(boolean health) {
		this.health = health;
	}
	
	public Object invoke(MethodInvocation methodInvocation) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method method = methodInvocation.getMethod();
		log.debug("serverProxy:" + serverProxy.toString());
		// Any exception thrown by the proxy arrives wrapped in InvocationTargetException, which
		// Servers uses to tell remote business errors from transport failures.
		return method.invoke(serverProxy, methodInvocation.getArguments());
	}
	

	/**
	 * 使用HTTP的HEAD方法调用远程服务,检查远程服务是否正常
	 */
	public void checkHealth(){
		HttpClient httpClient = new HttpClient();
		HeadMethod headMethod = new HeadMethod(serviceUrl);
		try {
			httpClient.executeMethod(headMethod);
			int statusCode = headMethod.getStatusCode();
			log.debug("状态码："+statusCode);
			if(statusCode == OK){
				log.debug("服务正常:" + serviceUrl);
				health = true;
			}else{
				log.debug("服务异常:" + serviceUrl);
				health = false;
			}
		} catch (Exception e) {
			// A connection failure counts the same as a non-200 status.
			health = false;
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.error("服务异常:" + serviceUrl);
		}finally{
			// Runs on every path so the HttpClient connection is given back.
			headMethod.releaseConnection();
		}
	}
	
	
	public String getServiceUrl() {
		return serviceUrl;
	}
	
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("serviceUrl:").append(serviceUrl).append("  ");
		builder.append("health:").append(health).append("]");
		return builder.toString();
	}
}
