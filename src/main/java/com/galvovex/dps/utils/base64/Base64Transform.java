/*
 * Converts between bytes and Base64 text using the 64-character table and pad character held in
 * Shared.
 */
package com.galvovex.dps.utils.base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 与字节之间的转换，码表见 {@link Shared}。
 */
public class Base64Transform {

	/** 把 data[off, off+len) 编成 Base64 文本（带 '=' 补位，不换行）。 */
	public static String encodeBytes(byte[] data, int off, int len) {
		// Each 3-byte group becomes 4 characters; for example, len 4 gives a capacity of (4+2)/3*4
		// = 8.
		StringBuilder sb = new StringBuilder((len + 2) / 3 * 4);
		for (int i = off; i < off + len; i += 3) {
			int b0 = data[i] & 0xff;
			// A byte past the end is marked -1 so the group ends in pads: one leftover byte gives
			// two characters then two pads, and two leftover bytes give one pad.
			int b1 = i + 1 < off + len ? data[i + 1] & 0xff : -1;
			int b2 = i + 2 < off + len ? data[i + 2] & 0xff : -1;
			sb.append(Shared.chars.charAt(b0 >> 2));
			sb.append(Shared.chars.charAt(((b0 & 0x03) << 4) | (b1 < 0 ? 0 : b1 >> 4)));
			sb.append(b1 < 0 ? Shared.pad : Shared.chars.charAt(((b1 & 0x0f) << 2) | (b2 < 0 ? 0 : b2 >> 6)));
			sb.append(b2 < 0 ? Shared.pad : Shared.chars.charAt(b2 & 0x3f));
		}
		return sb.toString();
	}

	/** 把 Base64 文本解成字节；不在码表中的字符（如换行）被跳过。 */
	public static byte[] decodeBytes(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Decoding stops at the first pad character.
			if (c == Shared.pad) {
				break;
			}
			int v = Shared.chars.indexOf(c);
			if (v < 0) {
				continue;
			}
			// Each character adds six bits, and a byte is emitted once 8 bits are buffered; the
			// unused low bits stay in buffer for the next character.
			buffer = (buffer << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}

	/** 把 Base64 文本解成字节，每个字节作为一个字符（ISO-8859-1）返回。 */
	public static String decode(String text) {
		byte[] data = decodeBytes(text);
		char[] chars = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			// Masking maps each byte to 0..255, so a negative byte becomes a char such as 0xFF
			// instead of a sign-extended value.
			chars[i] = (char) (data[i] & 0xff);
		}
		return new String(chars);
	}
}
