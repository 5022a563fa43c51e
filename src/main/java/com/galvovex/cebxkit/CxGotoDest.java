/*
 * Target of a go-to action: page number, a DK_ACTION_DEST_* type, and box and zoom values. pagenum
 * starts at -1 and desttype at 0, a value none of the constants use.
 */
package com.galvovex.cebxkit;

public class CxGotoDest{
	public static final int DK_ACTION_DEST_XYZ = 0x01;
	public static final int DK_ACTION_DEST_FIT = 0x02;
	public static final int DK_ACTION_DEST_FITH = 0x03;
	public static final int DK_ACTION_DEST_FITV = 0x04;
	public static final int DK_ACTION_DEST_FITR = 0x05;

	public long pagenum;//跳转到的页面的序号
	public int desttype;//跳转到页面的区域类型，取值见DK_ACTION_DEST_*
	public float left;
	public float right;
	public float top;
	public float bottom;
	public float zoom;
	
	public CxGotoDest()
	{
		pagenum = -1;
		desttype = 0;
		left = 0;
		right = 0;
		top = 0;
		bottom = 0;
		zoom = 0;
	}
}
