/*
 * Declares a single write operation that takes one string of monitoring text.
 */
package com.symetor.uass.cmmp;

/**
 * 用于CMMP监控日志
 * 
 * 
 */
public interface CmmpLogger {

	public void write(String str);
}
