/*
 * Plain holder for one bookmark's URL, title and picture path, set through setters; the add dialog
 * fills the picture with an empty string.
 */
package com.galvovex.dps.view.browser;

public class BookMark {
	/**
	 * 书签URL，书签名字，收藏时图片地址
	 */
	private String bookMarkUrl, bookMarkTitle, bookMarkPic;

	public String getBookMarkUrl() {
		return bookMarkUrl;
	}

	public void setBookMarkUrl(String bookMarkUrl) {
		this.bookMarkUrl = bookMarkUrl;
	}

	public String getBookMarkTitle() {
		return bookMarkTitle;
	}

	public void setBookMarkTitle(String bookMarkTitle) {
		this.bookMarkTitle = bookMarkTitle;
	}

	public String getBookMarkPic() {
		return bookMarkPic;
	}

	public void setBookMarkPic(String bookMarkPic) {
		this.bookMarkPic = bookMarkPic;
	}
}
