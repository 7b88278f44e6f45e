/*
 * Buffers monitoring lines in a static list guarded by one lock. add appends until maxSize entries
 * are held and drops the rest without notice, and get hands over the whole list and resets it to
 * null.
 */
package com.symetor.uass.cmmp;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个CMMP监控写文件工具，写数据到内存的集合中
 * 
 * 
 */
public class CmmpUtil {

	private static List<String> strs = null;

	private static int maxSize = 20000;

	private static Object lock = new Object();

	/**
	 * 存放要写入文件的监控内容（比如交易流水，总交易用时），要线程安全
	 * 
	 * @param str
	 */
	public static void add(String str) {
		synchronized (lock) {
			if (strs == null)
				strs = new ArrayList<String>();
			if (maxSize > strs.size())
				strs.add(str);
		}
	}

	static void setMaxSize(int maxSize) {
		CmmpUtil.maxSize = maxSize;
	}

	/**
	 * 生成监控文件时执行，要线程安全
	 * 
	 * @return
	 */
	static List<String> get() {
		List<String> c = null;
		synchronized (lock) {
			c = strs;
			strs = null;
		}
		return c;
	}

}
