/*
 * Plain holder pairing a text label with a numeric value, filled through either constructor or the
 * setters.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

public class ChartData {
	
	private String xPaint;
	private double yPaint;

	public ChartData() {
		super();
	}

	public ChartData(String xpaint, double ypaint) {
		xPaint = xpaint;
		yPaint = ypaint;
	}

	public String getxPaint() {
		return xPaint;
	}

	public void setxPaint(String xPaint) {
		this.xPaint = xPaint;
	}

	public double getyPaint() {
		return yPaint;
	}

	public void setyPaint(double yPaint) {
		this.yPaint = yPaint;
	}
}
