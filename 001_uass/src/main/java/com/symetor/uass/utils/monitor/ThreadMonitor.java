/*
 * Reads the JVM's live and total-started thread counts from the platform ThreadMXBean and rates
 * the live count against a warning threshold.
 */
package com.symetor.uass.utils.monitor;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * 监控类：线程 
 *  
 */
public class ThreadMonitor implements Monitor<ThreadStatus> {

	public static final int DEFAULT_THREAD_COUNT_WARN_THRESHOLD = 200;
	private long threadCountWarnThreshold = DEFAULT_THREAD_COUNT_WARN_THRESHOLD;

	public String getName() {
		return Thread.class.getSimpleName();
	}

	public ThreadStatus observe() {

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		int threadCount = threadMXBean.getThreadCount();
		long totalStartedThreadCount = threadMXBean
				.getTotalStartedThreadCount();
		StatusCode code;
		// Strictly greater than: with the default threshold, 200 live threads is still OK and 201
		// is WARN.
		if (threadCount > this.threadCountWarnThreshold) {
			code = StatusCode.WARN;
		} else {
			code = StatusCode.OK;
		}
		return new ThreadStatus(code, threadCount,
				totalStartedThreadCount);
	}
}
