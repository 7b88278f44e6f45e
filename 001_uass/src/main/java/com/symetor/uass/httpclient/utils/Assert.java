/*
 * Throws IllegalArgumentException with the given message when the object is null.
 */
package com.symetor.uass.httpclient.utils;

public class Assert {
	public static void notNull(Object o,String msg){
		if(o==null){
			throw new IllegalArgumentException(msg);
		}
	}
}
