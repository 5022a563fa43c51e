/*
 * Record entry for an annotation: holds the drawn shapes as one string and two images, a screen
 * capture and a background, each kept both as raw bytes and as a Bitmap, with plain getters and
 * setters.
 */
package com.galvovex.dps.view.eduactionrecord.entry.impl;

import android.graphics.Bitmap;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class AnnotationEntry extends EducationRecord {
	/**
	 * shapes是所有形状的信息
	 */
	private String shapes;
	/**
	 * The byte array and Bitmap of each image are separate fields; setting one never updates the
	 * other, so callers must keep both forms in step themselves.
	 */
	private byte[] ScreenCaptureBytes;
	private byte[] backgroundBytes;

	private Bitmap ScreenCaptureBitmap;
	private Bitmap backgroundBitmap;

	public AnnotationEntry(String id) {
		super(id);
	}

	public AnnotationEntry() {
		super();
	}

	public String getShapes() {
		return shapes;
	}

	public void setShapes(String shapes) {
		this.shapes = shapes;
	}

	public byte[] getScreenCaptureBytes() {
		return ScreenCaptureBytes;
	}

	public void setScreenCaptureBytes(byte[] screenCaptureBytes) {
		ScreenCaptureBytes = screenCaptureBytes;
	}

	public byte[] getBackgroundBytes() {
		return backgroundBytes;
	}

	public void setBackgroundBytes(byte[] backgroundBytes) {
		this.backgroundBytes = backgroundBytes;
	}

	public Bitmap getScreenCaptureBitmap() {
		return ScreenCaptureBitmap;
	}

	public void setScreenCaptureBitmap(Bitmap screenCaptureBitmap) {
		ScreenCaptureBitmap = screenCaptureBitmap;
	}

	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		this.backgroundBitmap = backgroundBitmap;
	}
}
