/*
 * Holds free and total memory in bytes with a status code, and builds the description in whole
 * megabytes.
 */
package com.symetor.uass.utils.monitor;

/**
 * 监控类：内存对象 
 *  
 */
public class MemoryStatus extends Status {

	private final long freeMemory;
	private final long totalMemory;

	public MemoryStatus(StatusCode code, long free, long total) {
		// Integer division truncates, so 1,572,864 free bytes read as 1M.
		super(code, String.format("%sM free memory available, %sM total.",
				free / (1024 * 1024), total / (1024 * 1024)));
		freeMemory = free;
		totalMemory = total;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}
}
