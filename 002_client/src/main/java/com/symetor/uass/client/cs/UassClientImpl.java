/*
 * Implements the authentication client by checking arguments, forwarding each call to a
 * UassHttpClient built from the supplied IConfig, and turning the returned string map into a
 * Principal. The two-argument overloads fill in application code and channel from the config, and
 * the auth key is read from it on each request. Failures in the remote calls go through
 * handleException so callers see an AuthException with a return code. Service tickets prefixed
 * with "pk-" are not sent to the server; they are decrypted locally with a public key loaded from
 * the configured keystore and checked against the configured timeout.
 */
package com.symetor.uass.client.cs;

import com.symetor.uass.client.bs.p10.AppTicket;
import com.symetor.uass.client.cs.conf.IConfig;
import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.Principal;
import com.symetor.uass.client.cs.entity.Transaction;
import com.symetor.uass.client.cs.http.UassHttpClient;
import com.symetor.uass.client.cs.utils.ReturnCode;
import com.symetor.uass.client.utils.PKCipherService;
import com.symetor.uass.client.utils.PKFactory;
import com.symetor.uass.httpclient.client.HttpClientException;
import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.utils.Assert;

import java.security.PublicKey;
import java.util.List;
import java.util.Map;

/**
 * @description: UassClient的客户端实现
 */
public class UassClientImpl implements UassClient {

	//负载和重试
	private UassHttpClient httpClient;
	//配置类
	private IConfig config;

	/**
	 * Stays null until the first "pk-" service ticket, when initPublicKey loads it; later tickets
	 * reuse it.
	 */
	private PublicKey publicKey = null;

	/**
	 * UassClientImpl
	 * @param config
	 */
	public UassClientImpl(IConfig config) {
		Assert.notNull(config,"配置参数不能为空!");
		// The HTTP client is built from the same config that this class keeps for per-call values
		// such as app code, channel and auth key.
		this.httpClient = new UassHttpClient(config);
		this.config = config;
	}
	
	/**
	 * 
	 * 方法描述：动态替换认证服务地址
	 * 
	 * @param List<Server>
	 * @return void
	 * @exception
	 */
	public void resetServers(List<Server> servers){
		this.httpClient.resetServers(servers);
	}
	

	/**
	 * 用户登录认证
	 */
	public Principal login(Credential cred) throws AuthException {

		try {
			Assert.notNull(cred, "用户凭证不能为空");
			// Credential checks run before any network call; if a check throws
			// IllegalArgumentException, handleException maps it to CLIENT_CHECK_ERROR.
			cred.validate(config);
			Map<String, String> map = getHttpClient().login(cred);
			return createPrincipal(map);
		} catch (Exception e) {
			throw handleException(e);
		}
	}


