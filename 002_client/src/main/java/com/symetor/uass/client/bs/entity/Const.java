package com.symetor.uass.client.bs.entity;

/*
 * 常量
 */
public interface Const
{
    /** 主体 */
    public static final String PRINCIPAL = "principal";
    
    /** st */
    public static final String ST = "st";
    
    /** ssoticket */
    public static final String SSOTICKET = "ssoTicket";
    
    /** st校验成功 */
    public static final String ST_CHECK_SUCCESS = "1000";
    
    /** url票据 **/
    public static final String URL_TICKET = "urlTicket";
}
