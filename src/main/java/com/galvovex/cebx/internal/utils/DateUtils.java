package com.galvovex.cebx.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日期处理类。
 */
public class DateUtils {
	private DateUtils() {
	};

	/** 日期格式化：yyyy/MM/dd HH:mm:ss */
	public static final String DATE_FMT_YYYYMMDDHHMISS = "yyyy/MM/dd HH:mm:ss";

	/** 日期格式化：yyyyMMddHHmmss */
	public static final String DATE_FMT_YYYYMMDDHHMISS_WITHOUT_SEP = "yyyyMMddHHmmss";

	/** 日期格式化：yyyy/MM/dd */
	public static final String DATE_FMT_YYYYMMDD_WITH_SLASH = "yyyy/MM/dd";

	/** 日期格式化：yyyyMMdd */
	public static final String DATE_FMT_YYYYMMDD = "yyyyMMdd";

	/** 日期格式化：yyMMdd */
	public static final String DATE_FMT_YYMMDD = "yyMMdd";

	/** 日期格式化：MMdd */
	public static final String DATE_FMT_MMDD = "MMdd";

	/** 日期格式化：yy/MM/dd */
	public static final String DATE_FMT_YYMMDD_WITH_SLASH = "yy/MM/dd";

	/** 日期格式化：MM/dd */
	public static final String DATE_FMT_MMDD_WITH_SLASH = "MM/dd";

	/** 日期格式化：yy */
	public static final String DATE_FMT_YY = "yy";

	/** 日期格式化：MM */
	public static final String DATE_FMT_MM = "MM";

	/** 日期格式化：dd */
	public static final String DATE_FMT_DD = "dd";

	/** 时区：GMT */
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/**
	 * Date转String。
	 * 
	 * @param date
	 *            日期
	 * @param fmt
	 *            格式
	 * @return 日期字符串
	 */
	public static String convertDateToString(final Date date, final String fmt) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. A null
		// date gives "" rather than throwing. This overload formats in the default time zone.
		return date == null ? "" : new SimpleDateFormat(fmt).format(date);
	}

	/**
	 * Date转String。
	 * 
	 * @param date
	 *            日期
	 * @param fmt
	 *            格式
	 * @param timeZone
	 *            时区
	 * @return 日期字符串
	 */
	public static String convertDateToString(final Date date, final String fmt,
			final TimeZone timeZone) {

		if (date == null) {
			return "";
		} else {
			SimpleDateFormat sf = new SimpleDateFormat(fmt);
			// The zone affects only this formatter instance. The same Date in GMT and in a zone
			// eight hours ahead prints hours eight apart.
			sf.setTimeZone(timeZone);

			return sf.format(date);
		}
	}

	/**
	 * 将当前系统时间转为字符串。
	 * 
	 * <pre>
	 * 格式为<code>DATE_FMT_YYYYMMDDHHMISS</code>。
	 * </pre>
	 * 
	 * @return 日期字符串
	 */
	public static String convertNowToString() {
		return convertDateToString(new Date(), DATE_FMT_YYYYMMDDHHMISS);
	}

	
	/**
	 * 将日期转为通用显示用日期字符串。
	 * 
	 * <pre>
	 * 格式为<code>DATE_FMT_YYYYMMDDHHMISS</code>。
	 * </pre>
	 * 
	 * @return 日期字符串
	 */
	public static String convertToCommonFormat(Date date) {
		return convertDateToString(date, DATE_FMT_YYYYMMDDHHMISS);
	}
	
	/**
	 * 加天。
	 * 
	 * @param date
	 *            日期
	 * @param days
	 *            天
	 * @return 加上指定天后的日期
	 */
	public static Date plusDays(Date date, int days) {
		// This uses the default time zone. Adding days rolls over months and years; for example,
		// Jan 30 plus 3 days is Feb 2. Negative days subtract. The date must not be null, since
		// setTime reads it.
		GregorianCalendar gcal = new GregorianCalendar();

		gcal.setTime(date);
		gcal.add(Calendar.DATE, days);

		return gcal.getTime();
	}
}
