/*
 * Server return codes and the success test used before reading a result.
 */
package com.symetor.uass.client.cs.utils;

import com.symetor.uass.utils.StringUtils;

public class ReturnCode {

	public static String prefix = "";
	
	
	
	public static String HTTP_ERROR = "XCMTS1105000";
	
	public static String CLIENT_CHECK_ERROR = "YCMTS1105002";
	
	/**
	 * 未知错误
	 */
	public static String NOT_KNOW_ERROR = "YCMTS1105001";



	/**
	 * Set once at class load from prefix, so with the empty prefix it is "1000", and later changes
	 * to prefix do not affect it.
	 */
	public static String SUCCESS = prefix +  "1000";
	
	public static boolean isSuccessCode(String returnCode){
		if(!StringUtils.hasText(returnCode)){
			return false;
		}
		
		return SUCCESS.equalsIgnoreCase(returnCode);
	}
	
}
