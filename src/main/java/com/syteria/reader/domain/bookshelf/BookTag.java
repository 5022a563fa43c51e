package com.syteria.reader.domain.bookshelf;

/**
 * A tag of the bookshelf (a row of book_tags): predefined or made by the user.
 */
public class BookTag {
	public enum BookTagType {
		PREDEFINED, CUSTOM
	}

	private long mId = 0;
	private String mName = "";
	private BookTagType mType = BookTagType.CUSTOM;
	private long mFileNum = 0;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public BookTagType getType() {
		return mType;
	}

	public void setType(BookTagType type) {
		mType = type;
	}

	public long getFileNum() {
		return mFileNum;
	}

	public void setFileNum(long fileNum) {
		mFileNum = fileNum;
	}
}
