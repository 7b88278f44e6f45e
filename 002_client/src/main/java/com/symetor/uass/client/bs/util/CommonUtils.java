/*
 * Builds the login and logout URLs a web client sends users to, and reads its settings from
 * servlet context init parameters through PropertyUtils. Each return address carries a P parameter
 * of appCode|channel|securityKey. Every builder adds that parameter with appendParams, then hands
 * the result to redirectUrl, which URL-encodes the whole return address into one url parameter.
 * Also formats dates as UTC timestamps and offers null and blank string checks.
 */
package com.symetor.uass.client.bs.util;

import com.symetor.uass.client.bs.conf.IConfig;
import com.symetor.uass.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class CommonUtils {
    private static final Logger LOG = Logger.getLogger(CommonUtils.class);

	/**
	 * 重定向URL
	 * 
	 * @param loginUrl
	 * @param appUrl
	 * @return
	 */
	public static String redirectUrl(String loginUrl, String appUrl) {
		String redirectUrl = "";
		try {
			redirectUrl = loginUrl + (loginUrl.contains("?") ? "&" : "?") + "url=" + URLEncoder.encode(appUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error("重定向URL错误:["+ redirectUrl + "]" + e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return redirectUrl;
	}
	
	public static String redirectLoginPageUrl(HttpServletRequest request, String loginUrl, String appCode,
			String channel, String securitykey){
		// getRequestURL holds scheme, host and path but no query string. The query is added back
		// below.
		StringBuffer urlBuilder = request.getRequestURL();
		
		String queryString = request.getQueryString();
		//从queryString中去掉st参数，避免回调时出现多个st
		String st = request.getParameter("st");
		// Three shapes are handled. If the query is exactly st=X it becomes empty, leaving a bare
		// "?". If it starts with st=X& that prefix is dropped. Otherwise the &st=X segment is
		// removed. Example: "a=1&st=T9&b=2" becomes "a=1&b=2".
		if(StringUtils.isNotBlank(st) && StringUtils.isNotBlank(queryString) && queryString.indexOf(st) != -1){
			String startSt = "st=" + st + "&";
			if(queryString.trim().equals(("st=" + st))){
				queryString = "";
			}else if(queryString.trim().startsWith(startSt)){
				queryString = queryString.replace(startSt, "");
			}else{
				queryString = queryString.replace("&st=" + st, "");
			}
		}
		
		
		// With no query at all, the P parameter follows the path directly, starting with &.
		if (queryString != null) {
			urlBuilder.append("?").append(queryString);
		}
		appendParams(urlBuilder, appCode, channel, securitykey);
		return redirectUrl(loginUrl, urlBuilder.toString());
	}

	/**
	 * 构造重定向URL
	 * 
	 * @param request
	 * @param loginUrl
	 * @param appCode
	 * @param channel
	 * @param securitykey
	 * @return
	 */
	public static String constructRedirectUrl(HttpServletRequest request, String loginUrl, String appCode,
			String channel, String securitykey) {
		// Unlike redirectLoginPageUrl, the query string is kept whole here, including any st
		// parameter.
		StringBuffer urlBuilder = request.getRequestURL();
		if (request.getQueryString() != null) {
			urlBuilder.append("?").append(request.getQueryString());
		}
		appendParams(urlBuilder, appCode, channel, securitykey);
		return redirectUrl(loginUrl, urlBuilder.toString());
	}

	/**
	 * 构造退出URL
	 * @param logoutUrl
	 * @param appUrl
	 * @param appCode
	 * @param channel
	 * @param securityKey
	 * @return
	 */
	public static String constructLogoutUrl(String logoutUrl, String appUrl, String appCode, String channel,
			String securityKey) {
		StringBuffer appUrlBuilder = new StringBuffer(appUrl);
		appendParams(appUrlBuilder, appCode, channel, securityKey);
		return redirectUrl(logoutUrl, appUrlBuilder.toString());
	}

	/**
	 * Returns only the "&P=appCode|channel|key" fragment. The key is derived by
	 * IConfig.getSecurityKey from appCode and authKey. A missing property shows up as the text
	 * "null".
	 */
	public static String getP(HttpServletRequest req) {
		String appCode = PropertyUtils.getProperty(req, "uass.appCode");
		String channel = PropertyUtils.getProperty(req, "uass.channel");
		String authKey = PropertyUtils.getProperty(req, "uass.authKey");
		StringBuffer buf = new StringBuffer();
		appendParams(buf, appCode, channel, IConfig.getSecurityKey(appCode, authKey));
		return buf.toString();
	}

	/**
	 * 追加参数
	 * 
	 * @param urlBuilder
	 * @param appCode 
	 * @param channel
	 * @param securityKey
	 */
	private static void appendParams(StringBuffer urlBuilder, String appCode, String channel, String securityKey) {
		// The separator is always &, whatever the buffer already holds. The whole string is then
		// encoded as a single url value.
		urlBuilder.append("&P=").append(appCode);
		urlBuilder.append("|").append(channel);
		urlBuilder.append("|").append(securityKey);
	}
	
	/**
	 * 将日期格式化为 标准的UTC时间接口：yyyy-MM-dd'T'HH:mm:ss'Z'
	 * @param date
	 * @return 
	 */
	public static String formatForUtcTime(Date date){
		// A new SimpleDateFormat on each call keeps concurrent callers from sharing one, because
		// SimpleDateFormat is not thread-safe. The 'Z' is a literal; setting the UTC zone is what
		// makes it true.
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
	}
	
    /**
     * Same as the five-argument form, but logoutUrl, appCode, channel and authKey are read from
     * context init parameters.
     */
    public static String constructLogoutUrl(HttpServletRequest req, String appUrl) {
        String appCode = PropertyUtils.getProperty(req, "uass.appCode");
        String channel = PropertyUtils.getProperty(req, "uass.channel");
        String authKey = PropertyUtils.getProperty(req, "uass.authKey");
        String securityKey = IConfig.getSecurityKey(appCode, authKey);
        String logoutUrl = PropertyUtils.getProperty(req, "uass.logoutUrl");
        return constructLogoutUrl(logoutUrl, appUrl, appCode, channel, securityKey);
    }
    	
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
	
	public static boolean isNotEmpty(String string){
		return !isEmpty(string);
	}
	
	/**
	 * Whitespace-only strings count as blank because of the trim.
	 */
	public static boolean isBlank(String string) {
        return isEmpty(string) || string.trim().length() == 0;
    }
	
	public static boolean isNotBlank(String string){
		return !isBlank(string);
	}
	
}
