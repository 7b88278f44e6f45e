/*
 * Holds the data for one authentication request and turns itself into an XML request string
 * through its Transaction. validate insists that a transaction is set and then hands off to that
 * transaction's checkCre. gantRequestAsXmlByTransaction validates first and then asks the same
 * transaction to write the XML, so setTransaction must be called before either method. Login types
 * are given out as their codes, or as an empty string when unset. Pairs put into the attributes
 * map are written into the request as extra elements.
 */
package com.symetor.uass.client.cs.entity;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.client.cs.conf.IConfig;
import com.symetor.uass.utils.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 用户凭证信息对象
 * </p>
 */
public class Credential {
    /** 交易码 */
    private Transaction transaction;
    /** 登陆名类型 */
    private LoginType loginType;
    /** 登陆名 */
    private String loginName;
    /** 安全凭证，如密码，指纹等 */
    private String secVoucher;
    /** 登陆用户所属机构 */
    private String orgCode;
    /** 客户端IP */
    private String clientIp;
    /** 手机号码 */
    private String mobile;
    /** 是否需要返回Ticket, 默认为True */
    private boolean isCreateTicket = false;
    /** 是否需要返回用户登陆应用 ,默认为False */
    private boolean isGetLoginedApp = false;
    /** 代理人登陆信息类型 */
    private LoginType loginTypeOfProxy;
    /** 代理人登陆名 */
    private String loginNameOfProxy;
    /**
     * No Transaction request writer reads this field; it is kept only through its getter and
     * setter.
     */
    private String account;
    /** 请求设备类型 */
    private String deviceType;
    /** 链路追踪码 */    
    private String traceId;
    /** 指纹模板数据 */
    private String fingerData;
    /** 可拓展字段 */
    private Map<String, String> attributes;

    /**
     * Setting isCreateTicket here overrides the field initializer, so a new credential asks for a
     * ticket unless setCreateTicket(false) is called. The map is created here so that setAttribute
     * and getAttribute never meet a null map.
     */
    public Credential() {
        this.isCreateTicket = true;
        this.attributes = new HashMap<String, String>();
    }

    /**
     * Returns the map itself, so entries added through it are also written by
     * Transaction.writeExtAttribute.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * The transaction is checked first because the next line calls checkCre on it.
     */
    public void validate(IConfig config) {
        Assert.notNull(transaction, "交易码不能为空");
        transaction.checkCre(this, config);
    }

    /**
     * Validation runs before any XML is written, so a writer such as MOBiLE_TOKEN can count on the
     * voucher already having text.
     */
    public String gantRequestAsXmlByTransaction(IConfig config) throws AuthException {
        this.validate(config);
        return transaction.gantRequestAsXml(this, config);
    }
    /**
     * Gives an empty string when no type is set, so the request writers put out an empty logintype
     * instead of calling getCode on null.
     */
    public String getLoginTypeAsString() {
        if(loginType==null){
            return "";
        }
        return loginType.getCode();
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getSecVoucher() {
        return secVoucher;
    }

    public void setSecVoucher(String secVoucher) {
        this.secVoucher = secVoucher;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * A second put with the same key replaces the earlier value, and each key becomes one element
     * of the request.
     */
    public void setAttribute(String key, String value) {
        this.attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return this.attributes.get(key);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isCreateTicket() {
        return isCreateTicket;
    }

    public void setCreateTicket(boolean isCreateTicket) {
        this.isCreateTicket = isCreateTicket;
    }

    public boolean isGetLoginedApp() {
        return isGetLoginedApp;
    }

    public void setGetLoginedApp(boolean isGetLoginedApp) {
        this.isGetLoginedApp = isGetLoginedApp;
    }

    /**
     * Unlike getLoginType, this returns the code rather than the enum, and an empty string when
     * unset, while its setter takes the enum.
     */
    public String getLoginTypeOfProxy() {
        if(loginTypeOfProxy==null){
            return "";
        }
        return loginTypeOfProxy.getCode();
    }

    public void setLoginTypeOfProxy(LoginType loginType) {
        this.loginTypeOfProxy = loginType;
    }

    public String getLoginNameOfProxy() {
        return loginNameOfProxy;
    }

    public void setLoginNameOfProxy(String loginNameOfProxy) {
        this.loginNameOfProxy = loginNameOfProxy;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Only FACE_PROXY reads this value, and it writes it into the finger element.
     */
    public String getFingerData() {
        return fingerData;
    }

    public void setFingerData(String fingerData) {
        this.fingerData = fingerData;
    }
    
}
