/*
 * Keeps the service ticket out of the address bar. When the "st" parameter appears in the query
 * string, it redirects to the same URL with that pair removed; otherwise the request passes on
 * unchanged.
 */
package com.symetor.uass.client.bs.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 把URL的ST去除
 *  检查到url中有st, 则移除st后重定向
 * 
 */
public class RemoveSTFromUrlFilter extends AbstractConfigurationFilter {
	@Override
	protected void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String st = request.getParameter("st");
		if(st == null || "".equals(st)) {
			chain.doFilter(request, response);
			return;
		}

		//获取queryString
		String queryString = request.getQueryString();
		// getParameter returns decoded values while getQueryString is raw. An st sent only in a
		// POST body, or encoded differently in the query, is therefore not found here, and the
		// request simply continues.
		if(StringUtils.isEmpty(queryString) || queryString.indexOf(st) == -1) {
			chain.doFilter(request, response);
			return;
		}
		
		//如果包含中间有st的话, 就需要移除
		String startStStr = "st="+st + "&";
		
		// Three cases with st=AB. A query of exactly "st=AB" becomes empty, giving the bare
		// request URL. "st=AB&x=1" becomes "x=1". "x=1&st=AB&y=2" loses "&st=AB" and becomes
		// "x=1&y=2".
		if(queryString.trim().equals("st="+st)) {
			queryString = "";
		}
		else if(queryString.startsWith(startStStr)) {
			queryString = queryString.replace(startStStr, "");
		}
		else {
			queryString = queryString.replace("&st="+st, ""); 
		}
		
		//重定向到新的结果
		String url = request.getRequestURL() + (StringUtils.isEmpty(queryString)?"":("?"+queryString));
		response.sendRedirect(url);
	}

}
