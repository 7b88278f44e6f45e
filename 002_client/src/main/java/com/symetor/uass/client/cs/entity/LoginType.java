/*
 * Lists the kinds of login name, each with the code that Credential puts out as the request's
 * logintype.
 */
package com.symetor.uass.client.cs.entity;

/**
 * <p>
 * 用户登陆名类型枚举
 * </p>
 */
public enum LoginType {
    /** 登陆名 */
    LOGIN_NAME("01"),
    
    EMPE_ID("02"),
    
    NICK("03"),
    /** 统一认证平台id */
    UAAP_ID("04"),
    FINGER_INFO("05"),
    MOBILE("07");
    private String code;

    LoginType(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
}
