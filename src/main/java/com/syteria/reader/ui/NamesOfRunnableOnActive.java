/*
 * Two string constants, each equal to its field name in lower case.
 */
package com.syteria.reader.ui;

/**
 * 页面被激活后要执行的操作标识。
 */
public class NamesOfRunnableOnActive
{
	public static final String RELOAD_DATA_FROM_CACHE = "reload_data_from_cache";
	public static final String REDISPLAY_LIST = "redisplay_list";
}
