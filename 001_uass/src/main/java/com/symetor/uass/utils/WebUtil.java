/*
 * Finds the client IP by checking three proxy headers in order, then falls back to the
 * connection's address.
 */
package com.symetor.uass.utils;

import javax.servlet.http.HttpServletRequest;

public class WebUtil {

	/** 客户端IP: 先取代理头中的第一个地址, 没有时取连接地址 */
	public static String getRemoteIP(HttpServletRequest request) {
		String[] headers = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP" };
		for (String h : headers) {
			String ip = request.getHeader(h);
			if (StringUtils.hasText(ip) && !"unknown".equalsIgnoreCase(ip)) {
				return ip.split(",")[0].trim();
			}
		}
		return request.getRemoteAddr();
	}
}
