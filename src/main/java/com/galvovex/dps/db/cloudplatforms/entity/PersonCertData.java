/*
 * Describes one locally held file: its name, path, icon, author, type, size and version text. It
 * also holds int codes for goods type, auth status and sale status, a uuid, a type string, a file
 * tag, and begin, end, extended-end and activation dates. The int codes can be set from text:
 * goodsType and authStatus parse strictly and throw on bad input, while saleStatus falls back to
 * 0. getBookType turns fileTag into a numeric book type, and setFileVersion logs each change
 * through android.util.Log.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import android.util.Log;

public class PersonCertData {
	private String fileCount;
	// 表名
	private String name;
	// 文件本地路径
	private String filePath;

	// 封面地址
	private String iconPath;

	// 作者
	private String authorInfo;

	// 扩展名 *.dpub *.epub *.pdf
	private String fileType;

	// 大小
	private String fileSize;
	private String fileVersion;
	private String descVersion;
	private String child;

	private int goodsType;
	// 0 未识别 1正版 -1 非正版
	private int authStatus;
	private String uuid;
	// 2 正版 5 DRM 到期
	private String type;
	private String fileTag;
	private String beginDate;
	private String endDate;
	private String endDateExtend;
	private String canActiveDate;

	// 售卖期 -1 未知 0 当前不可售 1 当前售卖
	private int saleStatus;
	private String shareUrl;

	public String getFileTag() {
		return fileTag;
	}

	public void setFileTag(String fileTag) {
		this.fileTag = fileTag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getAuthorInfo() {
		return authorInfo;
	}

	public void setAuthorInfo(String authorInfo) {
		this.authorInfo = authorInfo;
	}

	public String getFileCount() {
		return fileCount;
	}

	public void setFileCount(String fileCount) {
		this.fileCount = fileCount;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}
	

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCanActiveDate() {
		return canActiveDate;
	}

	public void setCanActiveDate(String canActiveDate) {
		this.canActiveDate = canActiveDate;
	}

	

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	

	public String getEndDateExtend() {
		return endDateExtend;
	}

	public void setEndDateExtend(String endDateExtend) {
		this.endDateExtend = endDateExtend;
	}

	public int getGoodsType() {
		return goodsType;
	}

	/**
	 * Integer.parseInt accepts signed decimal text such as "-1" or "+3" but throws
	 * NumberFormatException for null, empty text or "2.0". The exception reaches the caller, and
	 * the field keeps its old value.
	 */
	public void setGoodsType(String goodsType) {
		this.goodsType = Integer.parseInt(goodsType);
	}

	public int getAuthStatus() {
		return authStatus;
	}

	/**
	 * Uses the same strict parsing as setGoodsType(String): "1" sets 1 and "-1" sets -1, while
	 * null or non-numeric text throws without changing the field.
	 */
	public void setAuthStatus(String authStatus) {
		this.authStatus = Integer.parseInt(authStatus);
	}

	public String getFileVersion() {
		return fileVersion;
	}

	/**
	 * Logs the incoming value and then the current one, both with an empty tag, before assigning,
	 * so the second message shows the previous version, or null on the first call.
	 */
	public void setFileVersion(String fileVersion) {
		
		Log.i("", "per cert setfileverison: " + fileVersion);
		Log.i("", "per cert setfileverison 111: " + this.fileVersion);
		this.fileVersion = fileVersion;
	}

	public String getDescVersion() {
		return descVersion;
	}

	public void setDescVersion(String descVersion) {
		this.descVersion = descVersion;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public int getSaleStatus() {
		return saleStatus;
	}

	/**
	 * Unlike the goods type and auth status setters, this one catches any parse failure and stores
	 * 0: "1" gives 1 and "-1" gives -1, while null, "" or "abc" give 0.
	 */
	public void setSaleStatus(String saleStatus) {
		try {
			this.saleStatus = Integer.parseInt(saleStatus);
		} catch (Exception e) {
			this.saleStatus = 0;
		}
	}

	// Maps the file tag to a book type code; -1 when unknown
	public int getBookType() {
		// Reads fileTag only; fileType is never consulted, so a record whose fileType is set but
		// whose fileTag is null maps to -1.
		int bookType = -1;
		// The guard matters for the first branches, which call equalsIgnoreCase on fileTag itself;
		// the later branches put the literal first.
		if (fileTag != null){
			// Matching is on the whole text and ignores case, so "PDF" gives 1, but ".pdf" or "pdf
			// " gives -1. The codes follow no tag order: dpub is 0, pdf is 1 and epub is 2.
			if (fileTag.equalsIgnoreCase("dpub")) {
				bookType = 0;
			} else if (fileTag.equalsIgnoreCase("epub")) {
				bookType = 2;
			} else if (fileTag.equalsIgnoreCase("pdf")) {
				bookType = 1;
			} else if (fileTag.equalsIgnoreCase("audio")) {
				bookType = 3;
			} else if (fileTag.equalsIgnoreCase("video")) {
				bookType = 4;
			} else if (fileTag.equalsIgnoreCase("image")) {
				bookType = 5;
			} else if (fileTag.equalsIgnoreCase("papers")) {
				bookType = 6;
			} else if (fileTag.equalsIgnoreCase("ppt") || fileTag.equalsIgnoreCase("pptx")) {
				bookType = 9;
			}else if("ar".equalsIgnoreCase(fileTag)){
				bookType = 11;
			}else if("exam".equalsIgnoreCase(fileTag)){
				bookType = 12;
			}else if("zip".equalsIgnoreCase(fileTag)){
				bookType = 13;
			}
		}
		return bookType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	
}
