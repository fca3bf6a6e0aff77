/*
 * Encrypts and decrypts text with AES, keyed by the MD5 digest of the given key string; encode
 * turns UTF-8 text into unwrapped Base64 ciphertext and decode reverses it, and both turn null
 * input or any failure into an empty string.
 */
package com.jalderen.app.common;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具：AES（密钥取 key 的 MD5），密文为 Base64 文本
 */
public class CyptoUtils {

	private static byte[] doFinal(int mode, String key, byte[] data) throws Exception {
		// MD5 always yields 16 bytes, a valid AES-128 key length, so a key string of any length
		// gives a usable key.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * 加密，失败返回""
	 */
	public static String encode(String key, String data) {
		if (key == null || data == null)
			return "";
		try {
			return Base64.encodeToString(doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解密，null或非法密文返回""
	 */
	public static String decode(String key, String data) {
		if (key == null || data == null)
			return "";
		try {
			// Bad Base64, a wrong key and bad padding all land in the catch, so a caller can't
			// tell a failure from an empty plaintext.
			return new String(doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
