/*
 * Holds the result fields of an authentication answer, which fromMap builds from a map keyed by
 * lowercase element names. fill is protected so that a subclass can read further keys after
 * calling it.
 */
package com.symetor.uass.client.bs.entity;

import java.util.Map;

/**
 * 认证返回的用户信息
 */
public class Principal {

	private String returnCode;

	private String returnMsg;

	private String userId;

	private String userName;

	/**
	 * A key absent from the map leaves its field null; a null map throws NullPointerException in
	 * fill.
	 */
	public static Principal fromMap(Map<String, String> map) {
		Principal p = new Principal();
		p.fill(map);
		return p;
	}

	/** 按认证应答的元素名取值 */
	protected void fill(Map<String, String> map) {
		this.returnCode = map.get("returncode");
		this.returnMsg = map.get("returnmsg");
		this.userId = map.get("userid");
		this.userName = map.get("username");
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "[returnCode:" + returnCode + ",userId:" + userId + ",userName:" + userName + "]";
	}
}
