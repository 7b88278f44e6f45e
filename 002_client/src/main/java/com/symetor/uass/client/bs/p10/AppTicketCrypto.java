/*
 * Encrypts and decrypts app-ticket text in one of two modes, chosen by the static CRYPTO_TYPE. A
 * case-insensitive "uasscrypto" selects AES with the caller's key, returned as a hex string. Any
 * other value signs with the private key and reads back with the public key, both from the
 * configured JKS. In that mode the key argument is ignored. The static JKS settings must be filled
 * in before the first non-AES call.
 */
package com.symetor.uass.client.bs.p10;

import com.symetor.uass.client.utils.PKCipherService;
import com.symetor.uass.client.utils.PKFactory;
import com.symetor.uass.utils.crypto.AesCipherService;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * AppTicket 加解密
 * 
 * 
 *
 */
public class AppTicketCrypto {
	//加密方式: uasscrypto:uass加密算法
	//         其他: 表示使用非对称加密算法(jks中的密钥)
	public static String CRYPTO_TYPE = "";
	
	//jks文件路径
	public static String JKS_PATH = "";
	
	//jks密码
	public static String STORE_FILE_PASS = "";
	
	//公钥别名
	public static String PUBLIC_KEYALIAS = "";
	
	//私钥别名
	public static String PRIVATE_KEYALIAS = "";
	
	//私钥密码
	public static String PRIVATE_KEYALIAS_PASS = "";
	
	/**
	 * Loaded lazily on first use and cached for the life of the class. Later changes to JKS_PATH
	 * or the alias settings do not reload them.
	 */
	private static PublicKey publicKey = null;
	private static PrivateKey privateKey = null;
	
 	public static String encrypt(String plainText, String key) throws Exception {
 		if("uasscrypto".equalsIgnoreCase(CRYPTO_TYPE)) {
 			return AesCipherService.encryptAndParseHexStr(plainText, key);
 		}else {
 			if(privateKey == null) {
 				privateKey = PKFactory.getPrivateKey(JKS_PATH, STORE_FILE_PASS, PRIVATE_KEYALIAS, PRIVATE_KEYALIAS_PASS);
 			}
 			// Encrypting with the private key means any holder of the matching public key can read
 			// the ticket. The ticket is protected against forgery but is not kept secret.
 			return PKCipherService.privateKeyEncrypt2HexStr(plainText, privateKey);
 		}
 	}
 	
 	public static String decrypt(String cipherText, String key) throws Exception {
 		if("uasscrypto".equalsIgnoreCase(CRYPTO_TYPE)) {
 			return AesCipherService.decryptAndParseStr(cipherText, key);
 		}else {
 			if(publicKey == null) {
 				publicKey = PKFactory.getPublicKey(JKS_PATH, STORE_FILE_PASS, PUBLIC_KEYALIAS);
 			}
 			return PKCipherService.publicKeyDecrypt2Str(cipherText, publicKey);
 		}
 	}
}
