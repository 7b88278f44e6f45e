/*
 * Unchecked cache error that carries only a message, so callers need not declare it.
 */
package com.symetor.uass.utils.cache;

/**缓存异常*/
public class CachedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public CachedException(String msg){super(msg);}
}
