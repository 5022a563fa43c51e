/*
 * Holds a flat, mutable set of values: two identifiers, a URI string, forty string slots in eight
 * groups of five, a colour string, two integer positions, an integer size and a double. Each
 * accessor pair reads or writes only its own field, with no validation, conversion or cross-field
 * checks, so callers keep the fields consistent with each other. An instance starts from the
 * no-argument constructor with every reference field null and every number zero, and is then
 * filled one setter at a time. Only toString reads many fields at once, and it reports just a
 * subset of the state.
 */
package org.oblefen.db;

/**
 * No field is final or volatile and no method is synchronized, so an instance shared across
 * threads needs outside synchronization.
 */
public class BookSettings {

	/**
	 * The identifiers are opaque strings with no format, emptiness or null checks. Because equals
	 * and hashCode are not overridden, two instances with the same ids still count as different
	 * objects in sets and as map keys.
	 */
	private String userId;
	
	private String textBookId;
	
	/**
	 * Kept as a String rather than java.net.URI, so nothing parses or checks its syntax when it is
	 * set.
	 */
	private String bookPageUri;
	
	/**
	 * First of eight five-field groups: plain, _1, then plain and _1 again for each of the _lh1,
	 * _lh2 and _lh3 suffixes. Values are Strings, not numbers, so a caller that needs a number
	 * must parse it and handle null or non-numeric text; Integer.parseInt(null) throws
	 * NumberFormatException.
	 */
	private String bookPageCount1;
	private String bookPageCount2;
	private String bookPageCount3;
	private String bookPageCount4;
	private String bookPageCount5;
	
	private String bookPageCount1_1;
	private String bookPageCount2_1;
	private String bookPageCount3_1;
	private String bookPageCount4_1;
	private String bookPageCount5_1;
	
	/**
	 * The _lh groups repeat the layout of the first two groups once per suffix. Adding a suffix
	 * means writing new fields, accessors and toString entries by hand, because nothing loops over
	 * these fields.
	 */
	private String bookPageCount1_lh1;
	private String bookPageCount2_lh1;
	private String bookPageCount3_lh1;
	private String bookPageCount4_lh1;
	private String bookPageCount5_lh1;
	
	private String bookPageCount1_1_lh1;
	private String bookPageCount2_1_lh1;
	private String bookPageCount3_1_lh1;
	private String bookPageCount4_1_lh1;
	private String bookPageCount5_1_lh1;
	
	private String bookPageCount1_lh2;
	private String bookPageCount2_lh2;
	private String bookPageCount3_lh2;
	private String bookPageCount4_lh2;
	private String bookPageCount5_lh2;
	
	private String bookPageCount1_1_lh2;
	private String bookPageCount2_1_lh2;
	private String bookPageCount3_1_lh2;
	private String bookPageCount4_1_lh2;
	private String bookPageCount5_1_lh2;
	
	private String bookPageCount1_lh3;
	private String bookPageCount2_lh3;
	private String bookPageCount3_lh3;
	private String bookPageCount4_lh3;
	private String bookPageCount5_lh3;
	
	private String bookPageCount1_1_lh3;
	private String bookPageCount2_1_lh3;
	private String bookPageCount3_1_lh3;
	private String bookPageCount4_1_lh3;
	private String bookPageCount5_1_lh3;
	
	/**
	 * Free text; no colour syntax is enforced.
	 */
	private String bgColor;
	
	/**
	 * Primitive ints, so an unset bookmark reads as 0 and looks the same as one explicitly set to
	 * 0.
	 */
	private int bookMark;
	
	private int bookMark_1;
	
	/**
	 * Defaults to 0 and has no range check, so negative sizes are stored as given.
	 */
	private int fontSize;
	
	/**
	 * Defaults to 0.0, and the setter stores NaN or infinities unchanged.
	 */
	private double lineHeight;
	
