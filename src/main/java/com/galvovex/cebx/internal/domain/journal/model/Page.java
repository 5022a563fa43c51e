package com.galvovex.cebx.internal.domain.journal.model;

import android.graphics.Bitmap;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * Per-page state: page and screen geometry, plugins and rectangle overlays. The lists start null
 * until set.
 */
public class Page {
	
	/**
	 * Stored and returned by reference, so callers share the same array.
	 */
	private int[] animationIdList;
	private int index;
	private String path;
	private int width;
	private int height;
	/**
	 * Screen size is held apart from the page width and height; nothing here keeps the two in step
	 * or scales one to the other.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Stays 0 until setPixelUnit is called.
	 */
	private float pixelUnit;
	
	/**
	 * List of plugins in this page.
	 */
	private ArrayList<AbsPlugin> plugins;
	
	/**
	 * list of outline rect
	 */
	private ArrayList<OutlineRect> outlineRects;

	/**
	 * list of LinkRect
	 */
	private ArrayList<LinkRect> linkRects;

	/**
	 * list of PointReadRects
	 */
	private ArrayList<PointReadRect> pointReadRects;
	/**
	 * bitmap of background
	 */
	private Bitmap backgroundBitmap;
	
	/**
	 * whether this page has annotations
	 */
	private boolean hasAnnotate;
	/**
	 * Only a path is held here. Setting it neither loads nor clears backgroundBitmap.
	 */
	private String mBackgroundBitmapPath;
	
	public int[] getAnimationIdList() {
		return animationIdList;
	}

	public void setAnimationIdList(int[] animationIdList) {
		this.animationIdList = animationIdList;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get plugin list.
	 */
	public ArrayList<AbsPlugin> getPlugins() {
		return plugins;
	}

	/**
	 * Set plugin list.
	 */
	public void setPlugins(ArrayList<AbsPlugin> plugins) {
		this.plugins = plugins;
	}

	/**
	 * set the size in pixel of a unit.
	 */
	public void setPixelUnit(float pixelUnit) {
		this.pixelUnit = pixelUnit;
	}

	/**
	 * get the size in pixel of a unit.
	 */
	public float getPixelUnit() {
		return pixelUnit;
	}
	
	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return the outlineRects
	 */
	public ArrayList<OutlineRect> getOutlineRects() {
		return outlineRects;
	}

	/**
	 * @param outlineRects the outlineRects to set
	 */
	public void setOutlineRects(ArrayList<OutlineRect> outlineRects) {
		this.outlineRects = outlineRects;
	}

	/**
	 * @return the linkRects
	 */
	public ArrayList<LinkRect> getLinkRects() {
		return linkRects;
	}

	/**
	 * @param linkRects the linkRects to set
	 */
	public void setLinkRects(ArrayList<LinkRect> linkRects) {
		this.linkRects = linkRects;
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * @param screenWidth the screenWidth to set
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * @param screenHeight the screenHeight to set
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * @return the hasAnnotate
	 */
	public boolean isHasAnnotate() {
		return hasAnnotate;
	}

	/**
	 * @param hasAnnotate the hasAnnotate to set
	 */
	public void setHasAnnotate(boolean hasAnnotate) {
		this.hasAnnotate = hasAnnotate;
	}

	public void setBackgroundBitmapPath(String Path) {
		mBackgroundBitmapPath = Path;
	}

	public String getBackgroundBitmapPath() {
		return mBackgroundBitmapPath;
	}

	public ArrayList<PointReadRect> getPointReadRects() {
		return pointReadRects;
	}

	public void setPointReadRects(ArrayList<PointReadRect> pointReadRects) {
		this.pointReadRects = pointReadRects;
	}
}
