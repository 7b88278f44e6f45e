/*
 * Unchecked exception these classes use to report configuration errors and failed remote calls,
 * optionally wrapping a cause.
 */
package com.symetor.uass.httpinvoker;

/**
 * [httpInvoker异常]
 */
public class HttpInvokerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HttpInvokerException() {
		super();
	}
	
	public HttpInvokerException(String msg) {
		super(msg);
	}
	
	public HttpInvokerException(Throwable e){
		super(e);
	}

}
