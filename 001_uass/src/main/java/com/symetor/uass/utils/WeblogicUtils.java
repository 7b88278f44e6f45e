/*
 * Gives this server's address, falling back to the loopback address when it cannot be read.
 */
package com.symetor.uass.utils;

import com.symetor.uass.utils.net.NetUtils;

import java.net.SocketException;

public class WeblogicUtils {

	/** 本应用服务器的地址, 用于监控文件名 */
	public static String getAddress() {
		try {
			return NetUtils.getOneLocalIpAddress();
		} catch (SocketException e) {
			// Only a SocketException leads to the fallback; any other exception still propagates.
			return "127.0.0.1";
		}
	}
}
