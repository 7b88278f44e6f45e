/*
 * Monitor status levels; MemoryMonitor reports OK or WARN.
 */
package com.symetor.uass.utils.monitor;

/**
 * 监控类：状态码
 */
public enum StatusCode {
	OK, WARN, ERROR
}
