package com.galvovex.dps.view.plugins.graphicstatistic;

/**
 * 一维图表数据：一个名称对应一个值（柱状图、饼图）
 */
public class OneDimensionalChartInfo {
	private String name;
	private int color;
	private String note;
	private double percentSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getPercentSize() {
		return percentSize;
	}

	public void setPercentSize(double percentSize) {
		this.percentSize = percentSize;
	}
}
