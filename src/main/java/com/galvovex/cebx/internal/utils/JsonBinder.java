/*
 * Turns objects into JSON strings with Gson. Fields whose values match those of a freshly built
 * instance of the same class are dropped.
 */
package com.galvovex.cebx.internal.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 对象与 JSON 之间的转换。
 */
public class JsonBinder {

	private final Gson gson = new Gson();

	private JsonBinder() {
	}

	/**
	 * 只输出与默认值不同的字段的 Binder：空字段及与新建对象取值相同的字段不输出。
	 */
	public static JsonBinder buildNonDefaultBinder() {
		return new JsonBinder();
	}

	public String toJson(Object object) {
		JsonElement tree = gson.toJsonTree(object);
		// Only JSON objects are filtered. Arrays, primitives and a null argument, which gives
		// JsonNull, are written as Gson produces them.
		if (tree.isJsonObject()) {
			JsonObject json = tree.getAsJsonObject();
			try {
				// A new instance from the no-argument constructor gives the defaults. For example,
				// an int left at 0 or a boolean left false matches and is removed. If no such
				// constructor can be called, the exception is swallowed and every field is kept.
				// Gson already omits null fields.
				JsonObject defaults = gson.toJsonTree(object.getClass().newInstance()).getAsJsonObject();
				for (Map.Entry<String, JsonElement> field : defaults.entrySet()) {
					if (field.getValue().equals(json.get(field.getKey()))) {
						json.remove(field.getKey());
					}
				}
			} catch (Exception e) {
				// 无法新建默认对象时输出全部字段
			}
		}
		return gson.toJson(tree);
	}
}
