/*
 * Builds an AES-encrypted security key from an application code joined with a random string, and
 * turns any encryption failure into an AuthException.
 */
package com.symetor.uass.client.utils;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.utils.crypto.AesCipherService;
import com.symetor.uass.utils.crypto.RandomString;

import org.apache.log4j.Logger;

public class CryptoUtils {
	protected static Logger log = Logger.getLogger(CryptoUtils.class);

	public static String getSecurityKey(String appCode, String authKey) throws AuthException {
		// The random suffix makes each call's result differ, even for the same appCode and
		// authKey.
		String str = appCode + "|" + RandomString.get();
		try {
			return AesCipherService.encryptAndParseHexStr(str, authKey);
		} catch (Exception e) {
			log.error("AuthKey加密异常:" + e.getMessage(), e);
			throw new AuthException(e.getMessage());
		}
	}
}
