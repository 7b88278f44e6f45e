/*
 * Holds the single sign-on client settings that IConfig exposes, filled one value at a time
 * through setters and read back through the getters IConfig declares. Several setters take text
 * and parse it, falling back to defaults and logging when input is empty, non-positive or
 * unparseable. setValidaUrl splits a comma-separated list into Server entries, and setCheckSession
 * loads a CheckSession class by name. getDeployserverip works out the deploy address on each call.
 * init does nothing, so every value must be set through its setter before the getters are read.
 */
package com.symetor.uass.client.bs.conf;

import com.symetor.uass.client.bs.CheckSession;
import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.utils.Assert;
import com.symetor.uass.utils.net.NetUtils;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 设置Config
 */
public class Config extends IConfig
{
    /**
     * Created per instance through getClass(), so a subclass logs under its own class name. Only
     * the text-parsing setters for health checks and retries write to it.
     */
    protected Logger log = Logger.getLogger(getClass());
    
    // 统一登录URL
    private String loginUrl;
    
    // 系统编号
    private String appCode;
    
    // st校验地址列表,多个地址通过英文逗号隔开
    private List<Server> validateStServers = new ArrayList<Server>();
    
    // auth key字段
    private String authKey;
    
    // 渠道字段
    private String channel;
    
    // 连接超时时间，单位毫秒
    private int connectionTimeOut;
    
    // 请求超时时间，单位毫秒
    private int soTimeOut;
    
    // 连接主机可用性检测开关
    private boolean isHealthCheck = false;
    
    // 连接主机可用性检测延迟时间，单位毫秒
    private long healthCheckDelay = 1000L * 60;
    
    // 连接主机可用性检测间隔时间，单位毫秒
    private long healthCheckPeriod = 1000L * 60 * 5;
    
    // 统一登出地址
    private String logoutUrl;
    
    // 登录页面地址
    private String loginPageUrl;
    
    /**
     * @return the loginPageUrl
     */
    @Override
    public String getLoginPageUrl()
    {
        return loginPageUrl;
    }
    
    /**
     * @param loginPageUrl
     *            the loginPageUrl to set
     */
    public void setLoginPageUrl(String loginPageUrl)
    {
        this.loginPageUrl = loginPageUrl;
    }
    
    // 用户自定义Session验证类
    private CheckSession customCheckSession;
    
