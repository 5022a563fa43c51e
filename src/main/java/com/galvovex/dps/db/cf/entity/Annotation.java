/*
 * Holds one annotation row as ten fields, each read and written directly by its getter and setter
 * with no validation, defaults or derived values. The numeric and boolean fields read 0 and false
 * until they are set.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 页面批注（表 annotation）。
 */
public class Annotation {
	private String id;
	private String bookID;
	private String userID;
	private int pageNum;
	private int recordNo;
	private int recordOrder;
	private String shapes;
	private boolean shareState;
	/**
	 * The setter stores the caller's array reference and the getter returns that same reference,
	 * so changing the array afterwards changes what this object holds.
	 */
	private byte[] bitmap;
	private String meta;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getRecordNo() {
		return recordNo;
	}

	public void setRecordNo(int recordNo) {
		this.recordNo = recordNo;
	}

	public int getRecordOrder() {
		return recordOrder;
	}

	public void setRecordOrder(int recordOrder) {
		this.recordOrder = recordOrder;
	}

	public String getShapes() {
		return shapes;
	}

	public void setShapes(String shapes) {
		this.shapes = shapes;
	}

	public boolean isShareState() {
		return shareState;
	}

	public void setShareState(boolean shareState) {
		this.shareState = shareState;
	}

	public byte[] getBitmap() {
		return bitmap;
	}

	public void setBitmap(byte[] bitmap) {
		this.bitmap = bitmap;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}
}
