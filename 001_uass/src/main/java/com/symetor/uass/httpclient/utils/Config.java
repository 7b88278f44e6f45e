/*
 * Holds the client settings: retry counts, timeouts in milliseconds, health-check timing, SSL and
 * charset options, and the server list. Defaults are two retries, 10-second connect and socket
 * timeouts, and a health check starting after one minute and repeating every five minutes, with
 * isHeathCheck false.
 */
package com.symetor.uass.httpclient.utils;

import com.symetor.uass.httpclient.loadbalancer.Server;

import java.util.List;

public class Config {
	private int retry=2;
	private boolean isHeathCheck=false;
	private List<Server> servers;
	private int connectionTimeOut=10*1000;
	private int soTimeOut=10*1000;
	private long healthCheckDelay=1000*60;
	private long healthCheckPeriod=1000*60*5;
	private boolean sslTrust=true;
	private boolean isSecure=false;
	private String charset;
	private int sameServerRetry=0;
	public int getRetry() {
		return retry;
	}
	public void setRetry(int retry) {
		this.retry = retry;
	}
	public boolean isHeathCheck() {
		return isHeathCheck;
	}
	public void setHeathCheck(boolean isHeathCheck) {
		this.isHeathCheck = isHeathCheck;
	}
	public List<Server> getServers() {
		return servers;
	}
	public void setServers(List<Server> servers) {
		// Points each server back to this config before storing the list, so Server.check builds
		// its client from these settings.
		for(Server s:servers){
			s.setConfig(this);
		}
		this.servers = servers;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}
	public void setConnectionTimeOut(int connectionTimeOut) {
		// Zero or negative values are ignored and the current timeout is kept.
		if(connectionTimeOut>0){
			this.connectionTimeOut = connectionTimeOut;
		}
	}
	public int getSoTimeOut() {
		return soTimeOut;
	}
	public void setSoTimeOut(int soTimeOut) {
		if(soTimeOut>0){
			this.soTimeOut = soTimeOut;
		}
	}
	public long getHealthCheckDelay() {
		return healthCheckDelay;
	}
	public void setHealthCheckDelay(long healthCheckDelay) {
		// Only zero is ignored; every other value replaces the current delay.
		if(healthCheckDelay!=0){
			this.healthCheckDelay = healthCheckDelay;
		}
	}
	public long getHealthCheckPeriod() {
		return healthCheckPeriod;
	}
	public void setHealthCheckPeriod(long healthCheckPeriod) {
		// As with the delay, only zero is ignored here.
		if(healthCheckPeriod!=0){
			this.healthCheckPeriod = healthCheckPeriod;
		}
	}
	public boolean isSslTrust() {
		return sslTrust;
	}
	public void setSslTrust(boolean sslTrust) {
		this.sslTrust = sslTrust;
	}
	public boolean isSecure() {
		return isSecure;
	}
	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public int getSameServerRetry() {
		return sameServerRetry;
	}
	public void setSameServerRetry(int sameServerRetry) {
		this.sameServerRetry = sameServerRetry;
	}
	
}
