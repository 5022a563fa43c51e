/*
 * Converts Object values, expected to be Strings, lists or maps, into typed results. Most methods
 * return a default (0, null, an empty collection or the given defaultValue) for null and otherwise
 * cast and parse, so a non-String or malformed text throws ClassCastException or
 * NumberFormatException. The Box conversions scale by the factor p and truncate to int.
 */
package com.galvovex.cebx.internal.utils;

import android.graphics.Color;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebxkit.CxRect;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TypeConverter {

	private TypeConverter() {
		super();
	}

	public static int parseInt(Object obj) {
		// Only null maps to 0; an empty string still reaches Integer.parseInt and throws
		// NumberFormatException.
		return isNull(obj) ? 0 : Integer.parseInt((String) obj);
	}

	public static int parseInt(Object obj, int defaultValue) {
		return !isNull(obj) ? Integer.parseInt((String) obj) : defaultValue;
	}

	public static float parseFloat(Object obj) {
		return isNull(obj) ? 0f : Float.parseFloat((String) obj);
	}

	public static float parseFloat(Object obj, float defaultValue) {
		return !isNull(obj) ? Float.parseFloat((String) obj) : defaultValue;
	}

	public static String parseString(Object obj) {
		return isNull(obj) ? null : (String) obj;
	}

	public static String parseString(Object obj, String defaultValue) {
		return !isNull(obj) ? (String) obj : defaultValue;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Map<String, Object>> parseArrayList(Object obj) {
		// Null yields a new empty list; otherwise the cast does not check element types, so a
		// mismatch only surfaces when elements are read.
		return isNull(obj) ? new ArrayList<Map<String, Object>>(
				0) : (ArrayList<Map<String, Object>>) obj;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseMap(Object obj) {
		return isNull(obj) ? new HashMap<String, Object>(0)
				: (Map<String, Object>) obj;
	}

	public static boolean parseBoolean(Object obj) {
		// Unlike the other overload this uses toString, so any object type is accepted, but obj
		// must not be null; any text other than "true", ignoring case, gives false.
		return Boolean.parseBoolean(obj.toString());
	}

	public static boolean parseBoolean(Object obj, boolean defaultValue) {
		return !isNull(obj) ? Boolean.parseBoolean((String) obj) : defaultValue;
	}

	public static Box parseBox(Object obj, float p) {
		Box result = null;
		if (obj != null) {
			// Expects "left,top,width,height"; e.g. "10,20,30,40" with p 1.5 gives Box(15, 30, 45,
			// 60), and a scaled 0.5 truncates to 0.
			String[] strs = ((String) obj).split(",");
			float left = Float.parseFloat(strs[0]) * p;
			float top = Float.parseFloat(strs[1]) * p;
			float width = Float.parseFloat(strs[2]) * p;
			float height = Float.parseFloat(strs[3]) * p;
			result = new Box((int) left, (int) top, (int) width, (int) height);
		}
		return result;
	}
	
	public static Box parseBoxFromCxRect(CxRect rect, float p) {
		Box result = null;
		if (rect != null) {
			float left = rect.left * p;
			float top = rect.top * p;
			// Width and height come from the corners, e.g. left 10, right 30, top 5, bottom 15
			// with p 2 gives Box(20, 10, 40, 20).
			float width = (rect.right - rect.left) * p;
			float height = (rect.bottom - rect.top) * p;
			result = new Box((int) left, (int) top, (int) width, (int) height);
		}
		return result;
	}

	public static String parseFilePath(Object obj, String journalDataPath) {
		// Joins with the platform separator, e.g. "a.png" under "/data/j" becomes "/data/j/a.png".
		return isNull(obj) ? null : journalDataPath + File.separator
				+ parseString(obj);
	}

	private static boolean isNull(Object obj) {
		return obj == null;
	}

	private static boolean isNotNull(Object obj) {
		return obj != null;
	}

	public static double parseDouble(Object obj) {
		return isNull(obj) ? 0 : Double.parseDouble(parseString(obj));
	}

	public static double parseDouble(Object obj, double defaultValue) {
		return !isNull(obj) ? Double.parseDouble(parseString(obj))
				: defaultValue;
	}

	public static float[] parseFloatArray(Object obj,
			float[] defaultValue) {
		float[] result = null;
		if (!isNull(obj)) {
			String value = parseString(obj);
			// Tokens must be separated by exactly one space, e.g. "1 2.5 3" gives {1.0, 2.5, 3.0};
			// for null the defaultValue array itself is returned.
			String[] strs = value.split(" ");
			result = new float[strs.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = Float.parseFloat(strs[i]);
			}
		} else {
			result = defaultValue;
		}

		return result;
	}

	public static int parseRGBColor(Object object, int defaultValue) {
		int result = defaultValue;
		if (isNotNull(object)) {
			String value = parseString(object);
			// Expects three space-separated integers between brackets, e.g. "[255 0 128]" gives
			// Color.rgb(255, 0, 128); text outside the brackets is ignored.
			int startIndex = value.indexOf("[");
			int endIndex = value.indexOf("]");
			String subString = value.substring(startIndex + 1, endIndex);
			String[] values = subString.split(" ");
			int r = Integer.parseInt(values[0]);
			int g = Integer.parseInt(values[1]);
			int b = Integer.parseInt(values[2]);
			result = Color.rgb(r, g, b);
		}
		return result;

	}

	public static Date parseDate(Object object, String template) {
		Date date = null;
		if (isNotNull(object)) {
			// A new formatter is built per call from template; a parse failure is rethrown wrapped
			// in an unchecked RuntimeException, while null input gives null.
			SimpleDateFormat format = new SimpleDateFormat(template);
			try {
				date = format.parse((String)object);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
		return date;
	}

	public static int[] parseIntArray(String value) {
		// No null handling: value must be non-null, and "3,4,5" gives {3, 4, 5}.
		String[] arrays =  value.split(",");
		int[] des = new int[arrays.length];
		for(int i=0;i<arrays.length;i++){
			des[i] = Integer.parseInt(arrays[i]);
		}
		return des;
	}

	
}
