/*
 * Encrypts UTF-8 text with AesCipherService under the fixed KEY and returns Base64; decryptString
 * reverses this, and the scanner uses it on personal QR codes.
 */
package com.elmera.payment.android.common.util;

import com.elmera.payment.android.common.crypto.AesCipherService;

import org.apache.shiro.codec.Base64;

import java.nio.charset.Charset;

/**
 * 二维码内容的AES加解密（密钥为应用固定的128位密钥），密文以Base64文本表示
 */
public class AESEncryptor {

	private static final byte[] KEY = "fzf.elmera.qr.16".getBytes(Charset.forName("UTF-8"));
	private static final AesCipherService CIPHER = new AesCipherService();

	public static String encryptString(String text) {
		return CIPHER.encrypt(text.getBytes(Charset.forName("UTF-8")), KEY).toBase64();
	}

	public static String decryptString(String text) {
		// Input must be Base64 of a ciphertext made with the same key; otherwise decoding or
		// decryption fails.
		return new String(CIPHER.decrypt(Base64.decode(text), KEY).getBytes(), Charset.forName("UTF-8"));
	}
}
