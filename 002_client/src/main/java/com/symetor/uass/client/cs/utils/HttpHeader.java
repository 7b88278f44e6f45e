/*
 * Request header names; interface fields are implicitly static and final. The client's
 * defaultHttpHeaders sends CRYPTOTYPE, APPCODE and DEPLOYSERVERIP.
 */
package com.symetor.uass.client.cs.utils;

public interface HttpHeader {

	public static String CRYPTOTYPE = "cryptotype";
	
	public static String APPCODE = "UASS-APPCODE";
	public static String CHANNEL = "UASS-CHANNEL";
	public static String VERSION = "UASS-VERSION";

	public static String SECURITYKEY = "UASS-SECURITYKEY";
	
	public static String DEPLOYSERVERIP = "UASS-DEPLOYSERVERIP";
	
	public static final String TRACEID = "UASS-TRACE-ID";
	
	
}
