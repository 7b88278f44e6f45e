package com.symetor.uass.client.bs.session;

/**
 * Session存储接口.
 */
public interface SessionStore {

    /**
     * 获取Session对象
     * 
     * @throws SessionException
     */
    Session getSession() throws SessionException;

    /**
     * 保存Session对象
     * 
     * @param session
     * @throws SessionException
     */
    void store(Session session) throws SessionException;
}
