/*
 * None of the constructors sets returnCode, so it stays null until the thrower calls
 * setReturnCode.
 */
package com.symetor.uass.client.cs;

/**
 * 认证异常, 带认证服务或客户端的返回码
 */
public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	private String returnCode;

	public AuthException(String msg) {
		super(msg);
	}

	public AuthException(String msg, Throwable t) {
		super(msg, t);
	}

	public AuthException(Throwable t) {
		super(t);
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
}
