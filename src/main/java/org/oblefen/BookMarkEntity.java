/*
 * Holds one bookmark as public fields (a resource URI, index, left and top strings, content text,
 * a creation-time string and a chapter number) and lets Android carry it between components as a
 * Parcel. writeToParcel and the Parcel constructor share one field order: resourceUri, index,
 * left, top, content, createtime, chapterIndex. The platform rebuilds instances through CREATOR,
 * which calls that constructor.
 */
package org.oblefen;

import android.os.Parcel;
import android.os.Parcelable;

public class BookMarkEntity implements Parcelable {

    public String resourceUri;

    public String index;

    public String top;

    public String left;

    public String content;

    public String createtime;

    public int chapterIndex;

    /**
     * The parameter order puts left before top, unlike the field declarations, so callers must
     * pass the horizontal value first.
     */
    public BookMarkEntity(String resourceUri, String index, String left,
            String top, String content, String createtime, int chapterIndex) {
        this.resourceUri = resourceUri;
        this.index = index;
        this.left = left;
        this.top = top;
        this.content = content;
        this.createtime = createtime;
        this.chapterIndex = chapterIndex;
    }

    public BookMarkEntity() {
    }

    public String getResourceUri() {
        return this.resourceUri;
    }

    public String getIndex() {
        return this.index;
    }

    public String getTop() {
        return this.top;
    }

    public String getLeft() {
        return this.left;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreatetime() {
        return this.createtime;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing the order on only one
     * side would put each string into the wrong field without any error.
     */
    public BookMarkEntity(Parcel in){
        resourceUri = in.readString();
        index = in.readString();
        left = in.readString();
        top = in.readString();
        content = in.readString();
        createtime = in.readString();
        chapterIndex = in.readInt();
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and an int, with no file descriptors to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceUri);
        dest.writeString(index);
        dest.writeString(left);
        dest.writeString(top);
        dest.writeString(content);
        dest.writeString(createtime);
        dest.writeInt(chapterIndex);
    }

    public static final Creator<BookMarkEntity> CREATOR = new Creator<BookMarkEntity>() {
        @Override
        public BookMarkEntity createFromParcel(Parcel in) {
            return new BookMarkEntity(in);
        }

        @Override
        public BookMarkEntity[] newArray(int size) {
            // The array has the requested length but every slot is null; the platform fills it.
            return new BookMarkEntity[size];
        }
    };
}
