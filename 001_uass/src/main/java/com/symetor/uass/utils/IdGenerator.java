/*
 * Produces identifiers from a random UUID with its four hyphens removed.
 */
package com.symetor.uass.utils;

import java.util.UUID;

public class IdGenerator {

	/** 32位十六进制的唯一标识 */
	public static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
