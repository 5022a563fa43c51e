/*
 * Parcelable search hit holding six strings: page index, resource URI, text, start index, left and
 * top. Numeric values stay as strings and are parsed by the search adapter when sorting and
 * highlighting.
 */
package org.oblefen.menu;

import android.os.Parcel;
import android.os.Parcelable;

public class EpubSearchEntity implements Parcelable {

	public String pageIndex;
	/** 搜索得到内容所在的标签及其所属章节的xpath */
	public String resourceUri;
	public String text;
	/** 搜索内容在标签内的起始位置 */
	public String startIndex;
	/** 搜索内容在标签内文本的left值 */
	public String left;
	/** 搜索内容在标签内文本的top值 */
	public String top;

	/**
	 * Leaves every field null; the adapter's comparator then treats this hit as equal to any
	 * other.
	 */
	public EpubSearchEntity() {

	}

	public EpubSearchEntity(String pageIndex, String resourceUri, String text,
			String startIndex, String left, String top) {
		super();
		this.pageIndex = pageIndex;
		this.resourceUri = resourceUri;
		this.text = text;
		this.startIndex = startIndex;
		this.left = left;
		this.top = top;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	public String getText() {
		return text;
	}

	public String getStartIndex() {
		return startIndex;
	}

	public String getTop() {
		return top;
	}

	public String getLeft() {
		return left;
	}

	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor field for field, or
		// values land in the wrong fields.
		dest.writeString(pageIndex);
		dest.writeString(resourceUri);
		dest.writeString(text);
		dest.writeString(startIndex);
		dest.writeString(left);
		dest.writeString(top);
	}

	public EpubSearchEntity(Parcel in) {
		this.pageIndex = in.readString();
		this.resourceUri = in.readString();
		this.text = in.readString();
		this.startIndex = in.readString();
		this.left = in.readString();
		this.top = in.readString();
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<EpubSearchEntity> CREATOR = new Parcelable.Creator<EpubSearchEntity>() {
		@Override
		public EpubSearchEntity createFromParcel(Parcel in) {
			return new EpubSearchEntity(in);
		}

		@Override
		public EpubSearchEntity[] newArray(int size) {
			return new EpubSearchEntity[size];
		}
	};

}
