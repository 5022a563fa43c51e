/*
 * Plain holder pairing a channel title with an int page number; the title is null and the page
 * number 0 until their setters run.
 */
package com.galvovex.cebx.internal.domain.journal.model;

public class Channel {
	private String channelTitle;
	
	private int pageNum;

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

}
