/*
 * Groups document-level data: a list of Channel entries, a list of StructInfo entries and base
 * locations for thumbnail and title images. The lists are stored and returned by reference with no
 * copy, and stay null until set.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import java.util.ArrayList;

public class DocBase {
			
	private ArrayList<Channel> channels;
	
	private ArrayList<StructInfo> structInfos;
	
	private String adPageStartID;
	private String thumbImgBaseLoc;
	private String titleImgBaseLoc;

	

	public String getThumbImgBaseLoc() {
		return thumbImgBaseLoc;
	}

	public void setThumbImgBaseLoc(String thumbImgBaseLoc) {
		this.thumbImgBaseLoc = thumbImgBaseLoc;
	}

	public String getTitleImgBaseLoc() {
		return titleImgBaseLoc;
	}

	public void setTitleImgBaseLoc(String titleImgBaseLoc) {
		this.titleImgBaseLoc = titleImgBaseLoc;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	public ArrayList<StructInfo> getStructInfos() {
		return structInfos;
	}

	public void setStructInfos(ArrayList<StructInfo> structInfos) {
		this.structInfos = structInfos;
	}

}
