package org.oblefen;

import java.io.InputStream;

/**
 * A resource of the book (or a bundled asset) as served to the web view: its MIME type, its data
 * and, where known, its size in bytes (-1 when unknown).
 */
public class ResourceResponse {
    private String mMimeType;
    private InputStream mData;
    private long mSize = -1;

    public ResourceResponse(String mimeType, InputStream data) {
        mMimeType = mimeType;
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public InputStream getData() {
        return mData;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
