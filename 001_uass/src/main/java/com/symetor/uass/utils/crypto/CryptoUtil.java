/*
 * Converts between byte arrays and hex text at two digits per byte.
 */
package com.symetor.uass.utils.crypto;

public class CryptoUtil {

	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buf) {
			// Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as FF.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] parseHexStr2Byte(String hexStr) {
		// Odd length is refused up front. A pair that is not hex fails inside Integer.parseInt
		// with NumberFormatException, which is also an IllegalArgumentException.
		if (hexStr == null || hexStr.length() % 2 != 0) {
			throw new IllegalArgumentException("不是十六进制串");
		}
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
