/*
 * Per-page typesetting result with chapter and page indices that default to -1, plus two boundary
 * flags.
 */
package com.syteria.reader.domain.document.epub;

class EpubSingleTypesettingResult extends EpubTypesettingResult {
    
    public long mChapterIndex = -1l;
    public long mChapterPageIndex = -1l;
    public boolean mIsBeforeFirstPage = false;
    public boolean mIsAfterLastPage = false;
}
