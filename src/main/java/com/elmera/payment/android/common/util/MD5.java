/*
 * Hex MD5 of UTF-8 text, plus a salted two-round digest built on it.
 */
package com.elmera.payment.android.common.util;

import java.security.MessageDigest;

/**
 * MD5 摘要（32位小写十六进制）
 */
public class MD5 {

	public static String get32MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 so %02x prints two digits; for
				// example, byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest or encoding lookup are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 加盐两次摘要：md5(md5(str) + salt)
	 */
	public static String get32MD5Twince(String str, String salt) {
		return get32MD5(get32MD5(str) + salt);
	}
}
