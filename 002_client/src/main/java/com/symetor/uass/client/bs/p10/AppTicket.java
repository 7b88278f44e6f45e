/*
 * Holds the user name, app code and creation time that the store keeps encrypted in the
 * UASS_APP_TICKET cookie. Age is measured from startTime, and check throws once that age passes
 * the configured total session limit.
 */
package com.symetor.uass.client.bs.p10;

import com.alibaba.fastjson.JSON;
import com.symetor.uass.client.bs.session.SessionException;
import com.symetor.uass.utils.Assert;

/**
 * 系统级别的AppTickt
 *
 */
public class AppTicket {
	//cookie的key
	public static  String SESSKIONKEY = "UASS_APP_TICKET";
	
	//用户名
	private String userName;
	
	//访问的系统appcode
	private String appCode;
	
	//开始生成时间
	private long startTime = System.currentTimeMillis();

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Integer division truncates. A ticket created 90,500 ms ago reports 90 seconds.
	 */
	public long getIntervalTotoalUseTimeSec() {
		return (System.currentTimeMillis()-this.startTime)/1000;
	}
	
	public String toJson() {
		return JSON.toJSONString(this);
	}
	
	public void check(AppTicketConfig config) {
		// Strictly greater-than: with the default limit of 28800, an age of 28800 s passes and
		// 28801 s throws SessionException.
		if(this.getIntervalTotoalUseTimeSec()> config.getTotalTimeOutSecs()) {
			throw new SessionException("会话超过是用最长时间:"+config.getTotalTimeOutSecs());
		}
	}

	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Parses by key: startTime, userName and appCode are read back; intervalTotoalUseTimeSec,
	 * which toJson also writes, has no setter and is skipped.
	 */
	public static AppTicket fromJson(String json) {
		Assert.hasText(json, "参数不能为空");
		
		return JSON.parseObject(json, AppTicket.class);
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	
}
