/*
 * Unchecked, message-only exception the app-ticket store throws when the cookie is missing, empty,
 * or fails encryption or decryption.
 */
package com.symetor.uass.client.bs.p10;

public class AppTicketException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppTicketException(String msg) {
		super(msg);
	}

}
