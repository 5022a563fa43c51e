/*
 * Holds engine settings as plain mutable values. Four public string fields are written directly,
 * and eleven private fields are reached through paired getters and setters that store and return
 * values unchanged, with no checks. Nothing here reads cebx.cfg.xml or queries the screen, so
 * whoever creates the object must fill every value. Any string that is never set stays null, and
 * any number stays 0.
 */
package com.galvovex.cebx.internal.cfg;

/**
 * 引擎配置信息：cebx.cfg.xml 中的应用名称、各目录及包文件名，加上运行时的屏幕参数。
 */
public class Config {

	/** packet 节点的版本号 */
	public String VERSION;
	/** 数据包中主描述文件名称 */
	public String MAIN;
	/** 数据包中刊物数据目录名称 */
	public String JOURNAL_DATA;
	/** 数据包中刊物摘要目录名称 */
	public String JOURNAL_SUMMARY;

	/**
	 * The directory values are kept exactly as given. No separator is added or removed, and
	 * nothing checks that a directory exists.
	 */
	private String appName;
	private String appDir;
	private String cacheDir;
	private String downloadDir;
	private String dataDir;
	private String workingDir;
	private String resDir;
	/**
	 * The four screen values are plain ints with no unit conversion. If they are never set they
	 * read as 0, so a caller that divides by one of them must first make sure it was set.
	 */
	private int dpi;
	private int width;
	private int height;
	private int statusBarHeight;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDir() {
		return appDir;
	}

	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public String getResDir() {
		return resDir;
	}

	public void setResDir(String resDir) {
		this.resDir = resDir;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}
}
