package com.galvovex.cebx.internal.domain.journal.model;

/**
 * Pairs a page path name with an image path name. Both are null until set, and neither is checked.
 */
public class PageBase {

	private String mPagePathName;
	private String mImagePathName;
	/**
	 * @return the pagePathName
	 */
	public String getPagePathName() {
		return mPagePathName;
	}
	/**
	 * @param pagePathName the pagePathName to set
	 */
	public void setPagePathName(String pagePathName) {
		this.mPagePathName = pagePathName;
	}
	/**
	 * @return the imagePathName
	 */
	public String getImagePathName() {
		return mImagePathName;
	}
	/**
	 * @param imagePathName the imagePathName to set
	 */
	public void setImagePathName(String imagePathName) {
		this.mImagePathName = imagePathName;
	}
	
}
