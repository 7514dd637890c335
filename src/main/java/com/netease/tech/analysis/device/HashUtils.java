/*
 * Produces lowercase hexadecimal strings, mainly for MD5 digests of text.
 */
package com.netease.tech.analysis.device;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public class HashUtils {
	public static String toHex(byte[] result) {
		char hex[] = null;

		if (result != null) {
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

			int j = result.length;
			hex = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = result[i];
				// The byte is sign-extended to int, but masking with 0xf after the shift keeps
				// only the high nibble, so 0xAB gives "ab".
				hex[k++] = hexDigits[byte0 >>> 4 & 0xf];
				hex[k++] = hexDigits[byte0 & 0xf];
			}
		}

		return hex != null ? new String(hex) : null;
	}

	/**
	 * 计算一个字符串的md5散列串
	 * 
	 * @param src
	 **/
	public static String md5(String src) {
		String back = null;
		// Null or empty input, or a missing MD5 provider, returns null; the text is hashed in the
		// platform default charset.
		if (!TextUtils.isEmpty(src)) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(src.getBytes());
				byte result[] = md.digest();
				back = HashUtils.toHex(result);
			} catch (NoSuchAlgorithmException noSuchAlgorithmException) {
				noSuchAlgorithmException.printStackTrace();
			}
		}
		return back;
	}
}
