/*
 * String checks used before parsing or displaying values.
 */
package com.galvovex.dps.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具。
 */
public class StringUtil {

	/**
	 * Compiled once. Since matches() needs the whole string to be ASCII digits, "" and "-1" both
	 * fail.
	 */
	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

	/**
	 * null、空串、仅空白或 "null" 都视为空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 是否全部由数字组成。
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
