package com.symetor.uass.client.bs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义Session验证接口
 * 
 */
public interface CheckSession
{
    /**
     * 判断登录session是否存在
     * 
     * @param request
     * @param response
     * @return
     */
    boolean ckeckLogin(HttpServletRequest request, HttpServletResponse response);
}
