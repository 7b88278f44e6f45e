/*
 * Contract for a named source that takes one reading and returns a Status subtype.
 */
package com.symetor.uass.utils.monitor;

/**
 * 监控类：观察设备或者系统
 *  
 */
public interface Monitor<T extends Status> {

	public String getName();

	public T observe();
}
