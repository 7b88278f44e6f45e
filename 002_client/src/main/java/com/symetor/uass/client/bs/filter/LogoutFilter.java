/*
 * Logs the user out. It builds the central logout URL from the configured logout URL, the
 * application's login URL, app code, channel and security key. It then removes "principal",
 * invalidates the session and redirects the browser there. Because getSession() creates a session
 * when none exists, invalidation always has a session to act on.
 */
package com.symetor.uass.client.bs.filter;

import com.symetor.uass.client.bs.util.CommonUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogoutFilter extends AbstractConfigurationFilter {

	@Override
	protected void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		String appCode = config.getAppCode();
		String logoutUrl = config.getLogoutUrl();
		String appLoginUrl = config.getAppLoginUrl();
		String channel = config.getChannel();
		String securitykey = config.getSecurityKey();
		
		String redirectUrl = CommonUtils.constructLogoutUrl(logoutUrl, appLoginUrl, appCode, channel, securitykey);
		//清除session中的登录用户信息
		request.getSession().removeAttribute("principal");
		//session失效
		request.getSession().invalidate();
		response.sendRedirect(redirectUrl);
	}

}
