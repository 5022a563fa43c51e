package com.galvovex.cebx.internal.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 对象与 JSON 之间的转换。
 */
public class JsonBinder {

	private final Gson gson;

	private JsonBinder(Gson gson) {
		this.gson = gson;
	}

	/**
	 * 只输出非空字段的 Binder。
	 */
	public static JsonBinder buildNonDefaultBinder() {
		return new JsonBinder(new GsonBuilder().create());
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}
}
