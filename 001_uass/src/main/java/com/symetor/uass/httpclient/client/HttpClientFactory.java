/*
 * Static factories that turn a server list, an optional retry count and health-check settings into
 * a Config, then build a UHttpClient from it. The shorter overloads fill in a retry of 2 and
 * health check off.
 */
package com.symetor.uass.httpclient.client;

import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.httpclient.utils.Assert;
import com.symetor.uass.httpclient.utils.Config;

import java.util.List;

public class HttpClientFactory {

	public static UHttpClient create(List<Server> servers){
		return create(servers, 2);
	}
	
	public static UHttpClient create(List<Server> servers, int retry){
		return create(servers, retry, false);
	}
	
	public static UHttpClient create(List<Server> servers, int retry, boolean isHealthCheck){
		Assert.notNull(servers, "服务器组不能为空");
		Config config = new Config();
		config.setHeathCheck(isHealthCheck);
		config.setServers(servers);
		config.setRetry(retry);
		return create(config);
	}
	
	/**
	 * Same as the three-setting overload, but also copies the health checker's start delay and
	 * repeat period into the Config.
	 */
	public static UHttpClient create(List<Server> servers, int retry, boolean isHealthCheck, long healthCheckDelay, long healthCheckPeriod){
		Assert.notNull(servers, "服务器组不能为空");
		Config config = new Config();
		config.setHeathCheck(isHealthCheck);
		config.setServers(servers);
		config.setRetry(retry);
		config.setHealthCheckDelay(healthCheckDelay);
		config.setHealthCheckPeriod(healthCheckPeriod);
		return create(config);
	}
	
	/**
	 * The constructor never reads servers, so the null check on them can follow it. Servers are
	 * loaded before startHealthChecker so that the checker receives a filled ServerList. The
	 * timeout setters repeat values the constructor already copied from config.
	 */
	public static UHttpClient create(Config config){
		Assert.notNull(config, "参数Config不能为Null!");
		UHttpClient httpClient = new UHttpClient(config);
		Assert.notNull(config.getServers(), "服务器组不能为NULL");
		httpClient.initServerList(config.getServers());
		httpClient.setRetry(config.getRetry());
		httpClient.startHealthChecker();
		httpClient.setConnectionTimeOut(config.getConnectionTimeOut());
		httpClient.setSoTimeOut(config.getSoTimeOut());
		return httpClient;
	}

}
