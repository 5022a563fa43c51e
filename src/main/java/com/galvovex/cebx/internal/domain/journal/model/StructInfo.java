/*
 * Mutable record for one table-of-contents entry, which isAd marks as either an ad or an article.
 * The fields for both kinds live side by side, and changing the flag does not clear the other
 * kind's values.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import java.util.ArrayList;

/**
 * 目录结构中的一项：一篇稿件或一则广告，及其所在页码
 */
public class StructInfo {

	/**
	 * Defaults to false, so an entry counts as an article until setAd(true) is called.
	 */
	private boolean isAd;
	/**
	 * The four ad fields and articleNote have setters only, so this class never hands their values
	 * back out.
	 */
	private String adUID;
	private String adMaster;
	private String adTitle;
	private String adChannel;
	private String articleChannel;
	private String articleTitle;
	private String articleNote;
	private String titleImage;
	/**
	 * Page numbers are kept as strings, not ints. The setter keeps the caller's list and the
	 * getter returns that same list, so a change made on either side is seen by both. The field is
	 * null until set.
	 */
	private ArrayList<String> pageNums;

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public void setAdUID(String adUID) {
		this.adUID = adUID;
	}

	public void setAdMaster(String adMaster) {
		this.adMaster = adMaster;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public void setAdChannel(String adChannel) {
		this.adChannel = adChannel;
	}

	public String getArticleChannel() {
		return articleChannel;
	}

	public void setArticleChannel(String articleChannel) {
		this.articleChannel = articleChannel;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public void setArticleNote(String articleNote) {
		this.articleNote = articleNote;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public ArrayList<String> getPageNums() {
		return pageNums;
	}

	public void setPageNums(ArrayList<String> pageNums) {
		this.pageNums = pageNums;
	}
}
