/*
 * Describes one navigation button of a slideshow: its box, normal and highlight image paths, and
 * pixel size. It also keeps a raw type string, which getNavType turns into Previous or Next.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import com.galvovex.cebx.internal.domain.plugin.Box;

public class NavImage {
	public enum ENavType {
		Previous, Next
	}
	private Box box;
	private String imagePath;
	private String highlightPath;
	/**
	 * Kept as the raw source string and decoded only on read by getNavType.
	 */
	private String navType;
	private int imageWidth;
	private int imageHeight;
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getHighlightPath() {
		return highlightPath;
	}
	public void setHighlightPath(String highlightPath) {
		this.highlightPath = highlightPath;
	}
	public Box getBox() {
		return box;
	}
	public void setBox(Box box) {
		this.box = box;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	public void setNavType(String navType){
		this.navType = navType;
	}
	/**
	 * Only the exact string NAV_TO_PREV gives Previous. Null, any other text or another letter
	 * case falls through to Next, so "nav_to_prev" yields Next.
	 */
	public ENavType getNavType(){
		if("NAV_TO_PREV".equals(navType)){
			return ENavType.Previous;
		}else{
			return ENavType.Next;
		}
	}
	
}
