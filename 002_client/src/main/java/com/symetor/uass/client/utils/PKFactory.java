/*
 * Loads RSA keys from a JKS key store, read from a file path or, when no path is given, from the
 * classpath. A private key comes from the key entry under an alias, which has its own password. A
 * public key comes from the certificate stored under the alias. Each call opens, loads and closes
 * the store.
 */
package com.symetor.uass.client.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import org.apache.commons.lang.StringUtils;

public class PKFactory {

	public static PrivateKey getPrivateKey(String jksPath, String storeFilePass, String keyAlias, String keyAliasPass) throws Exception {
		InputStream is = null;
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			is = getJksInputStream(jksPath);
			// If the classpath resource is missing, is stays null, and load with a null stream
			// gives an empty store.
			ks.load(is, storeFilePass.toCharArray());
			// getKey returns null for an unknown alias, and the cast fails if the entry is not a
			// private key.
			return (PrivateKey) ks.getKey(keyAlias, keyAliasPass.toCharArray());
		} finally {
			if (is != null)
				is.close();
		}
	}

	public static PublicKey getPublicKey(String jksPath, String storeFilePass, String keyAlias) throws Exception {
		InputStream is = null;
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			is = getJksInputStream(jksPath);
			ks.load(is, storeFilePass.toCharArray());
			// getCertificate returns null when the alias holds no certificate.
			Certificate cert = ks.getCertificate(keyAlias);
			return cert.getPublicKey();
		} finally {
			if (is != null)
				is.close();
		}
	}

	// Without a path, the key store is read from the classpath resource "uass-pk.jks".
	private static InputStream getJksInputStream(String jksPath) throws FileNotFoundException {
		if (StringUtils.isEmpty(jksPath)) {
			return Thread.currentThread().getContextClassLoader().getResourceAsStream("uass-pk.jks");
		}
		return new FileInputStream(jksPath);
	}
}
