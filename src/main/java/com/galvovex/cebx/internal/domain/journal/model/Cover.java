/*
 * Mutable container for cover and navigation data: lists of title names, title page numbers and
 * title images, several maps keyed by navigation, image or page values, and a nested page-number
 * list. No field is initialized here, so every collection is null and pageNumber is 0 until a
 * setter runs. Setters store the passed collection itself and getters return that same object. A
 * caller that edits a returned map or list therefore changes the state seen by everything holding
 * this Cover.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Cover {

	private int pageNumber;
	
	private ArrayList<String> titleNames;
	
	private ArrayList<Integer> titlePageNum;
	
	private ArrayList<String> titleImages; 
	
	private ArrayList<String> titleImagePaths;
	
	/**
	 * Integer-keyed map to String, the reverse key/value shape of navPageNumMap; nothing in this
	 * class keeps the two in step.
	 */
	private HashMap<Integer,String> pageNavNumMap;
	
	private ArrayList<String> imagepaths; // the path of images of channel navigation
	
	private HashMap<String,Integer> navPageNumMap ; // Channel navigation number -> Channel ID 
	
	private HashMap<String,Integer> imagePageNumMap ; // Channel navigation image id -> Channel ID
	
	private HashMap<String,String>  navPageNumItemMap; // Channel navigation number -> Channel Name
	
	/**
	 * Integer-keyed String map, whereas DocBase keeps its structure info as a list of StructInfo
	 * objects.
	 */
	private HashMap<Integer,String> structInfos;

	private ArrayList<String> navigationText; // Fixed Navigation Text

	/**
	 * Raw nested lists: the inner ArrayList has no element type, so readers must cast each element
	 * and type checks cannot catch a wrong element being stored.
	 */
	private ArrayList<ArrayList> mPageNums; 
	
	
	
	public HashMap<Integer, String> getPageNavNumMap() {
		return pageNavNumMap;
	}

	public void setPageNavNumMap(HashMap<Integer, String> pageNavNumMap) {
		this.pageNavNumMap = pageNavNumMap;
	}

	public ArrayList<String> getImagepaths() {
		return imagepaths;
	}

	public void setImagepaths(ArrayList<String> imagepaths) {
		this.imagepaths = imagepaths;
	}

	public ArrayList<String> getNavigationText() {
		return navigationText;
	}

	public void setNavigationText(ArrayList<String> navigationText) {
		this.navigationText = navigationText;
	}

	public HashMap<String, Integer> getNavPageNumMap() {
		return navPageNumMap;
	}

	public void setNavPageNumMap(HashMap<String, Integer> navPageNumMap) {
		this.navPageNumMap = navPageNumMap;
	}


	public HashMap<String, Integer> getImagePageNumMap() {
		return imagePageNumMap;
	}

	public void setImagePageNumMap(HashMap<String, Integer> imagePageNumMap) {
		this.imagePageNumMap = imagePageNumMap;
	}

	public HashMap<String, String> getNavPageNumItemMap() {
		return navPageNumItemMap;
	}

	public void setNavPageNumItemMap(HashMap<String, String> navPageNumItemMap) {
		this.navPageNumItemMap = navPageNumItemMap;
	}

	public HashMap<Integer, String> getStructInfos() {
		return structInfos;
	}

	public void setStructInfos(HashMap<Integer, String> structInfos) {
		this.structInfos = structInfos;
	}

	public ArrayList<String> getTitleNames() {
		return titleNames;
	}

	/**
	 * Stores into mPageNums; the accessor names drop the m prefix the field uses.
	 */
	public void setPageNums(ArrayList<ArrayList> pageNums) {
		this.mPageNums = pageNums;
	}
	
	public ArrayList<ArrayList> getPageNums() {
		return mPageNums;
	}

	public void setTitleNames(ArrayList<String> titleNames) {
		this.titleNames = titleNames;
	}


	public ArrayList<String> getTitleImages() {
		return titleImages;
	}

	public void setTitleImages(ArrayList<String> titleImages) {
		this.titleImages = titleImages;
	}

	public ArrayList<Integer> getTitlePageNum() {
		return titlePageNum;
	}

	public void setTitlePageNum(ArrayList<Integer> titlePageNum) {
		this.titlePageNum = titlePageNum;
	}



	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}



}
