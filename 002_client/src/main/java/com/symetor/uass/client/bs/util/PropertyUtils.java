/*
 * Looks up named settings, returning the default when a value is missing or blank. The request
 * form reads only servlet context init parameters. The filter form tries the filter's own init
 * parameters first, then falls back to the context's.
 */
package com.symetor.uass.client.bs.util;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class PropertyUtils {

	public static final String APPCODE = "uass.appCode";
	public static final String CHANNEL = "uass.channel";
	public static final String AUTHKEY = "uass.authKey";
	public static final String LOGOUTURL = "uass.logoutUrl";
	
	public static String getProperty(HttpServletRequest req, String name) {
		return getProperty(req, name, null);
	}

	public static String getProperty(HttpServletRequest req, String name,
			String defaultValue) {
		// getSession() creates a session when none exists, so this lookup can start one.
		String value = req.getSession().getServletContext().getInitParameter(name);
		if (StringUtils.isNotBlank(value)) {
			return value;
		}
		return defaultValue;
	}

	public static final String getProperty(FilterConfig config, String name) {
		return getProperty(config, name, null);
	}

	public static final String getProperty(FilterConfig config, String name,
			String defaultValue) {
		// Example: a filter parameter of "  " counts as blank, so the context value is tried next.
		String value = config.getInitParameter(name);
		if (StringUtils.isNotBlank(value)) {
			return value;
		} else {
			value = config.getServletContext().getInitParameter(name);
			if (StringUtils.isNotBlank(value))
				return value;
		}
		return defaultValue;
	}
}
