/*
 * Guards each request behind single sign-on. A request goes straight down the chain when the
 * default session check reports a logged-in user, or failing that the custom check taken from
 * config. Otherwise the "st" request parameter decides the path. Without it, the user is sent to
 * the central login URL: by redirect for GET, or by an auto-submitting page for POST. With it, the
 * ticket is checked remotely together with the client IP and security key. A valid Principal is
 * then stored in the session under "principal" before the chain continues.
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

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpSessionFilter extends AbstractConfigurationFilter {
	/**
	 * Set to a new CheckSessionImpl in init; the setter can replace it later.
	 */
	private CheckSession defaultCheckSession;

	private CheckSession customCheckSession;
	
	private ServiceTicketValiator serviceTicketValiator;

	//用户信息在session中的存储方式， 分为两种，字符串(string),或者Principal对象(object)
	private String principalStoreType = "object";
	
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Runs before the lines below, which all read the inherited config.
		super.init(filterConfig);
		
		defaultCheckSession = new CheckSessionImpl();

		//判断ST是否存在，以及ST是否到期
		this.serviceTicketValiator = getServiceTicketValiator();
		
		// Copied once from config. doInternalFilter tests config for a custom check but calls it
		// through this field, so a later setCustomCheckSession changes which check runs.
		this.customCheckSession = config.getCustomCheckSession();
		
		this.principalStoreType = filterConfig.getInitParameter("uass.principalStoreType");
	}

	
	@Override
	protected void doInternalFilter(HttpServletRequest req,
			HttpServletResponse resp, FilterChain chain) throws IOException,
			ServletException {
		//检查session 
		log.debug("开始检查用户是否登录?");
		// The checks run in order, and the first that reports a login ends the work here with
		// chain.doFilter. Ticket handling is reached only when the default check fails and the
		// custom check is absent or also fails.
		if (defaultCheckSession.ckeckLogin(req, resp)) {
			log.debug("默认会话检查,用户已经登录!");
			chain.doFilter(req, resp);
			return;
		}else if (config.getCustomCheckSession() != null) {
			log.debug("自定义会话检查!");
			if(getCustomCheckSession().ckeckLogin(req, resp)) {
				log.debug("自定义会话检查通过,用户已经登录");
				chain.doFilter(req, resp);
				return;
			}
		}
		
		//检查ST , 并检查ST是否有效
		String st = req.getParameter("st");
		// A null or textless st counts as absent, which leads to the login page rather than to
		// ticket validation.
		if(!StringUtils.hasText(st)) {
			//不存在service ticket , 需要重定向到ccb-uass单点登录的登录窗口
			handleNotExistedST(req, resp);
		}else {
			handleExistedST(req, resp, chain);
		} 
	}

	//不存在ST的处理方式
	//如果是get提交-- 重新定向到ccb-uass单点登录的登录界面
	//如果是post提交-- 构建自动提交的页面供用户提交
	protected void handleNotExistedST(HttpServletRequest req,
			HttpServletResponse resp) throws IOException, ServletException {
		 log.debug("ST不存在，重定向到统一登录页面!");
		 // Method names are compared ignoring case. For POST, the original form body is not
		 // replayed: only the urlTicket parameter goes into the AutoCommitPage, which targets the
		 // same login URL a GET would be redirected to. Any other method, such as PUT, ends in a
		 // RuntimeException.
		 if(isGetMethod(req)) {
			 //重定向的登录URL
			 String redirectUrl = CommonUtils.constructRedirectUrl(req, config.getLoginUrl(), config.getAppCode(),config.getChannel(),config.getSecurityKey());
			 resp.sendRedirect(redirectUrl);
		 } else if(isPostMethod(req)) {
			 //如果是post提交的处理方式
			 //拿到urlTicket，构建提交到登录url的页面
			 String ticket = req.getParameter("urlTicket");
			 //重定向的登录URL
			 String urlForAction = CommonUtils.constructRedirectUrl(req, config.getLoginUrl(), config.getAppCode(),config.getChannel(),config.getSecurityKey());

			 //将post数据转化为js渲染的页面, 用户可以实现自动提交
			 AutoCommitPage commitPage = new AutoCommitPage(urlForAction, ticket);
			 //输出构造好的用户自动提交的请求界面
			 resp.getOutputStream().print(commitPage.html());
		 } else {
			 throw new RuntimeException("不支持:"+req.getMethod()+"提交");
		 }
	}

	//存在ST的处理方式
	protected void handleExistedST(HttpServletRequest req,
			HttpServletResponse resp, FilterChain chain) throws IOException,
			ServletException {
		String st = req.getParameter("st");
		
		log.debug("ST存在，检查ST:"+st);
		String clientIp = WebUtil.getRemoteIP(req);
		
		Principal principal = null;
		try {
			// An HttpClientException from the remote check is rethrown as a ServletException, so a
			// transport failure surfaces as a servlet error instead of a redirect to login.
			principal = serviceTicketValiator.validate(st, clientIp, config.getSecurityKey());
		} catch (HttpClientException e) {
			throw new ServletException(e);
		}

		// Success means the return code equals Const.ST_CHECK_SUCCESS ignoring case; any other
		// code takes the failure branch.
		if(success(principal.getReturnCode())) {
			// 用户信息, 存入session中
			log.debug("ST验证成功,并把用户信息存入会话中:"+ principal.toString());
			setPrincipalToSession(req, principal);
			chain.doFilter(req, resp); 
		} else {
			// With no login page URL configured, a failed ticket gets a plain body of "ST
			// EXCEPTION:[" plus the return code plus "]", and the chain does not continue.
			// Otherwise the user is redirected to the login page, built from the same app code,
			// channel and security key.
			if(!StringUtils.hasText(config.getLoginPageUrl())) {
				log.debug("ST验证失败:"+ principal.getReturnMsg());
				resp.setContentType("text/html");
				PrintWriter pw = resp.getWriter();
				pw.print("ST EXCEPTION:["+principal.getReturnCode()+"]");
				pw.close();
				return ;
			}
			
			String redirectUrl = CommonUtils
			.redirectLoginPageUrl(req, config.getLoginPageUrl(),
					config.getAppCode(), config.getChannel(),
					config.getSecurityKey());
			resp.sendRedirect(redirectUrl);
		}
	}
	

	// 转化成JSON格式
	private String principalToJson(Principal p) {
		// A null Principal becomes an empty string rather than a null attribute.
		return (p!=null) ? JSON.toJSONString(p) : "";
	}

	// 把principal放入session中
	private void setPrincipalToSession(HttpServletRequest r, Principal p) {
		// After the attribute is written, changeSessionId keeps the same session and its
		// attributes but issues a new id, so the id the client held before login no longer reaches
		// this session.
		if("string".equalsIgnoreCase(principalStoreType)) {
			r.getSession().setAttribute("principal", principalToJson(p));
		}else {
			r.getSession().setAttribute("principal", p);
		}
		// 登录成功后更换会话ID, 登录前的会话ID不再有效
		r.changeSessionId();
		
	}

	// 是否post提交
	private boolean isPostMethod(HttpServletRequest r) {
		return "post".equalsIgnoreCase(r.getMethod());
	}

	// 是否get提交
	private boolean isGetMethod(HttpServletRequest r) {
		return "get".equalsIgnoreCase(r.getMethod());
	}

	// 是否登录成功
	private boolean success(String returnCode) {
		return Const.ST_CHECK_SUCCESS.equalsIgnoreCase(returnCode);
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
	 * Builds a fresh validator from config on every call instead of returning the field. Init
	 * calls it once and keeps the result, which setServiceTicketValiator can replace.
	 */
	public ServiceTicketValiator getServiceTicketValiator() {
		return ServiceTicketValiator.init(this.config);
	}

	public void setServiceTicketValiator(
			ServiceTicketValiator serviceTicketValiator) {
		this.serviceTicketValiator = serviceTicketValiator;
	}
	

}
