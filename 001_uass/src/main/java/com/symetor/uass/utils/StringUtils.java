/*
 * hasText and isNotBlank agree: both are false for null, empty or whitespace-only strings and true
 * otherwise.
 */
package com.symetor.uass.utils;

public class StringUtils {

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNotBlank(String s) {
		return hasText(s);
	}
}