    /**
     * 是不是获取到一个自定义CheckSession验证类
     * 
     * @return
     */
    public boolean hasCustomCheckSession()
    {
        // True only once setCheckSession has loaded a class, since no other method assigns
        // customCheckSession.
        if (null != customCheckSession)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * @return the customCheckSession
     */
    @Override
    public CheckSession getCustomCheckSession()
    {
        // Null unless setCheckSession was given a non-empty class name.
        return customCheckSession;
    }
    
    /**
     * https信任开关,默认关闭
     */
    private boolean httpsTrust = false;
    
    /**
     * @return the loginUrl
     */
    @Override
    public String getLoginUrl()
    {
        return loginUrl;
    }
    
    /**
     * @return the logoutUrl
     */
    @Override
    public String getLogoutUrl()
    {
        return logoutUrl;
    }
    
    /**
     * @param logoutUrl
     *            the logoutUrl to set
     */
    public void setLogoutUrl(String logoutUrl)
    {
        this.logoutUrl = logoutUrl;
    }
    
    /**
     * @param loginUrl
     *            the loginUrl to set
     */
    public void setLoginUrl(String loginUrl)
    {
        // Checked with Assert.notNull before storing, unlike setLogoutUrl and setAppUrl, which
        // store any value.
        Assert.notNull(loginUrl, "统一登录Url：loginUrl必须配置!");
        this.loginUrl = loginUrl;
    }
    
    // 是否对App地址进行编码
    private boolean encodeAppUrl = true;
    
    /**
     * Defaults to true when the setter has not run.
     */
    public boolean isEncodeAppUrl()
    {
        return encodeAppUrl;
    }
    
    public void setEncodeAppUrl(boolean encodeAppUrl)
    {
        this.encodeAppUrl = encodeAppUrl;
    }
    
    /**
     * @return the appCode
     */
    @Override
    public String getAppCode()
    {
        return appCode;
    }
    
    /**
     * @param appCode
     *            the appCode to set
     */
    public void setAppCode(String appCode)
    {
        // appCode is the prefix of the text IConfig.getSecurityKey encrypts, so changing it
        // changes every security key produced afterwards.
        Assert.notNull(appCode, "系统编号：appCode必须配置!");
        this.appCode = appCode;
    }
    
    // 应用全路径地址
    private String appUrl;
    
    /**
     * 获取应用全路径地址
     * 
     * @return
     */
    public String getAppUrl()
    {
        return appUrl;
    }
    
    /**
     * @param appUrl
     *            应用全路径地址
     */
    public void setAppUrl(String appUrl)
    {
        // getAppLoginUrl returns this same field, so setting it changes both getters.
        this.appUrl = appUrl;
    }
    
    /** LogoutFilter sends the user back to the app URL after the single sign-out. */
    @Override
    public String getAppLoginUrl()
    {
        return appUrl;
    }
    
    // 默认不拦截的url
    private String exclude;
    
    @Override
    public String getExclude()
    {
        return exclude;
    }
    
    /**
     * @param exclude
     */
    @Override
    public void setExclude(String exclude)
    {
        // Stored as given, without splitting or validation; getExclude returns the raw string.
        this.exclude = exclude;
    }
    
    // 用户自定义session检测类
    private String checkSession;
    
    /**
     * 获得自定义提供的checkSession路径
     * 
     * @return
     */
    public String getCheckSession()
    {
        // Returns the class name as given, not the loaded instance, which comes from
        // getCustomCheckSession.
        return checkSession;
    }
    
    /**
     * 设置自定义提供的checkSession路径
     * 
     * @param checkSession
     */
    public void setCheckSession(String checkSession)
    {
        // The name is stored before loading, so it stays set even when loading fails and the
        // exception is thrown.
        this.checkSession = checkSession;
        
        // Null or empty names skip loading and leave any instance from an earlier call in place.
        if (StringUtils.isNotEmpty(this.checkSession))
        {
            try
            {
                // Reflection needs the class on the classpath with an accessible no-argument
                // constructor. A class that does not implement CheckSession fails the cast.
                customCheckSession = (CheckSession)Class.forName(this.checkSession).newInstance();
            }
            catch (Exception e)
            {
                // Every load failure, including a failed cast, becomes an IllegalArgumentException
                // that carries the original message but not the original exception.
                throw new IllegalArgumentException("创建用户自定义会话检查异常:" + e.getMessage());
            }
        }
    }
    
    /**
     * @return the authKey
     */
    @Override
    public String getAuthKey()
    {
        return authKey;
    }
    
    /**
     * @param authKey
     *            the authKey to set
     */
    public void setAuthKey(String authKey)
    {
        // authKey is the key IConfig.getSecurityKey encrypts with, so it is checked with
        // Assert.notNull before it is stored.
        Assert.notNull(authKey, "authKey配置不能为空，请检查您的web.xml配置是否正确!");
        this.authKey = authKey;
    }
    
    /**
     * @return the channel
     */
    @Override
    public String getChannel()
    {
        return channel;
    }
    
    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(String channel)
    {
        // Checked the same way as authKey before storing.
        Assert.notNull(channel, "channel配置不能为空，请检查您的web.xml配置是否正确!");
        this.channel = channel;
    }
    
    public void setValidaUrl(String validaUrl)
    {
        // Uses Assert.hasText, unlike the notNull checks on the other required settings.
        Assert.hasText(validaUrl, "ST验证Url：validaUrl必须配置!");
        
        // st校验地址列表
        String[] serverUrls = validaUrl.split(",");
        for (String serverUrl : serverUrls)
        {
            Server server = new Server();
            server.setServiceUrl(serverUrl);
            // Entries are appended, so calling the setter again adds to the existing list rather
            // than replacing it.
            validateStServers.add(server);
        }
    }
    
    @Override
    public List<Server> getValidateStServers()
    {
        // Returns the list field itself, so any change a caller makes is seen by every later
        // reader.
        return validateStServers;
    }
    
    /**
     * @return the connectionTimeOut
     */
    @Override
    public int getConnectionTimeOut()
    {
        // 0 unless the setter ran, which replaces the 2000 default from IConfig.
        return connectionTimeOut;
    }
    
    /**
     * @param connectionTimeOut
     *            the connectionTimeOut to set
     */
    public void setConnectionTimeOut(int connectionTimeOut)
    {
        this.connectionTimeOut = connectionTimeOut;
    }
    
    /**
     * @return the soTimeOut
     */
    @Override
    public int getSoTimeOut()
    {
        // Likewise 0 unless set, in place of the base class's 2000.
        return soTimeOut;
    }
    
    /**
     * @param soTimeOut
     *            the soTimeOut to set
     */
    public void setSoTimeOut(int soTimeOut)
    {
        this.soTimeOut = soTimeOut;
    }
    
    /**
     * @return the isHealthCheck
     */
    @Override
    public boolean isHealthCheck()
    {
        // False until setHealthCheck receives "true" in some letter case.
        return isHealthCheck;
    }
    
    /**
     * @param healthCheck
     *            the isHealthCheck to set
     */
    public void setHealthCheck(String healthCheck)
    {
        // Null or empty input turns the check off, even if it was on before.
        if (StringUtils.isNotEmpty(healthCheck))
        {
            try
            {
                // Boolean.valueOf yields true only for "true" ignoring case, so "yes", "1" or "on"
                // all give false.
                isHealthCheck = Boolean.valueOf(healthCheck).booleanValue();
            }
            catch (Exception e)
            {
                log.error("uass.healthcheck:" + e.getMessage());
                isHealthCheck = false;
            }
        }
        else
        {
            isHealthCheck = false;
        }
    }
    
    /**
     * @return the healthCheckDelay
     */
    @Override
    public long getHealthCheckDelay()
    {
        // 60000 ms unless setHealthCheckDelay stored a positive value.
        return healthCheckDelay;
    }
    
    /**
     * @param delay
     *            the healthCheckDelay to set
     */
    public void setHealthCheckDelay(String delay)
    {
        // Same 60000 ms as the field initializer, so every fallback matches the starting value.
        long defaultNum = 1000L * 60;
        if (StringUtils.isNotEmpty(delay))
        {
            try
            {
                // Parsed as an int and then widened, so any value above Integer.MAX_VALUE, about
                // 24.8 days in milliseconds, fails to parse and falls back to the default.
                long result = Integer.parseInt(delay);
                // For example, "30000" stores 30000. "0" or "-5" logs a warning and stores 60000,
                // and "abc" logs an error and stores 60000.
                if (result > 0)
                {
                    healthCheckDelay = result;
                    return;
                }
                
                log.warn("uass.healthcheck.delay启用默认值:" + defaultNum);
                healthCheckDelay = defaultNum;
            }
            catch (Exception e)
            {
                log.error("uass.healthcheck.delay:" + e.getMessage());
                healthCheckDelay = defaultNum;
            }
        }
        else
        {
            // Null or empty input resets to the default, even if a positive value was set earlier.
            healthCheckDelay = defaultNum;
        }
    }
    
    /**
     * @return the healthCheckPeriod
     */
    @Override
    public long getHealthCheckPeriod()
    {
        // 300000 ms, five minutes, unless setHealthCheckPeriod stored a positive value.
        return healthCheckPeriod;
    }
    
    /**
     * @param period
     *            the healthCheckPeriod to set
     */
    public void setHealthCheckPeriod(String period)
    {
        // Five minutes, matching the field initializer.
        long defaultNum = 1000L * 60 * 5;
        if (StringUtils.isNotEmpty(period))
        {
            try
            {
                long result = Integer.parseInt(period);
                // For example, "600000" stores ten minutes. "0" logs a warning and "1.5" logs an
                // error, and both store 300000.
                if (result > 0)
                {
                    healthCheckPeriod = result;
                    return;
                }
                
                log.warn("uass.healthcheck.period启用默认值:" + defaultNum);
                healthCheckPeriod = defaultNum;
            }
            catch (Exception e)
            {
                log.error("uass.healthcheck.period:" + e.getMessage());
                healthCheckPeriod = defaultNum;
            }
        }
        else
        {
            // Null or empty input resets the period to five minutes.
            healthCheckPeriod = defaultNum;
        }
    }
    
    /**
     * @return the httpsTrust
     */
    @Override
    public boolean isHttpsTrust()
    {
        return httpsTrust;
    }
    
    /**
     * @param isTrust
     *            the httpsTrust to set
     */
    public void setHttpsTrust(String isTrust)
    {
        // Only "true" in any letter case turns trust on. Null, empty or any other text keeps it
        // off.
        if ("true".equalsIgnoreCase(isTrust))
        {
            // 开启信任
            this.httpsTrust = true;
        }
        else
        {
            this.httpsTrust = false;
        }
    }
    
    private String cryptoType;
    
    /**
     * @param cryptoType
     *            the cryptoType to set
     */
    public void setCryptoType(String cryptoType)
    {
        // Null or empty becomes "0", the same value IConfig.getCryptoType returns by default.
        if (StringUtils.isNotEmpty(cryptoType))
            this.cryptoType = cryptoType;
        else
        {
            this.cryptoType = "0";
        }
    }
    
    /**
     * @return the cryptoType
     */
    @Override
    public String getCryptoType()
    {
        // Null until setCryptoType runs, unlike the base class default of "0".
        return cryptoType;
    }
    
    /**
     * Defaults to 0, the same as the base class.
     */
    private int sameServerRetry = 0;
    
    /**
     * @return the sameServerRetry
     */
    @Override
    public int sameServerRetry()
    {
        return sameServerRetry;
    }
    
    /**
     * @param sameServerRetry
     *            the sameServerRetry to set
     */
    public void setSameServerRetry(String sameServerRetry)
    {
        // Null or empty means no retries.
        if (StringUtils.isEmpty(sameServerRetry))
        {
            this.sameServerRetry = 0;
            return;
        }
        try
        {
            // For example, "3" stores 3. "-1" logs a warning and stores 0, and "two" logs an error
            // and stores 0.
            int retry = Integer.valueOf(sameServerRetry).intValue();
            if (retry < 0)
            {
                log.warn("uass.sameserver.retry启用默认值:0");
                this.sameServerRetry = 0;
            }
            else
            {
                this.sameServerRetry = retry;
            }
        }
        catch (Exception e)
        {
            log.error("uass.sameserver.retry:" + e.getMessage());
            this.sameServerRetry = 0;
        }
    }
    
    /**
     * Holds the configured address as given; the getter resolves it on every call instead of
     * caching a result.
     */
    private String deployserverip;
    
    public void setDeployserverip(String deployserverip)
    {
        this.deployserverip = deployserverip;
    }
    
    /**
     * @return the deployserverip
     */
    @Override
    public String getDeployserverip()
    {
        // Nothing is cached, so NetUtils is consulted on every call.
        try
        {
            if (StringUtils.isBlank(deployserverip))
            {
                // A blank value, including one of only whitespace, falls back to the address
                // NetUtils.getOneLocalIpAddress picks.
                return NetUtils.getOneLocalIpAddress();
            }
            else
            {
                // A configured address is first passed to NetUtils.checkDeployServerIp and is
                // returned unchanged once that call returns.
                NetUtils.checkDeployServerIp(deployserverip);
                return deployserverip;
            }
        }
        catch (SocketException e)
        {
            // A SocketException from either NetUtils call yields an empty string, while other
            // exceptions propagate to the caller.
            return "";
        }
    }
    
    /**
     * Does nothing: every value comes from the setters, and the ServletContext is not read.
     */
    @Override
    public void init(ServletContext context)
    {
    }
}
