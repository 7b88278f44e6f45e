/*
 * Lets a request through only when the user is known to be logged in. The default session check
 * runs first and a configured custom check runs second; if either passes, the request goes on.
 * Otherwise the st request parameter decides the path. Without it the user is sent to the central
 * login URL. With it the ticket is validated against the client IP and security key, and on
 * success the principal goes into the HTTP session and an app ticket is saved to the response
 * before the chain continues. init must run first: it builds the checkers and the validator and
 * fills static settings that every instance shares.
 */
package com.symetor.uass.client.bs.p10;

import com.alibaba.fastjson.JSON;
import com.symetor.uass.client.bs.CheckSession;
import com.symetor.uass.client.bs.entity.Const;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.bs.filter.AbstractConfigurationFilter;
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

/**
 * 基于普通HttpSession的Filter.
 */
public class HttpSessionFilter extends AbstractConfigurationFilter {

    /**
     * Built in init as a CheckSessionImpl and consulted before anything else; the setter can
     * replace it.
     */
    private CheckSession defaultCheckSession;

    /**
     * Taken from config in init; it is called only when config also reports a custom checker.
     */
    private CheckSession customCheckSession;

    private ServiceTicketValiator serviceTicketValiator;

    /**
     * Compared case-insensitively with "string" to choose between JSON text and the object itself
     * as the session attribute.
     */
    private String principalStoreType = "object";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
        defaultCheckSession = new CheckSessionImpl();
        serviceTicketValiator = ServiceTicketValiator.init(config);
        customCheckSession = config.getCustomCheckSession();
        // getInitParameter returns null when the parameter is missing, which replaces the "object"
        // default; null then takes the same path as "object" and stores the object.
        principalStoreType = filterConfig.getInitParameter("uass.principalStoreType");
        AppTicketConfig appTicketConfig = new AppTicketConfig();
        appTicketConfig.setTimeOutSecs(getLong(filterConfig, "uass.appTicket.timeOutSecs"));
        appTicketConfig.setTotalTimeSecs(getLong(filterConfig, "uass.appTicket.totalTimeOutSecs"));
        appTicketConfig.setTotalUseCounts(getLong(filterConfig, "uass.appTicket.totalUseCounts"));
        // These are static assignments, so the filter initialised last decides the auth key,
        // ticket limits and crypto settings for every instance in the application.
        AppTicketSessionStore.AUTH_KEY = config.getAuthKey();
        AppTicketSessionStore.appTicketConfig = appTicketConfig;
        // Each getProperty call gives the value used when the init parameter is absent; both key
        // aliases read the same parameter name.
        AppTicketCrypto.CRYPTO_TYPE = this.getProperty(filterConfig, "uass.appticket.crypto", "pkcrypto");
        AppTicketCrypto.JKS_PATH = this.getProperty(filterConfig, "uass.jks.path", "");
        AppTicketCrypto.STORE_FILE_PASS = this.getProperty(filterConfig, "uass.jks.pass", "CHANGE_ME_STORE_PASS");
        AppTicketCrypto.PUBLIC_KEYALIAS = this.getProperty(filterConfig, "uass.jks.keyalias", "uasskey");
        AppTicketCrypto.PRIVATE_KEYALIAS = this.getProperty(filterConfig, "uass.jks.keyalias", "uasskey");
        AppTicketCrypto.PRIVATE_KEYALIAS_PASS = this.getProperty(filterConfig, "uass.jks.keyalias.pass", "CHANGE_ME_KEY_PASS");
    }

    @Override
    protected void doInternalFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) throws IOException, ServletException {
        log.debug("开始检查用户是否登录?");
        // Each passing branch returns right after the chain, so no ticket handling follows a
        // successful session check.
        if (defaultCheckSession.ckeckLogin(req, resp)) {
            log.debug("默认会话检查,用户已经登录!");
            chain.doFilter(req, resp);
            return;
        } else if (config.getCustomCheckSession() != null) {
            log.debug("自定义会话检查!");
            if (getCustomCheckSession().ckeckLogin(req, resp)) {
                log.debug("自定义会话检查通过,用户已经登录");
                chain.doFilter(req, resp);
                return;
            }
        }
        String st = req.getParameter("st");
        if (!StringUtils.hasText(st)) {
            // ST不存在
            // 重定向到登录页面
            handleNotExistedST(req, resp);
        } else {
            handleExistedST(req, resp, chain);
        }
    }

    protected void handleNotExistedST(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        log.debug("ST不存在，重定向到统一登录页面!");
        // GET is redirected. POST is answered with the AutoCommitPage HTML, built from the same
        // login URL and the urlTicket parameter. Any other method fails with a ServletException.
        if (isGetMethod(req)) {
            resp.sendRedirect(CommonUtils.constructRedirectUrl(req, config.getLoginUrl(), config.getAppCode(), config.getChannel(), config.getSecurityKey()));
        } else if (isPostMethod(req)) {
            String ticket = req.getParameter("urlTicket");
            String urlForAction = CommonUtils.constructRedirectUrl(req, config.getLoginUrl(), config.getAppCode(), config.getChannel(), config.getSecurityKey());
            AutoCommitPage commitPage = new AutoCommitPage(urlForAction, ticket);
            resp.getOutputStream().print(commitPage.html());
        } else {
            throw new ServletException("不支持:" + req.getMethod() + "提交");
        }
    }

    protected void handleExistedST(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) throws IOException, ServletException {
        String st = req.getParameter("st");
        log.debug("ST存在，检查ST");
        String clientIp = WebUtil.getRemoteIP(req);
        Principal principal = null;
        try {
            // Transport errors from the validator become a ServletException, so nothing is written
            // to the response here.
            principal = serviceTicketValiator.validate(st, clientIp, config.getSecurityKey());
        } catch (HttpClientException e) {
            throw new ServletException(e);
        }
        // On success the session attribute is set before the cookie ticket, and then the chain
        // runs. On failure only the return code is written and the chain is not called.
        if (success(principal.getReturnCode())) {
            log.debug("ST验证成功,并把用户信息存入会话中:" + principal.toString());
            setPrincipalToSession(req, principal);
            setPrincipalToCookie(resp, principal);
            chain.doFilter(req, resp);
        } else {
            log.debug("ST验证失败:" + principal.getReturnMsg());
            resp.setContentType("text/html");
            PrintWriter pw = resp.getWriter();
            pw.print("ST EXCEPTION:[" + principal.getReturnCode() + "]");
            // Closing the writer commits the response.
            pw.close();
        }
    }

    private void setPrincipalToCookie(HttpServletResponse resp, Principal principal) {
        // Only the user name is copied into the app ticket; no other principal field reaches the
        // cookie.
        AppTicket appTicket = new AppTicket();
        appTicket.setUserName(principal.getUserName());
        AppTicketSessionStore.save(resp, appTicket);
    }

    private String principalToJson(Principal principal) {
        // A null principal becomes an empty string rather than the JSON text null.
        if (principal != null) {
            return JSON.toJSONString(principal);
        } else {
            return "";
        }
    }

    /**
     * changeSessionId keeps the session's attributes, so the principal set here stays reachable
     * under the new ID.
     */
    private void setPrincipalToSession(HttpServletRequest req, Principal principal) {
        if ("string".equalsIgnoreCase(principalStoreType)) {
            req.getSession().setAttribute("principal", principalToJson(principal));
        } else {
            req.getSession().setAttribute("principal", principal);
        }
        // 登录成功后更换会话ID, 登录前的会话ID不再有效
        req.changeSessionId();
    }

    private boolean isPostMethod(HttpServletRequest req) {
        return "post".equalsIgnoreCase(req.getMethod());
    }

    private boolean isGetMethod(HttpServletRequest req) {
        return "get".equalsIgnoreCase(req.getMethod());
    }

    private boolean success(String returnCode) {
        // A null return code compares false, so it counts as a failed validation.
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

    public ServiceTicketValiator getServiceTicketValiator() {
        return serviceTicketValiator;
    }

    public void setServiceTicketValiator(ServiceTicketValiator serviceTicketValiator) {
        this.serviceTicketValiator = serviceTicketValiator;
    }
}
