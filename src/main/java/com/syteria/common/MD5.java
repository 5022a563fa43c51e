package com.syteria.common;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public final class MD5 {
	private MD5() {
	}

	/** The 32-character hex MD5 of the string's UTF-8 bytes. */
	public static String MD5_32(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMD5(String text) {
		return MD5_32(text);
	}
}
