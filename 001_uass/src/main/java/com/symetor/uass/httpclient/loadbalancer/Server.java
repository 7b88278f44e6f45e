/*
 * A backend identified by its service URL, with an alive flag that check refreshes by sending an
 * HTTP HEAD request through a client built from its Config. Two servers count as the same only
 * when both URLs pass hasText and are equal.
 */
package com.symetor.uass.httpclient.loadbalancer;

import com.symetor.uass.httpclient.apache.ApacheHttpClientFactory;
import com.symetor.uass.httpclient.utils.Config;
import com.symetor.uass.utils.StringUtils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.log4j.Logger;

public class Server {
	private final Logger log=Logger.getLogger(getClass());
	private String serviceUrl;
	/**
	 * Starts true, so a new server is filed as up by ServerList.addServer until a check fails.
	 */
	private boolean isAlive =true;
	private Config config;
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	public boolean isAlive() {
		return isAlive;
	}
	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
	public void check(){
		 HttpClient c=ApacheHttpClientFactory.create(config);
		 HeadMethod m=new HeadMethod(this.getServiceUrl());
		 try{
			 c.executeMethod(m);
			 // Only status 200 counts as alive; redirects and every other code mark the server
			 // down.
			 if(m.getStatusCode()==200){
				 this.setAlive(true);
				 log.info("服务器正常:"+this.getServiceUrl());
			 }else{
				 this.setAlive(false);
				 log.info("服务器检查异常:"+this.getServiceUrl());
				 log.info("服务器端返回状态码:"+m.getStatusCode());
			 }
		 }catch(Exception e){
			 log.error("服务器检查异常:"+this.getServiceUrl());
			 log.error("异常信息:"+e.getMessage());
			 this.setAlive(false);
		 }finally{
			 // Runs on success and failure alike, releasing the connection and closing every idle
			 // one, since the idle threshold is 0.
			 m.releaseConnection();
			 c.getHttpConnectionManager().closeIdleConnections(0); 
		 }
	}
	
	public Config getConfig() {
		return config;
	}
	public void setConfig(Config config) {
		this.config = config;
	}
	public boolean equalsServer(Server newServer) {
		if (!StringUtils.hasText(serviceUrl) || !StringUtils.hasText(newServer
				.getServiceUrl())) {
			return false;
		}
		if(serviceUrl.equals(newServer.getServiceUrl())){
			return true;
		}
		return false;
	}
}
