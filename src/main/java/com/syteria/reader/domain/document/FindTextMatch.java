/*
 * One search hit: snippet text, match bounds within it, and anchor.
 */
package com.syteria.reader.domain.document;

public class FindTextMatch {
    public String mSnippetText;
    public int mStartPosInSnippet;
    public int mEndPosInSnippet;
    public TextAnchor mTextAnchor;
}
