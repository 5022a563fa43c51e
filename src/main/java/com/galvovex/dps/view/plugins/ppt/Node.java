/*
 * Holds one slide's timing entry: its number, its start and end time in seconds within the video,
 * and its thumbnail path.
 */
package com.galvovex.dps.view.plugins.ppt;

public class Node {
	private int num;
	private double startTime;
	private double endtime;
	private String imagePath;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	public double getEndtime() {
		return endtime;
	}

	public void setEndtime(double endtime) {
		this.endtime = endtime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
