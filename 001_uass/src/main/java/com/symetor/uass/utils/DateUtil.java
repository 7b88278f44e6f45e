/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss, building a new formatter on every call.
 */
package com.symetor.uass.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String parseTimeString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
