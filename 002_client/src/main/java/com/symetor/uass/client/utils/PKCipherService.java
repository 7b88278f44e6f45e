/*
 * Converts strings to and from hex-encoded RSA ciphertext. A private key encrypts and the matching
 * public key decrypts, so the two methods form a round trip.
 */
package com.symetor.uass.client.utils;

import com.symetor.uass.utils.crypto.CryptoUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class PKCipherService {

	public static String publicKeyDecrypt2Str(String cipherText, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// The input must be the hex text that privateKeyEncrypt2HexStr produces.
		byte[] bts = cipher.doFinal(CryptoUtil.parseHexStr2Byte(cipherText));
		return new String(bts);
	}

	public static String privateKeyEncrypt2HexStr(String str, PrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		// Both ends use the platform default charset, so they must share it for non-ASCII text to
		// come back intact.
		byte[] bts = cipher.doFinal(str.getBytes());
		return CryptoUtil.parseByte2HexStr(bts);
	}
}
