/*
 * Holds the standard Base64 alphabet and padding character for this package.
 */
package com.galvovex.dps.utils.base64;

/**
 * @ClassName Shared
 */
class Shared {

	// 基准码表
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char pad = '=';
}
