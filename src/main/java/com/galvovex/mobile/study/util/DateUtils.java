/*
 * Formats the current time with a pattern the caller supplies; an invalid pattern throws
 * IllegalArgumentException, which is not caught here.
 */
package com.galvovex.mobile.study.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date工具类
 *
 */
public class DateUtils {

	/**
	 * 获取当前时间,按格式升成字符串
	 * @param formatStr
	 * 如:yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getFormatDate(String formatStr){
		SimpleDateFormat dataFormat=new SimpleDateFormat(formatStr); 
		return dataFormat.format(new Date());
	}
	
}
