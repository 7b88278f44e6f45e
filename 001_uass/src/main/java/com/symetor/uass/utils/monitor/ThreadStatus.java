/*
 * Thread reading with its status code; the description is formatted once in the constructor, e.g.
 * counts 35 and 120 give "Thread Count 35,Total Started Thread Count 120".
 */
package com.symetor.uass.utils.monitor;

/**
 * 监控类：线程对象 
 *  
 */
public class ThreadStatus extends Status {

	private int threadCount;
	private long totalStartedThreadCount;

	public ThreadStatus(StatusCode code, int threadCount,
			long totalStartedThreadCount) {
		super(code, String.format(
				"Thread Count %s,Total Started Thread Count %s", threadCount,
				totalStartedThreadCount));
		this.threadCount = threadCount;
		this.totalStartedThreadCount = totalStartedThreadCount;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public long getTotalStartedThreadCount() {
		return totalStartedThreadCount;
	}
}
