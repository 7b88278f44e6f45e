/*
 * Stores the current Principal per thread. Callers set it, read it on the same thread, and clear
 * it before the thread is reused.
 */
package com.symetor.uass.client.bs.util;

import com.symetor.uass.client.bs.entity.Principal;

/**
 * 线程参数用户信息持有工具
 * 
 */
public class PrincipalHolder {

	private static final ThreadLocal<Principal> threadLocal = new ThreadLocal<Principal>();

	public static Principal getPrincipal() {
		return threadLocal.get();
	}

	public static void setPrincipal(Principal principal) {
		threadLocal.set(principal);
	}

	public static void clear() {
		threadLocal.remove();
	}
}
