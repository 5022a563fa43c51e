package com.galvovex.dps.utils;

/**
 * 打开 AR 界面时交给它的数据。
 */
public class ARUtil {

	/** 用户名 */
	public static String NAME;
	/** "model" 或 "book" */
	public static String MODEL;
	/** 头像地址 */
	public static String FACE;
	/** AR 书的路径 */
	public static String BOOK_PATH;
}
