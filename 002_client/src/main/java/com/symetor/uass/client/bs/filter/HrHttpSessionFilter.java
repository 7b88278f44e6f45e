/*
 * Servlet filter that lets a request through once a login check passes, and otherwise runs single
 * sign-on through a service ticket in the st parameter. It asks a default CheckSessionImpl first,
 * then an optional custom checker from the config. If neither admits the request, a missing ticket
 * sends GET requests to the login URL by redirect and POST requests through an auto-submitting
 * HTML page. A present ticket is validated with the client IP and security key. A valid ticket
 * stores the principal in the HTTP session, where the base class's getPrincipal can read it, and
 * continues the chain; an invalid one either prints its return code or redirects to the login page
 * URL.
 */
package com.symetor.uass.client.bs.filter;

import com.alibaba.fastjson.JSON;
import com.symetor.uass.client.bs.CheckSession;
import com.symetor.uass.client.bs.entity.Const;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.util.AutoCommitPage;
import com.symetor.uass.client.bs.util.CommonUtils;
import com.symetor.uass.client.bs.validation.CheckSessionImpl;
import com.symetor.uass.client.bs.validation.ServiceTicketValiator;
import com.symetor.uass.httpclient.client.HttpClientException;
import com.symetor.uass.utils.StringUtils;
import com.symetor.uass.utils.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.lang.StringEscapeUtils;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class  HrHttpSessionFilter extends AbstractConfigurationFilter {

	private CheckSession defaultCheckSession;
	private CheckSession customCheckSession;
	private ServiceTicketValiator serviceTicketValiator;
	/**
	 * Both defaults are replaced in init by getInitParameter, which returns null for an absent
	 * parameter; a null store type still takes the object branch in setPrincipalToSession.
	 */
	private String principalStoreType = "object";
	private String redirectUrl = "";

	public HrHttpSessionFilter() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);
		defaultCheckSession = new CheckSessionImpl();
		// Called after super.init so that the validator is built from the config just created.
		serviceTicketValiator = getServiceTicketValiator();
		// The custom check is copied once at init, but doInternalFilter re-reads config on each request to
		// decide whether to use it.
		customCheckSession = config.getCustomCheckSession();
		principalStoreType = filterConfig
				.getInitParameter("uass.principalStoreType");
		// A blank redirectUrl means redirect straight to the login URL. Otherwise the login URL is
		// passed to it, URL-encoded, as the url query parameter.
		redirectUrl = filterConfig.getInitParameter("uass.redirectUrl");
	}

	@Override
	protected void doInternalFilter(HttpServletRequest req,
			HttpServletResponse resp, FilterChain chain) throws IOException,
			ServletException {

		log.debug("开始检查用户是否登录?");

		// When either checker admits the request, the chain runs and the ticket handling below is
		// skipped entirely.
		if (defaultCheckSession.ckeckLogin(req, resp)) {
			log.debug("默认会话检查,用户已经登录!");
			chain.doFilter(req, resp);
			return;
		}

		if (config.getCustomCheckSession() != null) {
			log.debug("自定义会话检查!");
			if (getCustomCheckSession().ckeckLogin(req, resp)) {
				log.debug("自定义会话检查通过,用户已经登录");
				chain.doFilter(req, resp);
				return;
			}
		}

		String st = req.getParameter("st");
		if (!StringUtils.hasText(st)) {
			handleNotExistedST(req, resp);
		} else {
			handleExistedST(req, resp, chain);
		}
	}

	protected void handleNotExistedST(HttpServletRequest req,
			HttpServletResponse resp) throws IOException, ServletException {

		log.debug("ST不存在，重定向到统一登录页面!");
		// Methods other than GET and POST, such as HEAD or PUT, get no redirect and no body; the
		// response stays empty and the chain is not called.
		if (isGetMethod(req)) {
			if (!StringUtils.hasText(redirectUrl)) {
				resp.sendRedirect(CommonUtils.constructRedirectUrl(req,
						config.getLoginUrl(), config.getAppCode(),
						config.getChannel(), config.getSecurityKey()));
			} else {
				resp.sendRedirect(CommonUtils.redirectUrl(redirectUrl,
						CommonUtils.constructRedirectUrl(req,
								config.getLoginUrl(), config.getAppCode(),
								config.getChannel(), config.getSecurityKey())));
			}
		} else if (isPostMethod(req)) {
			// urlTicket is HTML-escaped before it is placed in the generated page; a missing
			// parameter passes null on to AutoCommitPage.
			String ticket = StringEscapeUtils.escapeHtml(req
					.getParameter("urlTicket"));
			String urlForAction = "";
			if (!StringUtils.hasText(redirectUrl)) {
				urlForAction = CommonUtils.constructRedirectUrl(req,
						config.getLoginUrl(), config.getAppCode(),
						config.getChannel(), config.getSecurityKey());
			} else {
				urlForAction = CommonUtils.redirectUrl(redirectUrl,
						CommonUtils.constructRedirectUrl(req,
								config.getLoginUrl(), config.getAppCode(),
								config.getChannel(), config.getSecurityKey()));
			}
			AutoCommitPage commitPage = new AutoCommitPage(urlForAction, ticket);

			// The page is written through getOutputStream; if getWriter had already been used on
			// this response, the container would throw IllegalStateException.
			resp.getOutputStream().print(commitPage.html());
		}
	}

	protected void handleExistedST(HttpServletRequest req,
			HttpServletResponse resp, FilterChain chain) throws IOException,
			ServletException {

		String st = req.getParameter("st");

		log.debug("ST存在，检查ST");

		String clientIp = WebUtil.getRemoteIP(req);
		Principal principal = null;
		try {
			// Transport errors abort the request as ServletException; only a returned principal is
			// judged by its return code below.
			principal = serviceTicketValiator.validate(st, clientIp,
					config.getSecurityKey());
		} catch (HttpClientException e) {
			throw new ServletException(e);
		}

		// success compares case-insensitively with Const.ST_CHECK_SUCCESS, unlike the exact match
		// in CookieCheckFilter, so a differently cased success code still logs the user in.
		if (success(principal.getReturnCode())) {
			log.debug("ST验证成功,并把用户信息存入会话中:" + principal.toString());

			setPrincipalToSession(req, principal);

			chain.doFilter(req, resp);

		} else {

			// Without a configured login page URL, the failure is shown as plain text with the
			// return code. With one, the browser is sent there, wrapped by redirectUrl when that
			// is set, just as in the missing-ticket redirect.
			if (!StringUtils.hasText(config.getLoginPageUrl())) {
				log.debug("ST验证失败:" + principal.getReturnMsg());
				resp.setContentType("text/html");
				PrintWriter pw = resp.getWriter();
				pw.print("ST EXCEPTION:[" + principal.getReturnCode() + "]");
				pw.close();
			} else {
				if (!StringUtils.hasText(redirectUrl)) {
					resp.sendRedirect(CommonUtils.redirectLoginPageUrl(req,
							config.getLoginPageUrl(), config.getAppCode(),
							config.getChannel(), config.getSecurityKey()));
				} else {
					resp.sendRedirect(CommonUtils.redirectUrl(redirectUrl,
							CommonUtils.redirectLoginPageUrl(req,
									config.getLoginPageUrl(),
									config.getAppCode(), config.getChannel(),
									config.getSecurityKey())));
				}
				return;

			}

		}
	}

	/**
	 * An empty string stands in for a null principal, so string mode never stores null in the
	 * session.
	 */
	private String principalToJson(Principal principal) {
		if (principal != null) {
			return JSON.toJSONString(principal);
		}
		return "";
	}

	private void setPrincipalToSession(HttpServletRequest request,
			Principal principal) {
		// In string mode the session holds JSON text, which getPrincipal parses back into a
		// Principal; any other store type, including null, stores the object itself.
		if ("string".equalsIgnoreCase(principalStoreType)) {
			request.getSession().setAttribute("principal",
					principalToJson(principal));
		} else {
			request.getSession().setAttribute("principal", principal);
		}
		// 登录成功后更换会话ID, 登录前的会话ID不再有效
		request.changeSessionId();
	}

	private boolean isPostMethod(HttpServletRequest request) {
		if ("post".equalsIgnoreCase(request.getMethod())) {
			return true;
		}
		return false;
	}

	private boolean isGetMethod(HttpServletRequest request) {
		if ("get".equalsIgnoreCase(request.getMethod())) {
			return true;
		}
		return false;
	}

	private boolean success(String returnCode) {
		if (Const.ST_CHECK_SUCCESS.equalsIgnoreCase(returnCode)) {
			return true;
		}
		return false;
	}

	public CheckSession getDefaultCheckSession() {
		return defaultCheckSession;
	}

	public void setDefaultCheckSession(CheckSession defaultCheckSession) {
		this.defaultCheckSession = defaultCheckSession;
	}

	public CheckSession getCustomCheckSession() {
		return customCheckSession;
	}

	public void setCustomCheckSession(CheckSession customCheckSession) {
		this.customCheckSession = customCheckSession;
	}

	/**
	 * Returns ServiceTicketValiator.init(config) rather than the field, so after
	 * setServiceTicketValiator the getter and the validator used by handleExistedST can differ.
	 */
	public ServiceTicketValiator getServiceTicketValiator() {
		return ServiceTicketValiator.init(config);
	}

	public void setServiceTicketValiator(
			ServiceTicketValiator serviceTicketValiator) {
		this.serviceTicketValiator = serviceTicketValiator;
	}
}
