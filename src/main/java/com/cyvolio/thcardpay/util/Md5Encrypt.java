/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex characters, and rethrows any
 * failure as IllegalStateException.
 */
package com.cyvolio.thcardpay.util;

import java.security.MessageDigest;

public class Md5Encrypt {
	/**
	 * 文本UTF-8字节的MD5，小写十六进制。
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// OR with 0x100 forces three hex digits, so substring(1) keeps the leading zero:
				// byte 0x0a gives "10a", then "0a".
				hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException("MD5签名异常：" + e.getMessage(), e);
		}
	}
}
