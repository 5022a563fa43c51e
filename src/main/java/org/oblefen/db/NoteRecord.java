/*
 * Holds one note or highlight record for a user and textbook as plain String fields, with getters
 * and setters, a copying clone and a toString that lists every field. All values, including index
 * and htStartIndex, are kept as strings, and nothing here parses or validates them.
 */
package org.oblefen.db;

public class NoteRecord {
	// 用户id
	private String userId;
	// 教材id
	private String textBookId;

	private String uri;

	private String htColor;

	private String serializedHighlights;

	private String index;

	private String cls;

	private String mark;

	/**
	 * Unlike the other fields this one is public, so it can be read or written directly as well as
	 * through getCreatetime and setCreatetime.
	 */
	public String createtime;

	private String htContent;

	private String htParContent;

	private String htStartIndex;

	private String landLeft;

	private String landTop;

	private String portLeft;

	private String portTop;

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

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getHtColor() {
		return htColor;
	}

	public void setHtColor(String htColor) {
		this.htColor = htColor;
	}

	public String getSerializedHighlights() {
		return serializedHighlights;
	}

	public void setSerializedHighlights(String serializedHighlights) {
		this.serializedHighlights = serializedHighlights;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getHtContent() {
		return htContent;
	}

	public void setHtContent(String htContent) {
		this.htContent = htContent;
	}

	public String getHtParContent() {
		return htParContent;
	}

	public void setHtParContent(String htParContent) {
		this.htParContent = htParContent;
	}

	public String getHtStartIndex() {
		return htStartIndex;
	}

	public void setHtStartIndex(String htStartIndex) {
		this.htStartIndex = htStartIndex;
	}

	public String getLandLeft() {
		return landLeft;
	}

	public void setLandLeft(String landLeft) {
		this.landLeft = landLeft;
	}

	public String getLandTop() {
		return landTop;
	}

	public void setLandTop(String landTop) {
		this.landTop = landTop;
	}

	public String getPortLeft() {
		return portLeft;
	}

	public void setPortLeft(String portLeft) {
		this.portLeft = portLeft;
	}

	public String getPortTop() {
		return portTop;
	}

	public void setPortTop(String portTop) {
		this.portTop = portTop;
	}

	/**
	 * Makes the copy by building a new NoteRecord through the setters instead of calling
	 * super.clone, so the class needs no Cloneable and no CloneNotSupportedException can arise.
	 * Since every field is an immutable String, copying the references gives an independent
	 * record. A field added to the class must be added here too, or clones will lose it.
	 */
	@Override
	public NoteRecord clone() {
		NoteRecord note = new NoteRecord();
		note.setUserId(this.userId);
		note.setTextBookId(this.textBookId);
		note.setUri(this.uri);
		note.setHtColor(this.htColor);
		note.setSerializedHighlights(this.serializedHighlights);
		note.setIndex(this.index);
		note.setCls(this.cls);
		note.setMark(this.mark);
		note.setCreatetime(this.createtime);
		note.setHtContent(this.htContent);
		note.setHtParContent(this.htParContent);
		note.setHtStartIndex(this.htStartIndex);
		note.setLandLeft(this.landLeft);
		note.setLandTop(this.landTop);
		note.setPortLeft(this.portLeft);
		note.setPortTop(this.portTop);
		return note;
	}

	/**
	 * Lists all sixteen fields in declaration order, printing null for any that are unset.
	 */
	@Override
	public String toString() {
		return "NoteRecord [userId=" + userId + ", textBookId=" + textBookId
				+ ", uri=" + uri + ", htColor=" + htColor
				+ ", serializedHighlights=" + serializedHighlights + ", index="
				+ index + ", cls=" + cls + ", mark=" + mark + ", createtime="
				+ createtime + ", htContent=" + htContent + ", htParContent="
				+ htParContent + ", htStartIndex=" + htStartIndex
				+ ", landLeft=" + landLeft + ", landTop=" + landTop
				+ ", portLeft=" + portLeft + ", portTop=" + portTop + "]";
	}

}
