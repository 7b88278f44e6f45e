package com.symetor.uass.client.utils;

import com.symetor.uass.utils.crypto.CryptoUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class PKCipherService {

	/**
	 * Reverses privateKeyEncrypt2HexStr: input is hex text, output is decoded with the platform
	 * default charset.
	 */
	public static String publicKeyDecrypt2Str(String cipheText, PublicKey publicKey) throws Exception {
		Cipher localCipher = Cipher.getInstance("RSA");
		// 2 = Cipher.DECRYPT_MODE
		localCipher.init(2, publicKey);
		byte[] bts = localCipher.doFinal(CryptoUtil.parseHexStr2Byte(cipheText));
		return new String(bts);
	}

	/**
	 * Bytes come from the platform default charset, so both ends must share it. The result is hex
	 * text.
	 */
	public static String privateKeyEncrypt2HexStr(String str, PrivateKey privateKey) throws Exception {
		Cipher localCipher = Cipher.getInstance("RSA");
		// 1 = Cipher.ENCRYPT_MODE
		localCipher.init(1, privateKey);
		byte[] bts = localCipher.doFinal(str.getBytes());
		return CryptoUtil.parseByte2HexStr(bts);
	}
}
