/*
 * Holds one lyric line: text, one- or two-row screen coordinates, timing and width.
 */
package com.galvovex.dps.view.plugins.singing.lrc;

public class LrcObject {

	public boolean isDouLines = false;// 是否是双行歌词
	public String lrc;// 歌词内容
	public int startX, startY, endX, endY;// 观影区域坐标
	public int secondY, doubleEndX, doubleEndY;// 下面歌词的位置
	public int timeline, begintime, endTime, lrcWidth;// 整句歌词所用时长和开始时间
}
