/*
 * Memcached-backed DistributedCacheImpl built on the spymemcached MemcachedClient. setHostNames
 * must be called before init, which opens the client for all listed servers. Writes go through
 * handleSynchronousRequest, so the synchronize flag decides whether add and replace wait for the
 * server. Errors in writes, get and delete are logged rather than thrown.
 */
package com.symetor.uass.utils.cache;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class Memcached implements DistributedCacheImpl {

	private static Logger log = Logger.getLogger(Memcached.class);

	private MemcachedClient client;

	// 是否同步发送数据
	private boolean synchronize = true;

	private List<String> hostNames;

	/**
	 * Each hostNames entry must be "host:port". For example, "cache1:11211" gives host "cache1"
	 * and port 11211. An entry without a colon throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric port throws NumberFormatException. On IOException the error is only logged and
	 * client stays unassigned.
	 */
	public void init() {
		log.debug("Memcached初始化.....");
		List<InetSocketAddress> addresses = new ArrayList<InetSocketAddress>();
		for (String hostName : hostNames) {
			String[] hostPort = hostName.split(":");
			addresses.add(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
		}
		try {
			client = new MemcachedClient(addresses);
		} catch (IOException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.error("memcached初始化异常:" + e.getMessage());
		}
	}

	public void setSynchronize(boolean b) {
		this.synchronize = b;
	}

	/**
	 * When synchronize is true, this blocks until the operation completes. The operation's own
	 * result is discarded, and any failure is only logged. When false, it returns at once.
	 */
	private void handleSynchronousRequest(Future<?> future) {
		try {
			if (synchronize) {
				future.get();
			}
		} catch (Exception e) {
			log.error("处理同步请求异常:" + e.getMessage());
		}
	}

	public void add(String key, Object o, int exp) {
		handleSynchronousRequest(client.add(key, exp, o));
	}

	public void replace(String key, Object o, int exp) {
		handleSynchronousRequest(client.replace(key, exp, o));
	}

	/**
	 * A null result means either a missing key or a logged failure; callers cannot tell them
	 * apart.
	 */
	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Always waits for the server, whatever synchronize says. Returns the server's answer, or
	 * false after a logged failure.
	 */
	public boolean delete(String key) {
		Future<Boolean> future = client.delete(key);
		try {
			return future.get();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	public List<String> getHostNames() {
		return hostNames;
	}

	public void setHostNames(List<String> hostNames) {
		this.hostNames = hostNames;
	}

}
