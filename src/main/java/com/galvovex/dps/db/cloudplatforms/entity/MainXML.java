/*
 * Holds one getMainXML response as twelve strings with plain accessors. Nothing here is parsed,
 * decrypted or checked, so sizes and versions stay as the server's text, and any field the
 * response lacks stays null. The epub-prefixed fields mirror the plain file fields under their own
 * names.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * getMainXML 的返回：书的 Main.xml 密文（rs、epubRs）和文件信息，由 CloudPlatformsUtils 反射填入。
 */
public class MainXML {
	private String rs;
	private String epubRs;
	private String filePath;
	/**
	 * Unlike DpubMsg, which converts on set, filesize is text here. Parse it before comparing or
	 * adding sizes, and expect null when it is absent.
	 */
	private String filesize;
	/**
	 * Versions are opaque strings, and comparing them as text puts "10" before "9", so parse them
	 * before any ordering.
	 */
	private String fileVersion;
	private String descVersion;
	private String merchandiseName;
	private String iconUrl;
	private String shareUrl;
	private String epubFileName;
	private String epubFilePath;
	private String epubFileSize;

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public String getEpubRs() {
		return epubRs;
	}

	public void setEpubRs(String epubRs) {
		this.epubRs = epubRs;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getDescVersion() {
		return descVersion;
	}

	public void setDescVersion(String descVersion) {
		this.descVersion = descVersion;
	}

	public String getMerchandiseName() {
		return merchandiseName;
	}

	public void setMerchandiseName(String merchandiseName) {
		this.merchandiseName = merchandiseName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getEpubFileName() {
		return epubFileName;
	}

	public void setEpubFileName(String epubFileName) {
		this.epubFileName = epubFileName;
	}

	public String getEpubFilePath() {
		return epubFilePath;
	}

	public void setEpubFilePath(String epubFilePath) {
		this.epubFilePath = epubFilePath;
	}

	public String getEpubFileSize() {
		return epubFileSize;
	}

	public void setEpubFileSize(String epubFileSize) {
		this.epubFileSize = epubFileSize;
	}
}
