package com.galvovex.dps.view.plugins.magicpic;

import android.graphics.Bitmap;

/**
 * 一个下落物: its picture, where and when it started, its speed and where it is now.
 */
public class MagicElement {
	Bitmap elementBitmap;
	int startX, startY;
	int velocityY, velocityX;
	double startTime;
	int x, y;

	public MagicElement(Bitmap elementBitmap, int startX, int startY, int velocityY, int velocityX,
			double startTime) {
		this.elementBitmap = elementBitmap;
		this.startX = this.x = startX;
		this.startY = this.y = startY;
		this.velocityY = velocityY;
		this.velocityX = velocityX;
		this.startTime = startTime;
	}
}
