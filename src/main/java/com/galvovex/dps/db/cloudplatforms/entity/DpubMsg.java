/*
 * Carries one data-package record from getDpubMsg. Each of the three numeric fields has two
 * setters: a typed one, and a String one that converts server text through CPUser. Both write the
 * same field, so whichever runs last wins.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * getDpubMsg 的返回中的数据包信息。
 */
public class DpubMsg {
	private String uuid;
	private String name;
	private String filePath;
	private String iconPath;
	private String author;
	/**
	 * The numeric fields stay 0 until a setter runs; long holds sizes and times beyond the int
	 * range.
	 */
	private long filesize;
	private long fileUpdatetime;
	private int bookType;
	private String disciplineId;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getFileUpdatetime() {
		return fileUpdatetime;
	}

	public void setFileUpdatetime(long fileUpdatetime) {
		this.fileUpdatetime = fileUpdatetime;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getDisciplineId() {
		return disciplineId;
	}

	public void setDisciplineId(String disciplineId) {
		this.disciplineId = disciplineId;
	}

	/** 以下三个由 CloudPlatformsUtils 反射调用，参数为服务器返回的文本。 */
	public void setFilesize(String filesize) {
		// How blank or malformed text converts is up to CPUser.toLong. Java picks this overload
		// whenever the argument's static type is String.
		this.filesize = CPUser.toLong(filesize);
	}

	public void setFileUpdatetime(String fileUpdatetime) {
		this.fileUpdatetime = CPUser.toLong(fileUpdatetime);
	}

	public void setBookType(String bookType) {
		this.bookType = CPUser.toInt(bookType);
	}
}
