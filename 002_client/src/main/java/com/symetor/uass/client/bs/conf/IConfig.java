/*
 * Defines the settings the single sign-on client reads. Subclasses must supply the login and
 * logout URLs, app code, auth key, channel and ticket validation servers. Every other getter has a
 * default here: 2000 for both timeouts, health checks off with a 60000 ms delay and 300000 ms
 * period, crypto type "0", no retries, no custom session check, and the local address from
 * NetUtils. getSecurityKey combines the subclass's appCode and authKey into an encrypted
 * identifier, built anew on each call.
 */
package com.symetor.uass.client.bs.conf;

import com.symetor.uass.client.bs.CheckSession;
import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.utils.crypto.AesCipherService;
import com.symetor.uass.utils.crypto.RandomString;
import com.symetor.uass.utils.net.NetUtils;

import java.net.SocketException;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * 单点登录配置参数
 */
public abstract class IConfig
{
    /**
     * Static so the static getSecurityKey overload can log through it.
     */
    private static Logger log = Logger.getLogger(IConfig.class);
    
    /**
     * 初始化配置项
     * 
     * @param servletContext
     */
    public abstract void init(ServletContext servletContext);
    
    /**
     * 获取登录页面地址
     * 
     * @return the loginPageUrl
     */
    public abstract String getLoginPageUrl();
    
    /**
     * 获取登录请求地址
     * 
     * @return the loginUrl
     */
    public abstract String getLoginUrl();
    
    /**
     * 获取系统编号
     * 
     * @return the appCode
     */
    public abstract String getAppCode();
    
    /**
     * 获取授权码
     * 
     * @return
     */
    public abstract String getAuthKey();
    
    /**
     * @return the channel
     */
    public abstract String getChannel();
    
    /**
     * 获取用户自定义session检测类
     * 
     * @return
     */
    public CheckSession getCustomCheckSession()
    {
        // Null here means no custom check; Config overrides this.
        return null;
    }
    
    /**
     * 获取应用系统登录地址
     * 
     * @return the appLoginUrl
     */
    public String getAppLoginUrl()
    {
        return "";
    }
    
    /**
     * 获取单点登出地址
     * 
     * @return
     */
    public abstract String getLogoutUrl();
    
    /**
     * 获取系统登出地址
     * 
     * @return
     */
    public String getUassLogoutUrl()
    {
        return "";
    }
    
    public abstract List<Server> getValidateStServers();
    
    /**
     * @return the connectionTimeOut
     */
    public int getConnectionTimeOut()
    {
        return 2000;
    }
    
    /**
     * @return the soTimeOut
     */
    public int getSoTimeOut()
    {
        return 2000;
    }
    
    public String getExclude()
    {
        // Null by default, and setExclude below ignores its argument, so a subclass must override
        // both methods to keep a value.
        return null;
    }
    
    /**
     * @param excludeUrl
     */
    public void setExclude(String excludeUrl)
    {
    }
    
    /**
     * 系统编号:配置的appCode,加密后的通讯标识
     * 
     * @return
     */
    public String getSecurityKey()
    {
        // Reads through the abstract getters, so each call uses the subclass's current values.
        String appCode = getAppCode();
        String authKey = getAuthKey();
        return getSecurityKey(appCode, authKey);
    }
    
    /**
     * @param appCode
     * @param authKey
     * @return
     */
    public static String getSecurityKey(String appCode, String authKey)
    {
        // For example, appCode "A01" gives "A01|" followed by RandomString.get(). String
        // concatenation turns a null appCode into "null|".
        String securityCodeBefore = appCode + "|" + RandomString.get();
        String securityCodeAfter = null;
        try
        {
            // authKey serves as the encryption key, and the result is whatever
            // encryptAndParseHexStr returns for this text.
            securityCodeAfter = AesCipherService.encryptAndParseHexStr(securityCodeBefore, authKey);
        }
        catch (Exception e)
        {
            log.error("\u6d63\u8de8\u6564AUTHKEY\u9354\u72b2\u7611APPCODE\u5bee\u509a\u7236", e);
            // Any failure is logged and rethrown wrapped in an unchecked RuntimeException, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
        return securityCodeAfter;
    }
    
    public boolean isHealthCheck()
    {
        return false;
    }
    
    public long getHealthCheckDelay()
    {
        return 1000L * 60;
    }
    
    public long getHealthCheckPeriod()
    {
        return 1000L * 60 * 5;
    }
    
    public boolean isHttpsTrust()
    {
        return false;
    }
    
    /**
     * 单点安全策略
     * 
     * @return
     */
    public String getCryptoType()
    {
        return "0";
    }
    
    /**
     * 服务不可用重试次数
     * 
     * @return
     */
    public int sameServerRetry()
    {
        return 0;
    }
    
    /**
     * 集群环境部署的服务器ip标识
     * 
     * @return
     */
    public String getDeployserverip()
    {
        try
        {
            // A SocketException gives an empty string instead of an exception.
            return NetUtils.getOneLocalIpAddress();
        }
        catch (SocketException e)
        {
            return "";
        }
    }
}
