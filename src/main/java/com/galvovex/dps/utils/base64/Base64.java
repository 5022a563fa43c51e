/*
 * Converts UTF-8 text to Base64 and back through Base64Transform; a null input gives null.
 */
package com.galvovex.dps.utils.base64;

import java.nio.charset.Charset;

/**
 * 文本（UTF-8）的 Base64 编码与解码。
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		byte[] data = text.getBytes(UTF8);
		return Base64Transform.encodeBytes(data, 0, data.length);
	}

	public static String decode(String text) {
		if (text == null) {
			return null;
		}
		// Bytes that are not valid UTF-8 are replaced during decoding rather than rejected.
		return new String(Base64Transform.decodeBytes(text), UTF8);
	}
}
