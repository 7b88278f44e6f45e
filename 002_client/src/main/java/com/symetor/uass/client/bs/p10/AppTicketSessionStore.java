/*
 * Keeps app-ticket state in a single client cookie instead of server memory. save encrypts the
 * ticket's JSON into the cookie, get decrypts and parses it back, and clear overwrites it with an
 * empty value. grantSt turns an existing ticket into a new "pk-"-prefixed token. AUTH_KEY and
 * appTicketConfig are shared static state that must be set before use.
 */
package com.symetor.uass.client.bs.p10;

import com.symetor.uass.utils.Assert;
import com.symetor.uass.client.bs.util.WebUtils;
import com.symetor.uass.utils.StringUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AppTicketSessionStore {
	private static Logger log =Logger.getLogger(AppTicketSessionStore.class);
	//加解密密钥
	public static String AUTH_KEY = "";
	
	/**
	 * Must be assigned before grantSt runs, since check reads its total timeout from it.
	 */
	public static AppTicketConfig appTicketConfig = null;
	
	//清除session
	public static void clear(HttpServletResponse resp) {
		// The empty value makes any later get on this cookie fail the hasText test and throw.
		Cookie cookie = new Cookie(AppTicket.SESSKIONKEY, "");
		resp.addCookie(cookie);
	}
	
	//从session生成st
	public static String grantSt(HttpServletRequest req) throws Exception {
		// Throws AppTicketException when the cookie is absent or unreadable, so no token is issued
		// without a valid earlier ticket.
		AppTicket oldAppTicket = get(req);
		
		//校验超时是否到期
		oldAppTicket.check(appTicketConfig);
		
		//生成新的session
		AppTicket newAppTicket = new AppTicket();
		// Only the user name carries over. The new ticket gets a fresh startTime and a null
		// appCode, so the token's age restarts at zero.
		newAppTicket.setUserName(oldAppTicket.getUserName());
		
		//新的session加密成st
		StringBuilder builder = new StringBuilder("pk-");
		// The result is "pk-" followed by the cipher text of the new ticket's JSON.
		String cipherValue = AppTicketCrypto.encrypt(newAppTicket.toJson(), AUTH_KEY);
		builder.append(cipherValue);
		
		return builder.toString();
	}
	
	public static AppTicket get(HttpServletRequest req) {
		Cookie cookie = WebUtils.getCookie(req, AppTicket.SESSKIONKEY);
		if(cookie == null) {
			log.debug("UASSSESSIONKEY Cookie不存在");
			throw new AppTicketException(AppTicket.SESSKIONKEY +"不存在");
		}
		String cipherValue = cookie.getValue();
		// A cookie present but with an empty value is treated like a missing one.
		if(!StringUtils.hasText(cipherValue)) {
			log.debug("UASSSESSIONKEY Cookie不存在 值不存在");
			throw new AppTicketException(AppTicket.SESSKIONKEY + "值不存在");
		}
		
		try {
			String plainValue = AppTicketCrypto.decrypt(cipherValue, AUTH_KEY);
			return AppTicket.fromJson(plainValue);
		}catch (Exception e) {
			log.error("UASSSESSIONKEY解密失败:"+e.getMessage());
			// Decryption and JSON parse failures both end here. The cause is logged but is not
			// attached to the thrown exception.
			throw new AppTicketException(AppTicket.SESSKIONKEY + "解密失败:");
		}
	}
	
	//保存session
	public static void save(HttpServletResponse resp, AppTicket appTicket){
		Assert.notNull(appTicket, "session不能null");
		String cipherValue = "";
		try {
			String json = appTicket.toJson();
			cipherValue =  AppTicketCrypto.encrypt(json, AUTH_KEY);
		}catch (Exception e) {
			throw new AppTicketException("解密失败:" + e.getMessage());
		}
		
		//保存到cookie中
		Cookie cookie = new Cookie(AppTicket.SESSKIONKEY, cipherValue);
		resp.addCookie(cookie);
	}
}
