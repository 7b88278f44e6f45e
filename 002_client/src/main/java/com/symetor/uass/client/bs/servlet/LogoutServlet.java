/*
 * Logs the user out for GET and POST alike. It builds a redirect URL, removes the principal from
 * the HTTP session, invalidates that session and redirects. When the uass.config.class context
 * parameter names a class, that class is instantiated and initialised on every request. It then
 * supplies the logout URL, app code, channel, security key and app login URL. Otherwise only the
 * uass.appLoginUrl context parameter and the request are used.
 */
package com.symetor.uass.client.bs.servlet;

import com.symetor.uass.client.bs.conf.IConfig;
import com.symetor.uass.client.bs.util.CommonUtils;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 处理用户主动登出.执行此servlet用户会话被删除，并且重定向统一退出地址
 */
public class LogoutServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // getSession() creates a session if none exists, so the removal and invalidation below
        // have a session to act on.
        ServletContext context = request.getSession().getServletContext();
        String configClassName = context.getInitParameter("uass.config.class");
        String redirectUrl = null;
        if (!StringUtils.isEmpty(configClassName)) {
            try {
                // The named class needs a public no-arg constructor and must implement IConfig.
                // Any failure here, including a missing app login URL, is rethrown wrapped in a
                // RuntimeException. No redirect is then sent and the session is left as it was.
                Class cls = Class.forName(configClassName);
                IConfig config = (IConfig) cls.newInstance();
                config.init(context);
                String appCode = config.getAppCode();
                String logoutUrl = config.getUassLogoutUrl();
                String channel = config.getChannel();
                String securitykey = config.getSecurityKey();
                String appLoginUrl = config.getAppLoginUrl();
                if (StringUtils.isEmpty(appLoginUrl)) {
                    throw new RuntimeException("请设置系统的登陆地址.");
                }
                redirectUrl = CommonUtils.constructLogoutUrl(logoutUrl, appLoginUrl, appCode, channel, securitykey);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            String appLoginUrl = context.getInitParameter("uass.appLoginUrl");
            redirectUrl = CommonUtils.constructLogoutUrl(request, appLoginUrl);
        }
        // The URL is built before the session is invalidated, and the redirect comes last.
        request.getSession().removeAttribute("principal");
        request.getSession().invalidate();
        response.sendRedirect(redirectUrl);
    }
}
