/*
 * Turns a null object, or a string that fails StringUtils.hasText, into an AuthException with the
 * given message.
 */
package com.symetor.uass.client.cs.utils;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.utils.StringUtils;

public class Assert {
	
	public static void notNull(Object obj, String msg) throws AuthException{
		if(obj == null){
			throw new AuthException(msg);
		}
	}
	
	public static void hasText(String s, String msg) throws AuthException{
		if(!StringUtils.hasText(s)){
			throw new AuthException(msg);
		}
	}
}
