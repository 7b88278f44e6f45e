/*
 * Keeps a Session in the browser as an encrypted cookie named by Session.SESSKIONKEY. store turns
 * the session into JSON, encrypts it with the key and adds the cookie to the response; getSession
 * reverses this from the request's cookie. Each instance is bound to one request and response, and
 * setKey must be called before either method.
 */
package com.symetor.uass.client.bs.session;

import com.symetor.uass.utils.Assert;
import com.symetor.uass.client.bs.util.WebUtils;
import com.symetor.uass.utils.StringUtils;
import com.symetor.uass.utils.crypto.AesCipherService;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 基于UASS的会话机制
 */
public class CookieSessionStore implements SessionStore {// UASS数据存储
    private Logger log = Logger.getLogger(this.getClass());

    private HttpServletRequest req;// request

    private HttpServletResponse resp;// response

    /**
     * Used for both encryption and decryption, so a cookie written under one key cannot be read
     * under another.
     */
    private String key;// 会话密钥

    public CookieSessionStore(HttpServletRequest req, HttpServletResponse resp) {
        this.req = req;
        this.resp = resp;
    }

    public void setKey(String sessionKey) {
        this.key = sessionKey;
    }

    /**
     * A missing cookie, a blank value, or a value that fails decryption or JSON parsing all give
     * null plus a log line. Callers must treat null as having no session.
     */
    public Session getSession() throws SessionException {
        Cookie cookie = WebUtils.getCookie(req, Session.SESSKIONKEY);
        if (cookie == null) {
            log.debug("UASSSESSIONKEY Cookie不存在");
            return null;
        }
        String cipherValue = cookie.getValue();
        if (!StringUtils.hasText(cipherValue)) {
            log.debug("UASSSESSIONKEY Cookie不存在 值不存在");
            return null;
        }
        try {
            String plainValue = AesCipherService.decryptAndParseStr(cipherValue, key);
            return Session.fromJson(plainValue);
        } catch (Exception e) {
            log.error("UASSSESSIONKEY解密失败:" + e.getMessage());
            return null;
        }
    }

    public void store(Session session) {
        Assert.notNull(session, "session不能null");
        String cipherValue = "";
        try {
            String json = session.toJson();
            cipherValue = AesCipherService.encryptAndParseHexStr(json, key);
        } catch (Exception e) {
            throw new SessionException("解密失败:" + e.getMessage());
        }
        // Only the name and value are set, so path, lifetime and flags fall back to container and
        // browser defaults.
        Cookie cookie = new Cookie(Session.SESSKIONKEY, cipherValue);
        resp.addCookie(cookie);
    }
}
