/*
 * Servlet filter that keeps login state in a cookie-backed session instead of the container's HTTP
 * session. Each request gets a SessionManager wired to a CookieSessionStore for that request and
 * response. An existing session is checked against the use-count and time limits read at init,
 * then stored back before the chain continues. Without a session, a non-blank st parameter is
 * validated with the client IP, and success creates and stores a new session for the returned
 * user. With neither, the browser is redirected to the configured login URL.
 */
package com.symetor.uass.client.bs.filter;

import com.symetor.uass.client.bs.entity.Const;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.session.CookieSessionStore;
import com.symetor.uass.client.bs.session.Session;
import com.symetor.uass.client.bs.session.SessionConfig;
import com.symetor.uass.client.bs.session.SessionException;
import com.symetor.uass.client.bs.session.SessionManager;
import com.symetor.uass.client.bs.util.CommonUtils;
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

public class CookieCheckFilter extends AbstractConfigurationFilter{

	private ServiceTicketValiator serviceTicketValiator;
	
	private SessionConfig sessionConfig;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);
		// Must follow super.init, because the validator is built from the config created there.
		serviceTicketValiator = ServiceTicketValiator.init(config);
		sessionConfig = initSessionConfig(filterConfig);
	}

	/**
	 * Each limit becomes 0 when its parameter is missing or not a number, via getLong; the
	 * total-time limit reads the parameter uass.session.totalTimeOutSecs.
	 */
	private SessionConfig initSessionConfig(FilterConfig config) {
		SessionConfig sessionConfig = new SessionConfig();
		sessionConfig.setTotalUseCounts(getLong(config, "uass.session.totalUseCounts"));
		sessionConfig.setTimeOutSecs(getLong(config, "uass.session.timeOutSecs"));
		sessionConfig.setTotalTimeSecs(getLong(config, "uass.session.totalTimeOutSecs"));
		return sessionConfig;
	}

	@Override
	protected void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		SessionManager sessionManager = initSessionManager(request, response);
		
		Session session = sessionManager.getSession();
		if(session != null){
			
			log.debug("会话存在");
			try {
				sessionManager.checkSession(session, sessionConfig);
				// Storing again after a successful check writes the session back through the
				// cookie store for this response. A SessionException from either call skips the
				// chain and prints its message instead.
				sessionManager.store(session);
				
				log.debug("会话检查成功");
				chain.doFilter(request, response);
				
			} catch (SessionException e) {
				response.setContentType("text/html");
				PrintWriter pw = response.getWriter();
				pw.print("USESSIONKEY EXCEPTION:[" + e.getMessage() + "]");
				pw.close();
				
			}
			
		}else{
			
			log.debug("会话不存在，用户未登录");
			
			String st = request.getParameter("st");
			if(StringUtils.hasText(st)){
				log.debug("ST存在");
				
				String clientIp = WebUtil.getRemoteIP(request);
				Principal principal = validateSt(st, clientIp);
				
				// A null principal, or any return code other than Const.ST_CHECK_SUCCESS, leads to
				// the error text; this comparison is case-sensitive.
				if(principal != null && Const.ST_CHECK_SUCCESS.equals(principal.getReturnCode())){
					
					log.debug("ST验证成功");
					
					String userName = principal.getUserName();
					String userId = principal.getUserId();
					Session newSession = sessionManager.createSession(userName, userId);
					sessionManager.store(newSession);
					
					chain.doFilter(request, response);
					
				}else{
					log.debug("ST验证失败");
					response.setContentType("text/html");
					PrintWriter pw = response.getWriter();
					// The null check lets a validation that returned no principal print ST
					// EXCEPTION:[null] instead of throwing.
					pw.print("ST EXCEPTION:[" + (principal != null ? principal.getReturnCode() : null) + "]");
					pw.close();
					
				}
			}else{
				
				log.debug("ST不存在，重定向到统一登录界面");
				response.sendRedirect(CommonUtils.constructRedirectUrl(request,
	            		config.getLoginUrl(), config.getAppCode(), config.getChannel(), config.getSecurityKey()));
			}
			
		}		
	}

	private SessionManager initSessionManager(HttpServletRequest req, HttpServletResponse resp) {
		
		// The manager is a shared instance, so its session store is replaced on every request
		// before getSession, createSession or store is called; the new store is bound to this
		// request and response.
		SessionManager sessionManager = SessionManager.getInstance();
		
		CookieSessionStore sessionStore = new CookieSessionStore(req, resp);
		sessionStore.setKey(config.getAuthKey());
		sessionManager.setSessionStore(sessionStore);
		
		return sessionManager;
	}

	/**
	 * Transport failures from the validator surface as ServletException, so the request is aborted
	 * rather than treated as a failed ticket.
	 */
	private Principal validateSt(String st, String ip) throws ServletException {
		try {
			return serviceTicketValiator.validate(st, ip, config.getSecurityKey());
		} catch (HttpClientException e) {
			throw new ServletException(e);
		}
	}

	
}