	/**
	 * 凭证核实
	 */
	public Principal verifyCredential(Credential cred) throws AuthException {
		try {
			Assert.notNull(cred, "用户凭证不能为空");
			cred.validate(config);
			Map<String, String> map = httpClient.verifyCredntial(cred);
			return createPrincipal(map);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	

	/**
	 * 用户凭证校验
	 */
	public Principal verifyTicket(String ticket, String appcode,
			String channel, String clientip) throws AuthException {
		try {
			Assert.hasText(ticket, "令牌信息不能为空");
			// The auth key is read on every call; with the default Config a blank uass.authkey
			// fails here and reaches the caller as an AuthException.
			Map<String, String> map = getHttpClient().verifyTicket(ticket,
					appcode, channel, clientip,
					config.getAuthKey());
			return createPrincipal(map);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * verifyTicket
	 * @param ticket
	 * @param clientip
	 * @return
	 * @throws AuthException
	 */
	public Principal verifyTicket(String ticket, String clientip)
			throws AuthException {
		// Callers of the interface method never pass app code or channel; both come from the
		// config at call time.
		return this.verifyTicket(ticket, config.getAppCode(),
				config.getChannel(), clientip);
	}

	/**
	 * 获取手机端密码
	 */
	@Override
	public void getMobilePassword(Credential cred) throws AuthException {

		try {
			Assert.notNull(cred, "用户凭证不能为空");
			// The transaction type is written onto the caller's credential object, so the passed
			// credential is changed by this call; unlike login, no validate step runs here.
			cred.setTransaction(Transaction.GET_MOBILE);
			getHttpClient().getMobilePassword(cred);
		} catch (Exception e) {
			throw handleException(e);
		}
	}
	
	/**
	 * logout
	 * @param ticket
	 * @param appcode
	 * @param channel
	 * @param clientip
	 * @throws AuthException
	 */
	public void logout(String ticket, String appcode, String channel,
			String clientip) throws AuthException {
		try {
			Assert.hasText(ticket, "令牌信息不能为空");
			getHttpClient().logout(ticket, appcode,
					channel, clientip, config.getAuthKey());
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * logout
	 * @param ticket
	 * @param clientip
	 * @throws AuthException
	 */
	public void logout(String ticket, String clientip) throws AuthException {
		this.logout(ticket, config.getAppCode(), config.getChannel(), clientip);
	}
	
	/**
	 * 获取一个ServiceTicket(ST)票据
	 */
	public String getServiceTicket(String ticket, String clientip)
			throws AuthException {
		
		try {
			Assert.hasText(ticket, "Ticket令牌信息不能为空");
			// Unlike verifyTicket and logout, a client IP is required here.
			Assert.hasText(clientip, "客户端IP地址不能为空");
			return getHttpClient().getServiceTicket(ticket,
					config.getAppCode(), config.getChannel(), clientip,
					config.getAuthKey());
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * 提供给我方业务系统，校验用户的服务票据
	 * 
	 * @param serviceTicket
	 * @param clientip
	 * @return
	 * @throws AuthException
	 */
	public Principal verifyServiceTicket(String serviceTicket, String clientip)
			throws AuthException {
		Assert.hasText(serviceTicket, "ST令牌不能为空");
		// Routing is by prefix: "pk-ABC" is decrypted locally, while any other ticket is verified
		// by the authentication server.
		if (serviceTicket.startsWith("pk-")) {
			return this.verifyPKServiceTicket(serviceTicket);
		}
		return this.verifyUassServiceTicket(serviceTicket, clientip);
	}

	/**
	 * 通过认证服务校验ST票据
	 * 
	 * @param serviceTicket
	 * @param clientip
	 * @return
	 * @throws AuthException
	 */
	private Principal verifyUassServiceTicket(String serviceTicket,
			String clientip) throws AuthException {
		try {
			Assert.hasText(serviceTicket, "ST令牌不能为空");
			Assert.hasText(clientip, "客户端IP地址不能为空");

			Map<String, String> map = getHttpClient().verifySt(serviceTicket,
					config.getAppCode(), config.getChannel(), clientip,
					config.getAuthKey());

			return createPrincipal(map);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * 用公钥解密"pk-"开头的ST票据，并按配置的超时时间校验
	 * 
	 * @param serviceTicket
	 * @return
	 */
	private Principal verifyPKServiceTicket(String serviceTicket) throws AuthException {
		this.initPublicKey();
		// Drops everything up to and including the first hyphen, so "pk-XYZ" yields "XYZ" as the
		// cipher text.
		String cipherText = serviceTicket.substring(serviceTicket.indexOf("-") + 1);
		String plainText = "";
		try {
			// Key loading and decryption errors are wrapped in a new AuthException here rather
			// than passed through handleException, so no return code is set.
			plainText = PKCipherService.publicKeyDecrypt2Str(cipherText, publicKey);
		} catch (Exception e) {
			throw new AuthException(e);
		}
		AppTicket appTicket = AppTicket.fromJson(plainText);
		// Rejects the ticket when its elapsed-use seconds exceed the configured limit; with the
		// default Config limit of 300, a ticket reporting 301 fails and one reporting 300 passes.
		if (appTicket.getIntervalTotoalUseTimeSec() > config.getStTimeoutSec()) {
			throw new AuthException(new StringBuilder("令牌超时:")
			.append(appTicket.getIntervalTotoalUseTimeSec()).append(",")
			.append(config.getStTimeoutSec()).toString());
		}
		// The Principal built from a "pk-" ticket carries just the user name; no other ticket
		// fields are copied.
		Principal p = new Principal();
		p.setUserName(appTicket.getUserName());
		return p;
	}

	/**
	 * 
	 * 方法描述：初始化公钥
	 * 
	 * @return void
	 * @exception
	 */
	private void initPublicKey() throws AuthException {
		// A failed load leaves publicKey null, so the next "pk-" ticket tries to load the key
		// again.
		if (this.publicKey == null) {
			try {
				this.publicKey = PKFactory.getPublicKey(config.getJksPath(), config.getStoreFilePass(),
						config.getKeyAlias());
			} catch (Exception e) {
				throw new AuthException(e);
			}
		}
	}

	/**
	 * handleException
	 * @param e
	 * @return
	 */
	private AuthException handleException(Exception e) {
		AuthException authE;
		// HTTP failures become HTTP_ERROR, argument check failures CLIENT_CHECK_ERROR, an existing
		// AuthException passes through with its own code, and any other exception becomes
		// NOT_KNOW_ERROR.
		if (e instanceof HttpClientException) {
			authE = new AuthException(e.getMessage(), e);
			authE.setReturnCode(ReturnCode.HTTP_ERROR);
			return authE;
		} else if (e instanceof IllegalArgumentException) {
			authE = new AuthException(e.getMessage(), e);
			authE.setReturnCode(ReturnCode.CLIENT_CHECK_ERROR);
			return authE;
		} else if (e instanceof AuthException) {
			authE = (AuthException) e;
			return authE;
		} else {
			authE = new AuthException(e.getMessage(), e);
			authE.setReturnCode(ReturnCode.NOT_KNOW_ERROR);
			return authE;
		}
	}


	/**
	 * 将map生成principal
	 * @param map 认证返回的map
	 * @return Principal 认证信息
	 * @throws AuthException
	 */
	protected Principal createPrincipal(Map<String, String> map)
			throws AuthException {

		// The server reply must carry returncode and returnmsg; a non-success code becomes an
		// AuthException with that code and message, and only a success map is turned into a
		// Principal.
		String returnCode = map.get("returncode");
		String returnMsg = map.get("returnmsg");

		if (!ReturnCode.isSuccessCode(returnCode)) {
			AuthException e = new AuthException(returnMsg);
			e.setReturnCode(returnCode);
			throw e;
		}
		return Principal.fromMap(map);
	}

	public UassHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Replacing the HTTP client affects every later call, including verifyCredential, which reads
	 * the field directly.
	 */
	public void setHttpClient(UassHttpClient httpClient) {
		this.httpClient = httpClient;
	}
}
