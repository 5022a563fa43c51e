/*
 * Holds shared string tokens for flags, separators and language codes, a list of day offsets, and
 * integer codes that tag plugin types.
 */
package com.galvovex.cebx.internal.utils;

/**
 * 开发常量
 */

public class Constants {

	/**
	 * The private constructor keeps the class from being instantiated, so all members are used
	 * statically.
	 */
	private Constants() {
		// Hidden constructor
	}

	public static final int FRAMESEQ = 6;
	
	/**
	 * These flags are strings, not booleans, so compare them with equals against OFF or ON.
	 */
	public static final String OFF = "0";

	public static final String ON = "1";
	
	/** boolean FALSE */
	public static final String BOOLEAN_FALSE = "false";
	
	/** boolean TRUE */
	public static final String BOOLEAN_TRUE = "true";

	public static final String PARALLEL = "-";
	
	/**
	 * SEPECIAL_SEPERATOR contains INCLINED twice, so a search for INCLINED also matches inside it.
	 */
	public static final String SEPECIAL_SEPERATOR = "//";
	
	public static final String INCLINED = "/";
	
	public static final String SPACE = " ";
	
	/**
	 * ANY is the string "-1", not the int -1.
	 */
	public static final String ANY = "-1";
	
	public static final String BLANK = "";

	/** 半角分号 */
	public static final String SEMICOLON = ";";

	/** 半角冒号 */
	public static final String COLON = ":";

	/** 半角左括号 */
	public static final String LEFT_BRACKET = "[";

	/** 半角右括号 */
	public static final String RIGHT_BRACKET = "]";
	
	/** 中文 */
	public static final String LANG_CHINA = "1";
	/** 英语 */
	public static final String LANG_US = "2";
	/** 日语 */
	public static final String LANG_JP = "3";
	
	/** 向前推算的天数 **/
	public static final int[] previousDayArr =  {-7,-30,-60,-120,-240,-365,-366};
	
	/** 插件声明成员变量 **/
	public static final int PLUGIN_PANOR = 1;
	/**
	 * The plugin codes in this list are distinct ints from 1 to 25, with 6 unused; PICTURE (15)
	 * shares the same number space.
	 */
	public static final int PLUGIN_VIDEO = 2;
	public static final int PLUGIN_AUDIO = 3;
	public static final int PLUGIN_PANIM = 4;
	public static final int PLUGIN_SLIDE = 5;
	public static final int PLUGIN_IMCMP = 7;
	public static final int PLUGIN_LABEL = 8;
	public static final int PLUGIN_HYLNK = 9;
	public static final int PLUGIN_POPUP = 10;
	public static final int PLUGIN_STATS = 11;
	public static final int PLUGIN_MAGICPIC = 12;
	public static final int PLUGIN_PUZZLE = 13;
	public static final int PLUGIN_VOTING = 14;
	public static final int PICTURE = 15;
	public static final int PLUGIN_MAP = 16;
	public static final int PLUGIN_CLICKPALY = 17;
	public static final int PLUGIN_QUIZ = 18;
	public static final int PLUGIN_RECORDER = 19;
	public static final int PLUGIN_TEXTFRAME = 20;
	public static final int PLUGIN_PPT = 21;
    public static final int PLUGIN_SLIDELINE = 22;
    public static final int PLUGIN_ELF = 23;
    public static final int PLUGIN_REPEATER = 24;
    public static final int PLUGIN_OBJ3D = 25;
}
