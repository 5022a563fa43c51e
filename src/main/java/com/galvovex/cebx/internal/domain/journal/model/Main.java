/*
 * Holds a magazine's identifier, an int page value, a page-direction code, and base locations and
 * info-file names for document, page, advert, plugin-resource and voc data, plus view sizes and a
 * layout value. Most fields are plain get/set pairs. The exception is the data package path, whose
 * setter also derives the journal data and summary paths. Those two are therefore only filled
 * after setDataPakagePath has run, and until then their getters return null.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import java.io.File;

public class Main {
	private String magGUID;
	
	private int magPage;
	
	/**
	 * Codes for pageDirection; setPageDirection accepts any int and does not check it against
	 * these three. A new Main has pageDirection 0, which equals PAGE_DIRECTION_V.
	 */
	public static final int PAGE_DIRECTION_V = 0;
	public static final int PAGE_DIRECTION_H = 1;
	public static final int PAGE_DIRECTION_V_H = 2;
	private int pageDirection;
	
	private String docBaseLoc;
	
	private String docInfoName;
	
	private String pageCotentType;
	
	private String pageBaseLoc;
	
	private String pageInfoName;
	
	private String adBaseLoc;
	
	private String adPageInfoName;
	
	private String pluginResBaseLoc;
	
	private String vocBaseLoc;
	
	private String vocInfoName;
	
	private String dataPakagePath;
	
	private String journalDataPath;
	
	private String journalSummaryPath;

	/**
	 * Both view-size arrays are stored as given, with no check on length or content, so the caller
	 * and this object share the same array.
	 */
	private int[] mVerticalViewSize;

	private int[] mHorizontalViewSize;

	private int mPagesLayout;
	

	public String getPageCotentType() {
		return pageCotentType;
	}

	public void setPageCotentType(String pageCotentType) {
		this.pageCotentType = pageCotentType;
	}

	public String getMagGUID() {
		return magGUID;
	}

	public void setMagGUID(String magGUID) {
		this.magGUID = magGUID;
	}
	
	public int getMagPage() {
		return magPage;
	}

	public void setMagPage(int magPage) {
		this.magPage = magPage;
	}

	public int getPageDirection() {
		return pageDirection;
	}

	public void setPageDirection(int pageDirection) {
		this.pageDirection = pageDirection;
	}

	public String getDocBaseLoc() {
		return docBaseLoc;
	}

	public void setDocBaseLoc(String docBaseLoc) {
		this.docBaseLoc = docBaseLoc;
	}

	public String getDocInfoName() {
		return docInfoName;
	}

	public void setDocInfoName(String docInfoName) {
		this.docInfoName = docInfoName;
	}

	public String getPageBaseLoc() {
		return pageBaseLoc;
	}

	public void setPageBaseLoc(String pageBaseLoc) {
		this.pageBaseLoc = pageBaseLoc;
	}

	public String getPageInfoName() {
		return pageInfoName;
	}

	public void setPageInfoName(String pageInfoName) {
		this.pageInfoName = pageInfoName;
	}

	public String getAdBaseLoc() {
		return adBaseLoc;
	}

	public void setAdBaseLoc(String adBaseLoc) {
		this.adBaseLoc = adBaseLoc;
	}

	public String getAdPageInfoName() {
		return adPageInfoName;
	}

	public void setAdPageInfoName(String adPageInfoName) {
		this.adPageInfoName = adPageInfoName;
	}

	public String getPluginResBaseLoc() {
		return pluginResBaseLoc;
	}

	public void setPluginResBaseLoc(String pluginResBaseLoc) {
		this.pluginResBaseLoc = pluginResBaseLoc;
	}

	public String getDataPakagePath() {
		return dataPakagePath;
	}

	public void setDataPakagePath(String dataPakagePath) {
		this.dataPakagePath = dataPakagePath;
		// The derived paths are recomputed only here, so they change only when the package path is
		// set again. For example, "/data/mag" gives "/data/mag/JournalData" and
		// "/data/mag/JournalSummary" where File.separator is "/". A null argument yields strings
		// starting with "null", because string concatenation turns null into that text.
		this.journalDataPath = dataPakagePath + File.separator + "JournalData";
		this.journalSummaryPath = dataPakagePath + File.separator + "JournalSummary";
	}

	public String getJournalDataPath() {
		return this.journalDataPath;
	}

	public String getJournalSummaryPath() {
		return this.journalSummaryPath;
	}

	public void setVerticalViewSize(int[] size) {
		this.mVerticalViewSize = size;
	}

	public int[] getVerticalViewSize() {
		return this.mVerticalViewSize;
	}

	public void setHorizontalViewSize(int[] size) {
		this.mHorizontalViewSize = size;
	}

	public int[] getHorizontalViewSize() {
		return this.mHorizontalViewSize;
	}

	public int getPagesLayout() {
		return mPagesLayout;
	}

	public void setPagesLayout(int pageLayout) {
		this.mPagesLayout = pageLayout;
	}

	/**
	 * @return the vocBaseLoc
	 */
	public String getVocBaseLoc() {
		return vocBaseLoc;
	}

	/**
	 * @param vocBaseLoc the vocBaseLoc to set
	 */
	public void setVocBaseLoc(String vocBaseLoc) {
		this.vocBaseLoc = vocBaseLoc;
	}

	/**
	 * @return the vocInfoName
	 */
	public String getVocInfoName() {
		return vocInfoName;
	}

	/**
	 * @param vocInfoName the vocInfoName to set
	 */
	public void setVocInfoName(String vocInfoName) {
		this.vocInfoName = vocInfoName;
	}
	
}
