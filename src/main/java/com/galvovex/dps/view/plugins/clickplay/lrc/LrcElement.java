package com.galvovex.dps.view.plugins.clickplay.lrc;

/**
 * 歌词片段类，歌词文件中的每一句歌词片段对应这个类
 * 
 *
 */
public class LrcElement {
	/**
	 * Times are in milliseconds, taken from the [mm:ss.xx] tags, and endTime is the start time of
	 * the following tag.
	 */
	public int startTime;// 该歌词片段开始显示的时间
	public int endTime;
	public int leftX;
	public int topY;
	public int rightX;
	public int bottomY;

	/**
	 * 计算该歌词片段的时长
	 * @return 歌词时长
	 */
	public int getLrcDuration() {
		return endTime - startTime;
	}

	/**
	 * 计算歌词片段的长度
	 * @return 歌词长度
	 */
	public int getLrcWidth() {
		return rightX - leftX;
	}

	/**
	 * 计算歌词片段的垂直中心位置
	 * @return 垂直中心位置
	 */
	public int getLrcCenterVerticalPosition() {
		// Integer division truncates: a topY of 10 and a bottomY of 15 give 12.
		return (topY + bottomY) / 2;
	}

}
