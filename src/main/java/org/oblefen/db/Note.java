package org.oblefen.db;

import java.io.Serializable;

/**
 * A note or highlight as the page's script reports it while it is being added or edited: its
 * highlight class (colour), note text, highlighted text with its paragraph and start index, the
 * box on the page and what is being done ("add", "append", "view").
 */
public class Note implements Serializable {
    private static final long serialVersionUID = 1L;

    private String modifyNoteType;
    private String cls;
    private String mark;
    private String htContent;
    private String htParContent;
    private String htStartIndex;
    private String left;
    private String top;
    private String width;
    private String height;

    public String getModifyNoteType() {
        return modifyNoteType;
    }

    public void setModifyNoteType(String modifyNoteType) {
        this.modifyNoteType = modifyNoteType;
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

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
