/*
 * Holds either one glossary entry or one category heading. All ten fields are set and read
 * directly, and nothing keeps them consistent with one another.
 */
package com.galvovex.dps.db.cf.entity.word;

/**
 * 生词本中的一个词（表 t_glossary）；isCategory 为 true 时是分类标题（首字母），categoryNo 为该分类下的词数。
 */
public class Word {
	private int id;
	private String value;
	/**
	 * category is a char and reads as the zero char until it is set; nothing checks that it
	 * matches the first letter of value.
	 */
	private char category;
	private String bookID;
	private String userID;
	private String definitionURL;
	private boolean allowDelete;
	private boolean custom;
	/**
	 * Because the field is named isCategory, its accessors are isCategory() and setIsCategory(). A
	 * heading with categoryNo 3 still needs setIsCategory(true) to be flagged, since setting
	 * categoryNo changes no other field.
	 */
	private boolean isCategory;
	private int categoryNo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public char getCategory() {
		return category;
	}

	public void setCategory(char category) {
		this.category = category;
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

	public String getDefinitionURL() {
		return definitionURL;
	}

	public void setDefinitionURL(String definitionURL) {
		this.definitionURL = definitionURL;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public int getCategoryNo() {
		return categoryNo;
	}

	public void setCategoryNo(int categoryNo) {
		this.categoryNo = categoryNo;
	}
}
