/*
 * Creates UassClientImpl instances from a configuration: newClient builds a new one on each call,
 * while client() hands out one shared instance created lazily with double-checked locking on the
 * volatile client field.
 */
package com.symetor.uass.client.cs;

import com.symetor.uass.client.cs.conf.Config;
import com.symetor.uass.client.cs.conf.IConfig;
import com.symetor.uass.utils.Assert;

/**
 * 
 * @description: UassClient客户端生产工厂类
 */

public class UassClientFactory {

	private static volatile UassClient client = null;
	private static Object lock = new Object();
	private static Config config = null;

	/***
	 * 取得一个新的客户端,每次调用该方法都会新建客户端
	 * 
	 * @return 客户端接口
	 */
	public static UassClient newClient() {
		return newClient(new Config(""));
	}

	/**
	 * newClient
	 * @param config
	 * @return
	 */
	public static UassClient newClient(IConfig config) {
		Assert.notNull(config, "参数IConfig不能为null");
		return new UassClientImpl(config);
	}

	/**
	 * 取得默认的一个客户端连接，模拟单例
	 * @return
	 */
	public static UassClient client() {
		if(config==null){
			config = new Config();
		}
		return client(config);
	}

	/**
	 * client
	 * @param config
	 * @return
	 */
	public static UassClient client(IConfig config) {
		Assert.notNull(config, "参数IConfig不能为null");
		if (client == null) {
			synchronized (lock) {
				// The second check under the lock stops two threads that both saw null from each
				// building a client; once one exists, any config passed later is ignored and that
				// first instance is returned.
				if (client == null) {
					client = new UassClientImpl(config);
					return client;
				}
				return client;
			}
		}
		return client;
	}
}
