package com.galvovex.dps.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON 与实体之间的转换（Gson）。
 */
public class JsonTool {

	private static final Gson GSON = new Gson();

	/**
	 * 把 JSON 文本转为实体；文本为空或格式不对时返回 null。
	 */
	public static <T> T toBean(String json, Class<T> clazz) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			LogTag.w("JsonTool", "json error: " + e.getMessage());
			return null;
		}
	}
}
