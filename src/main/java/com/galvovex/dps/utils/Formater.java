package com.galvovex.dps.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 地址、价格和时间的格式化。
 */
public class Formater {

	/**
	 * 由主机（可带端口，可带 http:// 或 https://）与路径拼成完整的 URL，二者之间只有一个 "/"。
	 */
	public static String formatUrl(String host, String path) {
		String h = host == null ? "" : host.trim();
		if (!h.startsWith("http://") && !h.startsWith("https://")) {
			h = "http://" + h;
		}
		while (h.endsWith("/")) {
			h = h.substring(0, h.length() - 1);
		}
		String p = path == null ? "" : path.trim();
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return h + "/" + p;
	}

	/**
	 * 去掉协议、端口和路径，只留主机名，供 socket 连接用。
	 */
	public static String formatIPNoPort(String host) {
		String h = host == null ? "" : host.trim();
		int i = h.indexOf("://");
		if (i >= 0) {
			h = h.substring(i + 3);
		}
		i = h.indexOf('/');
		if (i >= 0) {
			h = h.substring(0, i);
		}
		i = h.indexOf(':');
		if (i >= 0) {
			h = h.substring(0, i);
		}
		return h;
	}

	/**
	 * 价格保留两位小数；不是数字时原样返回，空时为 "0.00"。
	 */
	public static String formatPrice(String price) {
		if (StringUtil.isEmpty(price)) {
			return "0.00";
		}
		try {
			return formatPrice(Double.parseDouble(price.trim()));
		} catch (NumberFormatException e) {
			return price;
		}
	}

	public static String formatPrice(double price) {
		return new DecimalFormat("0.00").format(price);
	}

	/**
	 * 服务器的资源类型转为商品书籍类型，与详情页的相关资源一样：5 图书、6 多媒体为 1，7 试卷为 4，8 纸书为 7，其他为 0。
	 */
	public static int covertResType(String resType) {
		if (resType == null || !StringUtil.isNumeric(resType.trim())) {
			return 0;
		}
		switch (Integer.parseInt(resType.trim())) {
		case 5:
		case 6:
			return 1;
		case 7:
			return 4;
		case 8:
			return 7;
		default:
			return 0;
		}
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** yyyy-MM-dd，参数为毫秒。 */
	public static String getDayTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 参数为毫秒数的文本时格式化为 yyyy-MM-dd，否则原样返回。 */
	public static String getDayTime(String time) {
		if (time != null && StringUtil.isNumeric(time.trim())) {
			return getDayTime(Long.parseLong(time.trim()));
		}
		return time == null ? "" : time;
	}

	/** yyyy.MM.dd，参数为毫秒。 */
	public static String getTimeFormat(long time) {
		return format("yyyy.MM.dd", time);
	}

	/** yyyy-MM-dd HH:mm，参数为毫秒。 */
	public static String getTimeFormat1(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** yyyy年MM月dd日，参数为毫秒。 */
	public static String getDateFormat(long time) {
		return format("yyyy年MM月dd日", time);
	}

	/** 当前时间，可用作文件名。 */
	public static String formatNowTime() {
		return format("yyyyMMddHHmmss", System.currentTimeMillis());
	}
}
