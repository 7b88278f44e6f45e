/*
 * Argument checks that throw IllegalArgumentException with the given message when their condition
 * fails.
 */
package com.symetor.uass.utils;

import java.util.Collection;

public class Assert {

	public static void notNull(Object o, String msg) {
		if (o == null) {
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Whitespace-only text fails, just like null or empty text.
	 */
	public static void hasText(String s, String msg) {
		if (!StringUtils.hasText(s)) {
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * The check is strictly greater: gt(1, 0) passes but gt(0, 0) throws.
	 */
	public static void gt(long value, long min, String msg) {
		if (value <= min) {
			throw new IllegalArgumentException(msg);
		}
	}

	public static void notEmpty(Collection<?> c, String msg) {
		if (c == null || c.isEmpty()) {
			throw new IllegalArgumentException(msg);
		}
	}
}
