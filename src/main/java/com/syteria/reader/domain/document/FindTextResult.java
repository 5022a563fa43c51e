/*
 * Search output whose text and matches start out empty rather than null; discard() only sets a
 * flag.
 */
package com.syteria.reader.domain.document;

public class FindTextResult {
    public String mText = "";
    public FindTextMatch[] mMatches = new FindTextMatch[0];
    protected boolean mIsDiscarded = false;

    public boolean getIsDiscarded() {
        return mIsDiscarded;
    }

    public void discard() {
        mIsDiscarded = true;
    }
}
