/*
 * Immutable pair of a status code and a description; the one-argument constructor leaves the
 * description null.
 */
package com.symetor.uass.utils.monitor;

/**
 * 监控类：状态 
 *  
 */
public class Status {

	private final StatusCode code;
	private final String description;

	public Status(StatusCode code) {
		this(code, null);
	}

	public Status(StatusCode code, String desc) {
		this.code = code;
		this.description = desc;
	}

	public StatusCode getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
