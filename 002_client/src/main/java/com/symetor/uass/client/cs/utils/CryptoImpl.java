/*
 * Encrypts outgoing XML and decrypts incoming XML with the SecAPI package calls, keyed by the
 * application and server security nodes. This happens only when the crypto type is CSSP ("1",
 * compared ignoring case); any other type passes strings through unchanged. SecAPI failures are
 * logged and rethrown as AuthException with the original as cause.
 */
package com.symetor.uass.client.cs.utils;

import cn.ccb.secapi.SecAPI;
import cn.ccb.secapi.SecException;

import com.symetor.uass.client.cs.AuthException;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class CryptoImpl {
	
	private Logger log = Logger.getLogger(CryptoImpl.class);
	
	private String appSecurityNode;
	private String uassSecurityNode;
	private String cryptoType;
	
	public CryptoImpl(String appNode, String uassNode, String cryptoType){
		this.appSecurityNode = appNode;
		this.uassSecurityNode = uassNode;
		this.cryptoType = cryptoType;
	}
	/**
	 * A null cipherXml throws NullPointerException under CSSP; other crypto types return it
	 * unchanged, null included.
	 */
	public String pkgDecrypt(String cipherXml) throws AuthException{
		if(CryptoType.CSSP.equalsIgnoreCase(cryptoType)){
			try {
				// The cipher text is converted to bytes with the platform default charset, while
				// the decrypted bytes are read as UTF-8.
				byte[] b = SecAPI.pkgDecrypt(appSecurityNode, uassSecurityNode, cipherXml.getBytes());
				return new String(b, "UTF-8");
			} catch (SecException e) {
				log.error("报文解密异常:" + e.getMessage());
				throw new AuthException(e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				log.error("报文解密编码异常:" + e.getMessage());
				throw new AuthException(e.getMessage(), e);
			}
		}else{
			return cipherXml;
		}
	}
	
	public String pkgEncrypt(String plainXml) throws AuthException{
		if(CryptoType.CSSP.equalsIgnoreCase(cryptoType)){
			
			try {
				// Both directions use the platform default charset here; the catch-all turns any
				// other failure, such as a null plainXml, into AuthException.
				byte[] b = SecAPI.pkgEncrypt(appSecurityNode, uassSecurityNode, plainXml.getBytes());
				return new String(b);
			} catch (SecException e) {
				log.error("报文加密异常:" + e.getMessage());
				throw new AuthException(e.getMessage(), e);
			}catch(Exception e){
				throw new AuthException(e.getMessage(), e);
			}
		}else{
			return plainXml;
		}
	}
}
