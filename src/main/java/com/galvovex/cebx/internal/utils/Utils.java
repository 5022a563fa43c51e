/*
 * Stateless string helpers for quoting text in SQL, choosing alternating row classes, converting
 * line breaks to HTML, blank checks, regex format checks, parsing comma-separated integers and
 * cutting text to 2000 characters.
 */
package com.galvovex.cebx.internal.utils;

public class Utils
{
	/**
	 * 转义单引号，用于拼接sql
	 */
	public static String sqlEncoding(String s)
	{
		if(s == null) return "";
		// Each single quote is doubled, e.g. "O'Neil" becomes "O''Neil".
		return s.replaceAll("'", "''");
	}
	
	/**
	 * 得到odd even
	 */
	public static String getCssOfRow(int i){
		// Odd positive i gives row-1 and even i gives row-2; a negative odd i has remainder -1 and
		// so also gets row-2.
		return i%2==1?"class='row-1'":"class='row-2'";
	}
	
	/**
	 * 检测string是否为null或者空字符串
	 */
	public static boolean isNullOrBlank(String s){
		// trim makes whitespace-only text count as blank.
		return (s == null || "".equals(s.trim()));
	}
	
	
	/**
	 * 检测array是不是为null 或者为空数组
	 */
	public static boolean isNullOrBlank(String[] s){
		return (s == null || s.length == 0);
	}
	
	/**
	 * 检测邮箱规范性
	 */
	public static boolean mailCheck(String s){
		String check = "^([a-z0-9A-Z]+[-|._]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?.)+[a-zA-Z]{2,}$";
		java.util.regex.Pattern regex = java.util.regex.Pattern.compile(check);
		java.util.regex.Matcher matcher = regex.matcher(s.trim());
		return matcher.matches();
	}
	
	/**
	 * 检测id的规范性
	 */
	public static boolean checkId(String s){
		String regex = "[a-zA-Z]+[_a-z0-9A-Z]*";
		return s.matches(regex);
	}

	/**
	 * 是否是整数
	 */
	public static boolean isNumeric(String s){
        if (s != null && !s.equals("")) {
            // Only digits are accepted, with no sign or decimal point: "42" is true, while "-42"
            // and "4.2" are false.
            return s.matches("[\\d]+");
        }
        return false;
    }
	
		
	/**
	 * String 逗号分割 转 int 字符串
	 */
	public static int[] converTointArray(String s){
		// "1,2,3" gives {1, 2, 3}; split drops trailing empty items, while an empty item in the
		// middle throws NumberFormatException.
		String[] arr = s.split("\\,");
		int[] intArr = new int[arr.length];
		for(int i =0; i < intArr.length; i++){
			Integer it = new Integer(arr[i]);
			intArr[i] = it;
		}
		return intArr;
	}
	
	/**
	 * 将一般换行符转换成HTML的换行符
	 */
	public static String convertToHtmlEnter(String str){
		if(str == null) return "";
		return str.replaceAll("\n", "<br>");
	}
	
	/**
	 * 对超出数据库定义的字段长度进行截取
	 */
	public static String stringLengthIntercept(String s){
		if(s == null) return "";
		// Keeps the first 2000 characters; a string of exactly 2000 also goes through substring
		// and keeps the same content.
		if(s.length()>=2000) return s.substring(0, 2000);
		return s;
	}
	
	
}
