/*
 * Base servlet filter that builds an IConfig once in init and then, for each request, either
 * passes an excluded servlet path straight down the chain or hands the request to the subclass's
 * doInternalFilter. The config comes from the class named by uass.config.class, created by
 * reflection, or else from a default Config filled from individual uass.* parameters. Each
 * parameter lookup tries the filter's own init parameters first and then the servlet context's.
 * init must run before doFilter, because isExclude reads config. getPrincipal reads the session's
 * principal attribute, accepting either a Principal object or its JSON string.
 */
package com.symetor.uass.client.bs.filter;

import com.alibaba.fastjson.JSON;
import com.symetor.uass.client.bs.conf.Config;
import com.symetor.uass.client.bs.conf.IConfig;
import com.symetor.uass.client.bs.entity.Principal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractConfigurationFilter implements Filter {

	protected Logger log = Logger.getLogger(this.getClass());

	/**
	 * Public and set once in init; subclasses read it directly, and setConfig can replace it
	 * afterwards.
	 */
	public IConfig config;

	/**
	 * filter实例init过程第一次也是唯一一次 执行的方法
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			// 创建配置
			config = createConfig(filterConfig);
		} catch (Exception e) {
			// Any failure while building the config, such as an unknown class name or a
			// non-numeric timeout, is wrapped so that init fails and the container does not put
			// the filter into service.
			throw new ServletException(e);
		}
	}

	private IConfig createConfig(FilterConfig filterConfig) throws Exception {
		// 希望用户定制其它的配置机制
		String configClass = getProperty(filterConfig, "uass.config.class");
		// 如果用户定制Config类 则 反射实例化对象
		if (StringUtils.isNotEmpty(configClass)) {
			log.info("启用自定义配置类:" + configClass);
			// The class needs a public no-argument constructor; only uass.exclude is copied from
			// the filter parameters, and every other setting is left to the custom class's
			// init(ServletContext).
			Class cls = Class.forName(configClass);
			IConfig config = (IConfig) cls.newInstance();
			config.init(filterConfig.getServletContext());
			config.setExclude(filterConfig.getInitParameter("uass.exclude"));
			return config;
		}
		log.info("启用默认的配置类");
		// 默认构造
		Config defaultConfig = new Config();
		defaultConfig.setLoginUrl(getProperty(filterConfig, "uass.loginUrl"));
		defaultConfig.setLogoutUrl(getProperty(filterConfig, "uass.logoutUrl"));
		defaultConfig.setAppCode(getProperty(filterConfig, "uass.appCode"));
		defaultConfig.setValidaUrl(getProperty(filterConfig, "uass.validaUrl"));
		defaultConfig.setAppUrl(getProperty(filterConfig, "uass.appUrl"));
		// uass.exclude and uass.checkSession are read from filter init parameters only, without
		// the servlet-context fallback that getProperty applies.
		defaultConfig.setExclude(filterConfig.getInitParameter("uass.exclude"));
		defaultConfig.setCheckSession(filterConfig
				.getInitParameter("uass.checkSession"));
		defaultConfig.setAuthKey(getProperty(filterConfig, "uass.authKey"));
		defaultConfig.setChannel(getProperty(filterConfig, "uass.channel"));
		// When the parameter is absent or blank the string "5000" is used; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException, which init turns into a
		// ServletException.
		defaultConfig.setConnectionTimeOut(Integer.valueOf(getProperty(
				filterConfig, "uass.validateStConnectionTimeOut", "5000")));// 超时时间默认5000毫秒
		defaultConfig.setSoTimeOut(Integer.valueOf(getProperty(filterConfig,
				"uass.validateStSoTimeOut", "5000")));// 响应时间默认5000毫秒
		defaultConfig.setDeployserverip(getProperty(filterConfig,
				"app.deployserverip"));
		defaultConfig.setHealthCheck(getProperty(filterConfig,
				"uass.healthcheck"));
		defaultConfig.setHealthCheckDelay(getProperty(filterConfig,
				"uass.healthcheck.delay"));
		defaultConfig.setHealthCheckPeriod(getProperty(filterConfig,
				"uass.healthcheck.period"));
		defaultConfig.setCryptoType(getProperty(filterConfig,
				"uass.cryptotype"));
		defaultConfig.setHttpsTrust(getProperty(filterConfig,
				"uass.https.trust"));
		defaultConfig.setSameServerRetry(getProperty(filterConfig,
				"uass.sameserver.retry"));
		defaultConfig.setLoginPageUrl(getProperty(filterConfig, "uass.loginPageUrl"));
		return defaultConfig;
	}
	
	/**
	 * Reads a numeric filter init parameter with no context fallback. A missing or unparsable
	 * value yields 0, because Long.valueOf throws for null or "abc" and the catch resets the
	 * result, while "30" gives 30.
	 */
	protected long getLong(FilterConfig config, String key){
		String value = config.getInitParameter(key);
		long retValue = 0;
		
		try{
			retValue = Long.valueOf(value);
		}catch(Exception e){
			retValue = 0;
		}
		
		return retValue;
	}

	/**
	 * 获取配置信息
	 * 
	 * @param config
	 * @param name
	 */
	protected final String getProperty(FilterConfig config, String name) {
		return getProperty(config, name, null);
	}

	/**
	 * Blank values count as absent at both levels, so a filter parameter of "  " still falls
	 * through to the context parameter and then to defaultValue, which may be null.
	 */
	protected final String getProperty(FilterConfig config, String name,
			String defaultValue) {
		String value = config.getInitParameter(name);
		if (StringUtils.isNotBlank(value))
			return value;
		String value2 = config.getServletContext().getInitParameter(name);
		if (StringUtils.isNotBlank(value2))
			return value2;
		return defaultValue;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// The casts assume an HTTP container; a non-HTTP request would raise ClassCastException
		// here.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		if (isExclude(httpRequest.getServletPath())) {
			chain.doFilter(request, response);
			return;
		}
		this.doInternalFilter(httpRequest, httpResponse, chain);
	}

	protected abstract void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	/**
	 * Matching is exact and case-insensitive against each comma-separated entry, with no wildcards
	 * and no trimming. With exclude "/login, /health", the path "/LOGIN" matches but "/health"
	 * does not, because the second entry keeps its leading space.
	 */
	private boolean isExclude(String servletPath) {
		if (StringUtils.isNotEmpty(config.getExclude())) {
			String[] patternUris = config.getExclude().split(",");
			for (int i = 0; i < patternUris.length; i++) {
				String pattern = patternUris[i];
				if (pattern.equalsIgnoreCase(servletPath)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	protected Principal getPrincipal(HttpServletRequest request) {
		// getSession() creates a session if none exists, so on a fresh request the attribute is
		// null and the cast returns null.
		Object obj = request.getSession().getAttribute("principal");
		if (obj instanceof String) {
			String json = (String) obj;
			return JSON.parseObject(json, Principal.class);
		} else {
			return (Principal) obj;
		}
	}

	public void destroy() {
		log.debug("Not Implement destroy!");
	}

	public IConfig getConfig() {
		return config;
	}

	public void setConfig(IConfig config) {
		this.config = config;
	}
}
