package com.symetor.uass.client.cs;

import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.Principal;

/**
 * 
 * @description:  统一认证服务客户端接口
 */

public interface UassClient {
	
	/**
	 * 登录认证
	 * @param credential 认证登录凭证
	 * @return
	 * @throws AuthException
	 */
	Principal login(Credential credential) throws AuthException;

	/**
	 * 用户注销
	 * @param ticket  用户令牌
	 * @param clientip 用户IP
	 * @throws AuthException
	 */
	void logout(String ticket, String clientip) throws AuthException ;
	
	/**
	 * 根据票据校验
	 * @param ticket
	 * @param clientip 客户端IP
	 * @return
	 * @throws AuthException
	 */
	Principal verifyTicket(String ticket, String clientip) throws AuthException;
		
	/**
	 * 直接验证用户凭证
	 * @param credential
	 * @return
	 * @throws AuthException
	 */
	Principal verifyCredential(Credential credential) throws AuthException;
	
	/**
	 * 获取手机端密码
	 * @param credential
	 * @throws AuthException
	 */
	void getMobilePassword(Credential credential) throws AuthException;
	
	/**
	 * 为一个注册到本系统的app，申请ticket
	 * @param ticket
	 * @param clientip
	 * @return
	 * @throws AuthException
	 */
	String getServiceTicket(String ticket, String clientip) throws AuthException;
	
	/**
	 * st票据校验
	 * @param serviceTicket
	 * @param clientip
	 * @return
	 * @throws AuthException
	 */
	Principal verifyServiceTicket(String serviceTicket,String clientip)throws AuthException;
}
