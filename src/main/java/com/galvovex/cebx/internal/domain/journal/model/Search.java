/*
 * Carries one text-search hit: the matched text, the match's start offset and length, a rect
 * count, a list of Box areas and a page value held as a String. It implements Serializable, so
 * writing an instance also writes the Box objects in boxList, which requires Box to be
 * serializable whenever the list holds elements. rectCount is stored on its own, and nothing here
 * keeps it equal to boxList's size.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.io.Serializable;
import java.util.ArrayList;

public class Search implements  Serializable{
	
	private String text;
	
	private int matchBegin;
	
	private int matchLength;
	
	private int rectCount;
	
	private ArrayList<Box> boxList;

	private String pageNume;

	/**
	 * @return the boxList
	 */
	public ArrayList<Box> getBoxList() {
		return boxList;
	}

	/**
	 * @param boxList the boxList to set
	 */
	public void setBoxList(ArrayList<Box> boxList) {
		this.boxList = boxList;
	}


	public String getText() {
		return text;
	}

	public String getPageNume() {
		return pageNume;
	}

	public void setPageNume(String pageNume) {
		this.pageNume = pageNume;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMatchBegin() {
		return matchBegin;
	}

	public void setMatchBegin(int matchBegin) {
		this.matchBegin = matchBegin;
	}

	public int getMatchLength() {
		return matchLength;
	}

	public void setMatchLength(int matchLength) {
		this.matchLength = matchLength;
	}

	public int getRectCount() {
		return rectCount;
	}

	public void setRectCount(int rectCount) {
		this.rectCount = rectCount;
	}
	
	
}
