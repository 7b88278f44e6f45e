/*
 * Base servlet filter that lets configured paths bypass a subclass's filtering. init stores the
 * config and the comma-separated "exclude" init parameter. doFilter casts to HTTP types, then
 * sends excluded servlet paths straight down the chain and all others to doInternalFilter.
 * Subclasses that override init must call super.init, or exclusion is never configured.
 */
package com.symetor.uass.utils.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractFilter implements Filter{

	/**
	 * Built from getClass(), so log output is named after the concrete subclass.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());
	
	protected FilterConfig filterConfig;
	
	//url exclude
	private String exclude;
	
	public AbstractFilter(){
	}
	
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		exclude = filterConfig.getInitParameter("exclude");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		
		//判断是否需要屏蔽
		if(isExclude(httpRequest.getServletPath())){
			chain.doFilter(request, response);
			return;
		}
		
		doInternalFilter(httpRequest,httpResponse,chain);
		
	}

	/**
	 * A path is excluded only if it equals one list entry, ignoring case. Entries are not trimmed,
	 * so for "/a, /b" the path "/b" does not match " /b". A missing or empty parameter excludes
	 * nothing.
	 */
	private boolean isExclude(String servletPath) {
		if(StringUtils.isNotEmpty(exclude)){
			String[] patternUris = exclude.split(",");
			for (int i = 0; i < patternUris.length; i++) {
				String pattern = patternUris[i];
				if(pattern.equalsIgnoreCase(servletPath)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Returns null when the request has no session, rather than creating one.
	 */
	protected HttpSession getExistSession(HttpServletRequest request){
		return request.getSession(false);
	}
	
	protected abstract void doInternalFilter(
			HttpServletRequest request, HttpServletResponse response,
			FilterChain chain) throws IOException, ServletException;

	@Override
	public void destroy() {
		
	}
}
