/*
 * Adds the ticket key to the fields read by the parent's fill; the static fromMap hides the
 * parent's so that it builds and returns this subtype.
 */
package com.symetor.uass.client.cs.entity;

import java.util.Map;

/**
 * 客户端认证结果: 与bs的用户信息相同, 另带登录发放的ticket
 */
public class Principal extends com.symetor.uass.client.bs.entity.Principal {

	private String ticket;

	public static Principal fromMap(Map<String, String> map) {
		Principal p = new Principal();
		p.fill(map);
		return p;
	}

	@Override
	protected void fill(Map<String, String> map) {
		super.fill(map);
		this.ticket = map.get("ticket");
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
