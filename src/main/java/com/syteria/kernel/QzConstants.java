/*
 * Integer codes shared across the kernel for measure units, charsets, MIME types and page object
 * kinds. Values repeat across groups, so a code only has meaning within its group.
 */
package com.syteria.kernel;

/**
 * 描述常量
 */
public class QzConstants {


	/**
	 * This value lies far outside the page-object range, so it cannot collide with those codes.
	 */
	public final static int MEDIA_TYPE_QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN = 100000001;
	
	/**
	 * Units run from 0 to 5, with 5 as the custom unit.
	 */
	public final static int DK_MEASURE_PIXEL = 0;
	public final static int DK_MEASURE_POINT = 1;
	public final static int DK_MEASURE_CM = 2;
	public final static int DK_MEASURE_MM = 3;
	public final static int DK_MEASURE_INCH = 4;
	public final static int DK_MEASURE_CUSTOM = 5;

	/**
	 * Charset codes are not contiguous, so compare them by constant, not by range.
	 */
	public final static int DK_CHARSET_ANSI = 0;
	public final static int DK_CHARSET_JOHAB = 130;
	public final static int DK_CHARSET_GB = 134;
	public final static int DK_CHARSET_BIG5 = 136;
	public final static int DK_CHARSET_SHITJIS = 128;

	/**
	 * 0 marks an unknown MIME type, and media types run from 1 to 5.
	 */
	public final static int DK_MIME_UNKNOWN = 0;
	public final static int DK_MIME_VIDEO_OGG = 1;
	public final static int DK_MIME_VIDEO_MP4 = 2;
	public final static int DK_MIME_VIDEO_WEBM = 3;
	public final static int DK_MIME_AUDIO_OGG = 4;
	public final static int DK_MIME_AUDIO_MPEG = 5;

	/**
	 * This value is negative, so it never matches a page-object code, which start at 0x0.
	 */
	public final static int QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN = -1;
 
	public final static int QZE_PAGEOBJ_UNKNOWN = 0x0;					 // 未知对象类型
	public final static int QZE_PAGEOBJ_TEXT = 0x1;						 // 文本
	public final static int QZE_PAGEOBJ_IMAGE = 0x2;					 // 图片
	public final static int QZE_PAGEOBJ_FOOTNOTE = 0x3;					 // 注释
	public final static int QZE_PAGEOBJ_INTERACTIVEIMAGE = 0x4;			 // 交互图片
	public final static int QZE_PAGEOBJ_CROSSPAGE = 0x5;		 		// 跨页
	public final static int QZE_PAGEOBJ_GALLERY = 0x6;					 // 图集
	public final static int QZE_PAGEOBJ_GRAPH = 0x7;					 // swf资源
	public final static int QZE_PAGEOBJ_PATH = 0x8;						 // 三方题 
	public final static int QZE_PAGEOBJ_TABLE = 0x9;					 // 表格

    /**
     * The codes 0xA to 0xC are not defined here.
     */
    public final static int QZE_PAGEOBJ_VIDEO_CTRL = 0xD;				 // 视频(有进度条)
    public final static int QZE_PAGEOBJ_VIDEO_NOCTRL = 0xE;				 // 视频(无进度条)
    public final static int QZE_PAGEOBJ_VIDEO_FULLSCREEN = 0xF;			 // 全屏视频(无进度条)
    /**
     * The audio codes reuse 0xE and 0xF from the two video codes above. A value alone cannot tell
     * audio from video, and a switch cannot list both as cases.
     */
    public final static int QZE_PAGEOBJ_AUDIO_CTRL = 0xE;	             // 音频(有进度条)
    public final static int QZE_PAGEOBJ_AUDIO_NOCTRL = 0xF;				// 音频(无进度条)
    
    public final static int QZE_PAGEOBJ_HTTP_LINK = 0x10;
    public final static int QZE_PAGEOBJ_INNER_LINK = 0x11;
    public final static int QZE_PAGEOBJ_CHAPTER_LINK = 0x12;           //点击分章后的显示
    public final static int QZE_PAGEOBJ_FULLSCREEN_IMAGE = 0x13;   		//全屏图片
    public final static int QZE_PAGEOBJ_GIF_IMAGE = 0x14;   		    //gif图片
    public final static int QZE_PAGEOBJ_PANORAMAL_IMAGE = 0x15;   		//全景图片
    public final static int QZE_PAGEOBJ_IMAGE_SEQUENTIAL = 0x16;   	    //序列帧
    public final static int QZE_PAGEOBJ_IMAGE_MULTICALLOUT = 0x18;   	//多线标注
    /**
     * Declared after 0x18, but its value 0x17 falls between the sequence-frame and multi-callout
     * codes.
     */
    public final static int QZE_PAGEOBJ_CODEBLOCK = 0x17;   	//代码块底色
    
	/**
	 * Shares 0x4 with QZE_PAGEOBJ_INTERACTIVEIMAGE, but it belongs to a separate image-type group.
	 */
	public final static int QZE_IMAGE_GIF = 0x4;					 	
}
