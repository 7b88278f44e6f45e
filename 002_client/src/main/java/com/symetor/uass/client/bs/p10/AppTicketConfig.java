/*
 * Holds the app-ticket limits as seconds and counts. Each setter keeps the current value unless
 * the argument is positive, so 0 or -5 leaves the default in place.
 */
package com.symetor.uass.client.bs.p10;

/**
 * AppTicket 的配置文件
 * 
 * 用于设置AppTicket的超时时间, 最大使用次数, 总的超时时间
 * 
 *
 */
public class AppTicketConfig {
	//单单使用超时时间，默认8 小时
	private long timeOutSecs = 28800;
	
	//最多使用次数
	private long totalUseCounts = 1000;
	
	//session总的超时时间, 会话结束后需要重新登录
	private long totalTimeOutSecs = 28800;
	
	public long getTimeOutSecs() {
		return timeOutSecs;
	}


	public void setTimeOutSecs(long timeOutSecs) {
		if(timeOutSecs >0 ) {
			this.timeOutSecs = timeOutSecs;
		}
	}

	public long getTotalUseCounts() {
		return totalUseCounts;
	}

	public void setTotalUseCounts(long totalUseCounts) {
		if(totalUseCounts > 0) {
			this.totalUseCounts = totalUseCounts;
		}
	}

	public long getTotalTimeOutSecs() {
		return totalTimeOutSecs;
	}

	public void setTotalTimeSecs(long totalTimeSecs) {
		if(totalTimeSecs>0) {
			this.totalTimeOutSecs = totalTimeSecs;
		}
	}
}
