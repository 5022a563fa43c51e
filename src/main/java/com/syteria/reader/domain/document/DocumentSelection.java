/*
 * Generic holder pairing a text anchor of type T with sample text for it. The two fields are
 * replaced separately through their setters, so callers must keep them matching.
 */
package com.syteria.reader.domain.document;

public class DocumentSelection<T extends TextAnchor> {
    private T mTextAnchor;
    private String mSampleText;

    public DocumentSelection(T anchor, String sampleText) {
        mTextAnchor = anchor;
        mSampleText = sampleText;
    }

    public T getTextAnchor() {
        return mTextAnchor;
    }

    public void setTextAnchor(T mTextAnchor) {
        this.mTextAnchor = mTextAnchor;
    }

    public String getSampleText() {
        return mSampleText;
    }

    public void setSampleText(String mSampleText) {
        this.mSampleText = mSampleText;
    }
}
