/*
 * Encrypts UTF-8 text to an upper-case hex string and decrypts it back, with CryptoUtil doing the
 * hex step.
 */
package com.symetor.uass.utils.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES加解密, 密钥由调用方给出, 密文为十六进制串 */
public class AesCipherService {

	public static String encryptAndParseHexStr(String plainText, String key) throws Exception {
		return CryptoUtil.parseByte2HexStr(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8")));
	}

	public static String decryptAndParseStr(String hexText, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(CryptoUtil.parseHexStr2Byte(hexText)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// The AES key is the first 16 bytes of the SHA-256 digest of the UTF-8 key string. Any key
		// string therefore yields an AES-128 key, and equal strings give equal keys.
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(raw, 0, 16, "AES"));
		return c;
	}
}
