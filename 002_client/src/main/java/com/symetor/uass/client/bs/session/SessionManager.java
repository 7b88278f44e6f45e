/*
 * Thin front over a SessionStore: it creates sessions, passes store and load calls through, and
 * runs Session.check. getInstance returns a new manager on every call, so each one needs
 * setSessionStore before store or getSession.
 */
package com.symetor.uass.client.bs.session;

import com.symetor.uass.utils.Assert;

/**
 * 会话管理类
 */
public class SessionManager {
    private SessionStore sessionStore;

    public static SessionManager getInstance() {
        return new SessionManager();
    }

    public void setSessionStore(SessionStore sessionStore) {
        this.sessionStore = sessionStore;
    }

    /**
     * Only builds the object; nothing is saved until store is called.
     */
    public Session createSession(String userName, String userId) {
        Session session = new Session();
        session.setUserName(userName);
        session.setUserId(userId);
        return session;
    }

    public void store(Session session) {
        sessionStore.store(session);
    }

    public Session getSession() throws SessionException {
        return sessionStore.getSession();
    }

    /**
     * check changes the session's count and last use time, so call store afterwards to keep them.
     */
    public void checkSession(Session session, SessionConfig sessionConfig) {
        Assert.notNull(session, "session is not null");
        session.check(sessionConfig);
    }

}
