/*
 * Reports heap state, warning when the memory still obtainable falls below a percentage of the
 * maximum heap, 10 by default.
 */
package com.symetor.uass.utils.monitor;

/**
 * 监控类：内存
 */
public class MemoryMonitor implements Monitor<MemoryStatus> {

	public static final int DEFAULT_AVAILABLE_MEMORY_WARN_PERCENT = 10;
	private int availableMemoryWarnPercent = DEFAULT_AVAILABLE_MEMORY_WARN_PERCENT;

	public String getName() {
		return "Memory";
	}

	public MemoryStatus observe() {
		Runtime runtime = Runtime.getRuntime();
		long max = runtime.maxMemory();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		// 可用内存 = 最大可用 - 已使用
		long available = max - (total - free);
		StatusCode code;
		// The comparison is cross-multiplied to avoid integer division. With max 1000, total 800
		// and free 50, available is 250; 25000 < 10000 is false, so the result is OK.
		if (available * 100 < max * availableMemoryWarnPercent) {
			code = StatusCode.WARN;
		} else {
			code = StatusCode.OK;
		}
		// The status carries free and total memory, not the computed available amount.
		return new MemoryStatus(code, free, total);
	}
}
