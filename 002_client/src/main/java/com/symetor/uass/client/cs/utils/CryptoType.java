/*
 * Crypto type codes matched against the configured string: plain HTTP, CSSP packet encryption, and
 * HTTPS.
 */
package com.symetor.uass.client.cs.utils;

public class CryptoType {

	public static String HTTP = "0";
	public static String CSSP = "1";
	public static String HTTPS = "2";
}
