/*
 * Reads a local directory for the student centre, with two static helpers that list sorted entry
 * names and read a file as UTF-8 text.
 */
package com.galvovex.cebx.internal.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 学生中心本地目录的读取：列出目录中的条目，读取条目的内容文件。
 */
public class StudentCenterUtils {

	/**
	 * 返回目录下各文件（夹）的名称，按名称排序；目录不存在时为空列表。
	 */
	public static List<String> getFileName(String path) {
		List<String> names = new ArrayList<String>();
		// File.list returns null when the path is not a directory or cannot be read, and that case
		// yields the empty list.
		String[] list = new File(path).list();
		if (list != null) {
			// The sort uses plain string order, so for example "10" comes before "9".
			Arrays.sort(list);
			names.addAll(Arrays.asList(list));
		}
		return names;
	}

	/**
	 * 以 UTF-8 读取文件内容；读取失败时为 null。
	 */
	public static String readContent(String path) {
		byte[] bytes = FileUtils.ReadFileByBytes(path);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
