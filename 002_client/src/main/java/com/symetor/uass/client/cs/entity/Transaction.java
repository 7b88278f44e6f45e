/*
 * Each constant pairs a transaction code with its own validation (check) and its own request
 * elements (writeOther). checkCre runs the constant's check and then the shared checks on client
 * IP and configuration. gantRequestAsXml writes the shared header, the security key and the
 * extension attributes, and then the constant's own elements. The ticket, ST and logout builders
 * take plain strings instead of a Credential and write only the code, the token, the app, client
 * IP, channel and security key. writeAuth is the shared helper that most constants use to write
 * login name, voucher and login type.
 */
package com.symetor.uass.client.cs.entity;

import com.symetor.uass.client.Version;
import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.client.cs.conf.IConfig;
import com.symetor.uass.utils.Assert;
import com.symetor.uass.utils.crypto.CryptoUtil;
import com.symetor.uass.utils.xml.XmlWriter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * <p>
 * 用户登陆校验交易码
 * </p>
 */
public enum Transaction {
    /** 授权中心协议认证 */
    AUTH_CRYPTO_PASSWORDD("15") {

        @Override
        public void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }

    },
    /**
     * Checks and writes exactly as AUTH_CRYPTO_PASSWORDD does; only the transaction code sent
     * differs.
     */
    AUTH_PASSWORD_PAP("TS1101115") {

        @Override
        public void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }

    },
    /** 授权中心协议认证 */
    AUTH_PASSWORDD("11") {

        @Override
        public void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }

    },
    /** 动态密码认证 */
    AUTH_DYNAMIC("21") {

        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }

    },
    /** 动态口令认证（PAP） */
    AUTH_DYNAMIC_PAP("TS1102101") {
        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }
    },
    /** 手机验证码认证 */
    AUTH_MOBILE("22") {

        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }

    },
    /** 手机验证码认证（PAP） */
    AUTH_MOBILE_PAP("TS1102226") {
        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);
        }
    },
    /** 指纹模糊认证 */
    AUTH_FINGER_FUZZY("31") {

        // Fuzzy fingerprint matching needs no login name, only the fingerprint and the
        // organisation code, and it sends them under orgcode and finger instead of through
        // writeAuth.
        @Override
        protected void check(Credential cre) {
            Assert.hasText(cre.getSecVoucher(), "指纹不能为空");
            Assert.hasText(cre.getOrgCode(), "机构编号不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            w.write("orgcode", cre.getOrgCode());
            w.write("finger", cre.getSecVoucher());
            w.write("deviceType", cre.getDeviceType());
        }


    },
    /** 指纹精确认证 */
    AUTH_FINGER_PRECISE("32") {

        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
        }

        // Writes the voucher under finger instead of password, which is where writeAuth would put
        // it.
        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            w.write("logintype", cre.getLoginTypeAsString());
            w.write("loginname", cre.getLoginName());
            w.write("finger", cre.getSecVoucher());
            w.write("deviceType", cre.getDeviceType());
        }


    },
    /** 指纹代理人认证 */
    AUTH_FINGER_PROXY("33") {
        // Besides login name and voucher, a proxy login name is required. The proxy type is not
        // checked, so loginTypeOfProxy may go out empty.
        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
            Assert.hasText(cre.getLoginNameOfProxy(), "代理人登录名不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            w.write("logintype", cre.getLoginTypeAsString());
            w.write("loginname", cre.getLoginName());
            w.write("finger", cre.getSecVoucher());
            w.write("loginTypeOfProxy",cre.getLoginTypeOfProxy());
            w.write("loginNameOfProxy", cre.getLoginNameOfProxy());
            w.write("deviceType", cre.getDeviceType());
        }


    },
    /** 授票检票 */
    AUTH_TICKET("51") {
        // No credential-specific check or element; only the common header and the checks in
        // checkCre apply.
        @Override
        protected void check(Credential cre) {
        }


        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
        }

    },
    /** 手机号查询 */
    GET_MOBILE("23") {

        // Needs the login name and mobile number but no voucher, so checkLoginName is not used.
        @Override
        protected void check(Credential cre) {
            Assert.hasText(cre.getLoginName(), "登录名不能为空");
            Assert.hasText(cre.getMobile(), "手机号码不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            w.write("logintype", cre.getLoginTypeAsString());
            w.write("loginname", cre.getLoginName());
            w.write("mobile", cre.getMobile());
        }

    },
    /** 获取免登密文码（ST） */
    GET_ST("61") {


        @Override
        protected void check(Credential cre) {
        }


        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
        }

    },
    /** 授权中心票据校验（ST） */
    AUTH_ST("62") {


        @Override
        protected void check(Credential cre) {
        }


        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
        }

    },
    /** 登出交易 */
    LOGIN_OUT("99") {
        @Override
        protected void check(Credential cre) {
        }


        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
        }

    },
    /** 手机令牌动态密码：登录名与口令前段做MD5，再拼接口令后6位 */
    MOBiLE_TOKEN("TS1102801") {
        @Override
        protected void check(Credential cre) {
            super.checkLoginName(cre);
        }


        // Example: the voucher "abcdef123456" splits into "abcdef" and "123456". The MD5 of
        // loginName + "abcdef" becomes 32 lowercase hex characters, and "123456" is appended,
        // giving a 38-character password element.
        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            String loginName = cre.getLoginName();
            String password = cre.getSecVoucher();
            // A voucher of 6 characters or fewer is rejected, so at least one character is left to
            // hash in front of the trailing six.
            if(password.length()<7){
                throw new IllegalArgumentException("动态口令长度必须大于6");
            }
            password=password.substring(0, password.length() - 6);
            String plainText = loginName + password;
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
            }
            // getBytes() uses the platform default charset, so non-ASCII login names or prefixes
            // hash according to that encoding.
            md.update(plainText.getBytes());
            String encodeText = CryptoUtil.parseByte2HexStr(md.digest()).toLowerCase();
            // The last six characters of the original voucher are appended unhashed.
            encodeText=encodeText+cre.getSecVoucher().substring(cre.getSecVoucher().length()-6,cre.getSecVoucher().length());
            // The encoded voucher stands in for the credential's voucher only while it is written,
            // so building the request again from the same credential hashes the same value.
            String secVoucher = cre.getSecVoucher();
            cre.setSecVoucher(encodeText);
            this.writeAuth(w, cre);
            cre.setSecVoucher(secVoucher);
        }

    },
    /** 人脸精确认证(PAP) */
    FACE_PRECISE_AUTH("36") {
        // Requires a login type but, unlike checkLoginName, no voucher.
        @Override
        protected void check(Credential cre) {
            Assert.hasText(cre.getLoginName(), "登录名不能为空");
            Assert.notNull(cre.getLoginType(), "登录名类型不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);            
        }
    },
    /** 人脸认证（含注册） */
    FACE_PRECISE_AUTH_WITH_REGISTE("35") {
        @Override
        protected void check(Credential cre) {
            Assert.hasText(cre.getLoginName(), "登录名不能为空");
            Assert.notNull(cre.getLoginType(), "登录名类型不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            this.writeAuth(w, cre);            
        }
    },
    /** 代理人认证方式（PAP) */
    FACE_PROXY("37") {

        // The voucher holds the face image data, and the proxy's finger template comes from
        // fingerData.
        @Override
        protected void check(Credential cre) {
            Assert.hasText(cre.getLoginName(), "登录名不能为空");
            Assert.notNull(cre.getLoginType(), "登录名类型不能为空");
            Assert.hasText(cre.getSecVoucher(), "人脸图片数据不能为空");
            Assert.hasText(cre.getLoginNameOfProxy(), "代理人登录名不能为空");
            // getLoginTypeOfProxy returns an empty string when unset, so this assertion catches a
            // missing proxy type.
            Assert.hasText(cre.getLoginTypeOfProxy(), "代理人登录类型不能为空");
            Assert.hasText(cre.getFingerData(), "代理人指纹模板不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) { 
            w.write("logintype", cre.getLoginTypeAsString());
            w.write("loginname", cre.getLoginName());
            w.write("password", cre.getSecVoucher());
            w.write("loginTypeOfProxy",cre.getLoginTypeOfProxy());
            w.write("loginNameOfProxy", cre.getLoginNameOfProxy());
            // 指纹模板存入到finger字段中(人脸模板存在password字段中)
            w.write("finger", cre.getFingerData());
            w.write("deviceType", cre.getDeviceType());
        }
    },
    /** 用户查询 */
    QUERY_USER("82") {
        // Writes only the name and its type; no voucher is sent.
        @Override
        protected void check(Credential cre) {
            Assert.hasText(cre.getLoginName(), "登录不能为空");
            Assert.notNull(cre.getLoginType(), "登录名类型不能为空");
        }

        @Override
        protected void writeOther(XmlWriter w, Credential cre) {
            w.write("loginname", cre.getLoginName());
            w.write("logintype", cre.getLoginTypeAsString());
        }
    };

    private String code;

    Transaction(String code) {
        this.code = code;
    }

    /**
     * Called first by checkCre, so a constant's own messages come before the IP and configuration
     * messages.
     */
    protected abstract void check(Credential cre);


    protected abstract void writeOther(XmlWriter w, Credential cre);

    /**
     * Requires name and voucher but not the login type, so writeAuth may send an empty logintype.
     */
    protected void checkLoginName(Credential cre) {
        Assert.hasText(cre.getLoginName(), "登陆名不能为空");
        Assert.hasText(cre.getSecVoucher(), "安全凭证不能为空");
    }

    public String getCode() {
        return code;
    }


    /**
     * appCode and authKey must have text because gantRequestAsXml writes appCode and derives
     * securitykey from both.
     */
    public void checkCre(Credential cre, IConfig config) {
        this.check(cre);
        Assert.hasText(cre.getClientIp(), "客户端IP不能为空");
        Assert.hasText(config.getAppCode(), "系统编号不能为空");
        Assert.hasText(config.getChannel(), "渠道不能为空");
        Assert.hasText(config.getAuthKey(), "接入授权AuthKey不能为空");
    }

    /**
     * Does not call checkCre itself; Credential.gantRequestAsXmlByTransaction validates before
     * calling this. Booleans go out as "true" or "false", and writeOther runs last, so the
     * constant's elements follow the extension attributes.
     */
    public String gantRequestAsXml(Credential cre, IConfig config) throws AuthException {
        XmlWriter w = new XmlWriter("request");
        w.write("transaction", this.getCode());
        w.write("clientip", cre.getClientIp());
        w.write("isCreateTicket", String.valueOf(cre.isCreateTicket()));
        w.write("appcode", config.getAppCode());
        w.write("channel", config.getChannel());
        w.write("version", Version.getVersion());
        w.write("isGetLoginedApp",String.valueOf(cre.isGetLoginedApp()));
        this.writeSecurityKey(w, config.getAppCode(), config.getAuthKey());
        this.writeExtAttribute(w, cre.getAttributes());
        this.writeOther(w, cre);
        return w.asXML();
    }

    /**
     * Builds from raw strings with no Credential and no checkCre, and writes neither version nor
     * isCreateTicket.
     */
    public String gantRequestXmlByTicket(String ticket, String appcode, String channel, String clientip,
            String authKey) throws AuthException {
        XmlWriter w = new XmlWriter("request");
        w.write("transaction", this.getCode());
        w.write("ticket", ticket);
        w.write("appcode", appcode);
        w.write("clientip", clientip);
        w.write("channel", channel);
        this.writeSecurityKey(w, appcode, authKey);
        return w.asXML();
    }
    
    /**
     * Same layout as gantRequestXmlByTicket, but the token goes under serviceticket.
     */
    public String gantRequestXmlBySt(String st, String appcode, String channel, String clientip, String authKey) throws AuthException {
    	XmlWriter w = new XmlWriter("request");
    	w.write("transaction", this.getCode());
    	w.write("serviceticket", st);
    	w.write("appcode", appcode);
    	w.write("clientip", clientip);
    	w.write("channel", channel);
    	this.writeSecurityKey(w, appcode, authKey);
    	return w.asXML();
    }
    
	/**
	 * Writes the same elements in the same order as gantRequestXmlByTicket; only the constant it
	 * is called on sets the transaction code.
	 */
	public String gantRequestXmlByLogout(String ticket, String appcode, String channel, String clientip, String authKey)
            throws AuthException {
        XmlWriter w = new XmlWriter("request");
        w.write("transaction", this.getCode());
        w.write("ticket", ticket);
        w.write("appcode", appcode);
        w.write("clientip", clientip);
        w.write("channel", channel);
        this.writeSecurityKey(w, appcode, authKey);
        return w.asXML();
    }

    /**
     * 将扩展属性加入request
     * 
     * @param w
     * 
     * @param attrs
     *            扩展属性
     */
    private void writeExtAttribute(XmlWriter w, Map<String, String> attrs) {
        // Credential stores attributes in a HashMap, whose iteration order is unspecified, so the
        // order of extension elements is not fixed.
        for (String key : attrs.keySet()) {
            w.write(key, attrs.get(key));
        }
    }

    /**
     * Every builder here calls this, so every request carries securitykey; an AuthException raised
     * while deriving the key passes up to the caller.
     */
    public void writeSecurityKey(XmlWriter w, String appCode, String authKey) throws AuthException {
        String key = IConfig.getSecurityKey(appCode, authKey);
        w.write("securitykey", key);
    }

    /**
     * The voucher is written under password, and the login type goes out as an empty string when
     * unset.
     */
    protected void writeAuth(XmlWriter w, Credential cre) {
        w.write("loginname", cre.getLoginName());
        w.write("password", cre.getSecVoucher());
        w.write("logintype", cre.getLoginTypeAsString());
    }
}
