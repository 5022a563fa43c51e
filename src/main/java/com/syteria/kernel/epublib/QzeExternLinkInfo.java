package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;

/**
 * 外挂链接信息。
 *
 */
public class QzeExternLinkInfo {
	/**
	 * 链接指向的Box区域
	 */
	public QzBox mBox;
	/**
	 * 流式起始点，用于获取一些链接对象所在行高。
	 */
	public QzFlowPosition mStartPos;
	/**
	 * 链接的类型
	 */
	public int iType;
	/**
	 * 链接指向的URL
	 */
	public String mLinkUrl;
}
