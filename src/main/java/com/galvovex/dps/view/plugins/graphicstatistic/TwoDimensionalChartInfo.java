package com.galvovex.dps.view.plugins.graphicstatistic;

/**
 * 二维图表数据：一条折线的名称、颜色、注释和各点数据
 */
public class TwoDimensionalChartInfo {
	private String name;
	private int color;
	private String note;
	private ChartData[] data;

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

	public ChartData[] getData() {
		return data;
	}

	public void setData(ChartData[] data) {
		this.data = data;
	}
}