	/**
	 * Tools that create objects by reflection can call this public no-argument constructor and
	 * then the setters. Every field keeps its default until it is set.
	 */
	public BookSettings() {
		super();
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTextBookId() {
		return textBookId;
	}

	public void setTextBookId(String textBookId) {
		this.textBookId = textBookId;
	}

	public void setBookPageUri(String bookPageUri) {
		this.bookPageUri = bookPageUri;
	}

	public String getBookPageUri() {
		return bookPageUri;
	}
	
	public String getBookPageCount1() {
		return bookPageCount1;
	}

	/**
	 * Stores the reference as passed, including null or an empty string, and the getter returns
	 * that same reference. Since String is immutable, sharing the reference cannot let a caller
	 * change this object's state.
	 */
	public void setBookPageCount1(String pageCount) {
		this.bookPageCount1 = pageCount;
	}

	public String getBookPageCount2() {
		return bookPageCount2;
	}

	public void setBookPageCount2(String pageCount) {
		this.bookPageCount2 = pageCount;
	}

	public String getBookPageCount3() {
		return bookPageCount3;
	}

	public void setBookPageCount3(String pageCount) {
		this.bookPageCount3 = pageCount;
	}

	public String getBookPageCount4() {
		return bookPageCount4;
	}

	public void setBookPageCount4(String pageCount) {
		this.bookPageCount4 = pageCount;
	}

	public String getBookPageCount5() {
		return bookPageCount5;
	}

	public void setBookPageCount5(String pageCount) {
		this.bookPageCount5 = pageCount;
	}




	/**
	 * Independent of the plain group: setting bookPageCount1_1 leaves bookPageCount1 unchanged.
	 */
	public String getBookPageCount1_1() {
		return bookPageCount1_1;
	}

	public void setBookPageCount1_1(String pageCount) {
		this.bookPageCount1_1 = pageCount;
	}

	public String getBookPageCount2_1() {
		return bookPageCount2_1;
	}

	public void setBookPageCount2_1(String pageCount) {
		this.bookPageCount2_1 = pageCount;
	}

	public String getBookPageCount3_1() {
		return bookPageCount3_1;
	}

	public void setBookPageCount3_1(String pageCount) {
		this.bookPageCount3_1 = pageCount;
	}

	public String getBookPageCount4_1() {
		return bookPageCount4_1;
	}

	public void setBookPageCount4_1(String pageCount) {
		this.bookPageCount4_1 = pageCount;
	}

	public String getBookPageCount5_1() {
		return bookPageCount5_1;
	}

	public void setBookPageCount5_1(String pageCount) {
		this.bookPageCount5_1 = pageCount;
	}




	/**
	 * The standard JavaBeans introspector reads this pair as a property named bookPageCount1_lh1,
	 * with the underscore kept, so any mapping that goes by property name must use that exact
	 * spelling.
	 */
	public String getBookPageCount1_lh1() {
		return bookPageCount1_lh1;
	}

	public void setBookPageCount1_lh1(String pageCount) {
		this.bookPageCount1_lh1 = pageCount;
	}

	public String getBookPageCount2_lh1() {
		return bookPageCount2_lh1;
	}

	public void setBookPageCount2_lh1(String pageCount) {
		this.bookPageCount2_lh1 = pageCount;
	}

	public String getBookPageCount3_lh1() {
		return bookPageCount3_lh1;
	}

	public void setBookPageCount3_lh1(String pageCount) {
		this.bookPageCount3_lh1 = pageCount;
	}

	public String getBookPageCount4_lh1() {
		return bookPageCount4_lh1;
	}

	public void setBookPageCount4_lh1(String pageCount) {
		this.bookPageCount4_lh1 = pageCount;
	}

	public String getBookPageCount5_lh1() {
		return bookPageCount5_lh1;
	}

	public void setBookPageCount5_lh1(String pageCount) {
		this.bookPageCount5_lh1 = pageCount;
	}

	
	
	
	public String getBookPageCount1_1_lh1() {
		return bookPageCount1_1_lh1;
	}

	public void setBookPageCount1_1_lh1(String pageCount) {
		this.bookPageCount1_1_lh1 = pageCount;
	}

	public String getBookPageCount2_1_lh1() {
		return bookPageCount2_1_lh1;
	}

	public void setBookPageCount2_1_lh1(String pageCount) {
		this.bookPageCount2_1_lh1 = pageCount;
	}

	public String getBookPageCount3_1_lh1() {
		return bookPageCount3_1_lh1;
	}

	public void setBookPageCount3_1_lh1(String pageCount) {
		this.bookPageCount3_1_lh1 = pageCount;
	}

	public String getBookPageCount4_1_lh1() {
		return bookPageCount4_1_lh1;
	}

	public void setBookPageCount4_1_lh1(String pageCount) {
		this.bookPageCount4_1_lh1 = pageCount;
	}

	public String getBookPageCount5_1_lh1() {
		return bookPageCount5_1_lh1;
	}

	public void setBookPageCount5_1_lh1(String pageCount) {
		this.bookPageCount5_1_lh1 = pageCount;
	}



	
	/**
	 * The _lh2 groups follow the same direct store-and-return pattern and have no link to the _lh1
	 * or _lh3 values with the same index.
	 */
	public String getBookPageCount1_lh2() {
		return bookPageCount1_lh2;
	}

	public void setBookPageCount1_lh2(String pageCount) {
		this.bookPageCount1_lh2 = pageCount;
	}

	public String getBookPageCount2_lh2() {
		return bookPageCount2_lh2;
	}

	public void setBookPageCount2_lh2(String pageCount) {
		this.bookPageCount2_lh2 = pageCount;
	}

	public String getBookPageCount3_lh2() {
		return bookPageCount3_lh2;
	}

	public void setBookPageCount3_lh2(String pageCount) {
		this.bookPageCount3_lh2 = pageCount;
	}

	public String getBookPageCount4_lh2() {
		return bookPageCount4_lh2;
	}

	public void setBookPageCount4_lh2(String pageCount) {
		this.bookPageCount4_lh2 = pageCount;
	}

	public String getBookPageCount5_lh2() {
		return bookPageCount5_lh2;
	}

	public void setBookPageCount5_lh2(String pageCount) {
		this.bookPageCount5_lh2 = pageCount;
	}

	
	public String getBookPageCount1_1_lh2() {
		return bookPageCount1_1_lh2;
	}

	public void setBookPageCount1_1_lh2(String pageCount) {
		this.bookPageCount1_1_lh2 = pageCount;
	}

	public String getBookPageCount2_1_lh2() {
		return bookPageCount2_1_lh2;
	}

	public void setBookPageCount2_1_lh2(String pageCount) {
		this.bookPageCount2_1_lh2 = pageCount;
	}

	public String getBookPageCount3_1_lh2() {
		return bookPageCount3_1_lh2;
	}

	public void setBookPageCount3_1_lh2(String pageCount) {
		this.bookPageCount3_1_lh2 = pageCount;
	}

	public String getBookPageCount4_1_lh2() {
		return bookPageCount4_1_lh2;
	}

	public void setBookPageCount4_1_lh2(String pageCount) {
		this.bookPageCount4_1_lh2 = pageCount;
	}

	public String getBookPageCount5_1_lh2() {
		return bookPageCount5_1_lh2;
	}

	public void setBookPageCount5_1_lh2(String pageCount) {
		this.bookPageCount5_1_lh2 = pageCount;
	}

	
	public String getBookPageCount1_lh3() {
		return bookPageCount1_lh3;
	}

	public void setBookPageCount1_lh3(String pageCount) {
		this.bookPageCount1_lh3 = pageCount;
	}

	public String getBookPageCount2_lh3() {
		return bookPageCount2_lh3;
	}

	public void setBookPageCount2_lh3(String pageCount) {
		this.bookPageCount2_lh3 = pageCount;
	}

	public String getBookPageCount3_lh3() {
		return bookPageCount3_lh3;
	}

	public void setBookPageCount3_lh3(String pageCount) {
		this.bookPageCount3_lh3 = pageCount;
	}

	public String getBookPageCount4_lh3() {
		return bookPageCount4_lh3;
	}

	public void setBookPageCount4_lh3(String pageCount) {
		this.bookPageCount4_lh3 = pageCount;
	}

	public String getBookPageCount5_lh3() {
		return bookPageCount5_lh3;
	}

	public void setBookPageCount5_lh3(String pageCount) {
		this.bookPageCount5_lh3 = pageCount;
	}

	
	public String getBookPageCount1_1_lh3() {
		return bookPageCount1_1_lh3;
	}

	public void setBookPageCount1_1_lh3(String pageCount) {
		this.bookPageCount1_1_lh3 = pageCount;
	}

	public String getBookPageCount2_1_lh3() {
		return bookPageCount2_1_lh3;
	}

	public void setBookPageCount2_1_lh3(String pageCount) {
		this.bookPageCount2_1_lh3 = pageCount;
	}

	public String getBookPageCount3_1_lh3() {
		return bookPageCount3_1_lh3;
	}

	public void setBookPageCount3_1_lh3(String pageCount) {
		this.bookPageCount3_1_lh3 = pageCount;
	}

	public String getBookPageCount4_1_lh3() {
		return bookPageCount4_1_lh3;
	}

	public void setBookPageCount4_1_lh3(String pageCount) {
		this.bookPageCount4_1_lh3 = pageCount;
	}

	public String getBookPageCount5_1_lh3() {
		return bookPageCount5_1_lh3;
	}

	public void setBookPageCount5_1_lh3(String pageCount) {
		this.bookPageCount5_1_lh3 = pageCount;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public int getBookMark() {
		return bookMark;
	}

	/**
	 * The parameter is named pageCount but is written into bookMark; any int, including a negative
	 * one, is stored.
	 */
	public void setBookMark(int pageCount) {
		this.bookMark = pageCount;
	}

	public int getBookMark_1() {
		return bookMark_1;
	}

	/**
	 * Writes bookMark_1 only; bookMark keeps its value.
	 */
	public void setBookMark_1(int pageCount) {
		this.bookMark_1 = pageCount;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public double getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(double lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * Builds a debug string by concatenation, so null fields print as the text null. It covers the
	 * ids, the URI, the plain and _1 page-count groups, bgColor, both bookmarks, fontSize and
	 * lineHeight, but none of the thirty _lh fields. Two objects that differ only in those fields
	 * therefore print the same. A new instance prints bookMark=0, fontSize=0 and lineHeight=0.0.
	 */
	@Override
	public String toString() {
		return "BookSettings [userId=" + userId + ", textBookId=" + textBookId
				+ ", bookPageUri=" + bookPageUri + ", bookPageCount1=" + bookPageCount1 + ", bookPageCount2="
				+ bookPageCount2 + ", bookPageCount3=" + bookPageCount3 + ", bookPageCount4="
				+ bookPageCount4 + ", bookPageCount5=" + bookPageCount5 + ", bookPageCount1_1="
				+ bookPageCount1_1 + ", bookPageCount2_1=" + bookPageCount2_1 + ", bookPageCount3_1="
				+ bookPageCount3_1 + ", bookPageCount4_1=" + bookPageCount4_1 + ", bookPageCount5_1="
				+ bookPageCount5_1 + ", bgColor=" + bgColor + ", bookMark=" + bookMark + ", bookMark_1="
				+ bookMark_1 + ", fontSize=" + fontSize + ", lineHeight=" + lineHeight + "]";
	}

	
}
