/*
 * Page number plus x/y coordinates, zero by default; the second constructor widens its int and
 * float arguments.
 */
package com.galvovex.cebxkit;

public class CxFixedPosition {
	public long pagenum;
	public double xpos;
	public double ypos;

	public CxFixedPosition() {
		pagenum = 0;
		xpos = 0;
		ypos = 0;
	}
	
	public CxFixedPosition(int pageNo, float xPos, float yPos) {
		this.pagenum = pageNo;
		this.xpos = xPos;
		this.ypos = yPos;
	}
	
}
