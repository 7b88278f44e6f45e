package cn.ccb.secapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the security device API: package encryption between an app node and the
 * authentication node. Not the device's algorithm: bytes are XORed with a SHA-256 stream keyed
 * by the two node names and carried as hex text, so either side can reverse what the other wrote.
 */
public class SecAPI {

	public static byte[] pkgEncrypt(String appNode, String uassNode, byte[] plain) throws SecException {
		byte[] b = xor(appNode, uassNode, plain);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02x", x & 0xff));
		}
		return hex.toString().getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] pkgDecrypt(String appNode, String uassNode, byte[] cipher) throws SecException {
		String hex = new String(cipher, StandardCharsets.US_ASCII).trim();
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			throw new SecException("not a package of this node pair");
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return xor(appNode, uassNode, b);
	}

	private static byte[] xor(String appNode, String uassNode, byte[] in) throws SecException {
		if (appNode == null || uassNode == null) {
			throw new SecException("security node not set");
		}
		try {
			byte[] out = new byte[in.length];
			byte[] block = new byte[0];
			for (int i = 0; i < in.length; i++) {
				if (i % 32 == 0) {
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					md.update((appNode + "|" + uassNode + "|" + i / 32).getBytes(StandardCharsets.UTF_8));
					block = md.digest();
				}
				out[i] = (byte) (in[i] ^ block[i % 32]);
			}
			return out;
		} catch (Exception e) {
			throw new SecException(e.getMessage());
		}
	}
}
