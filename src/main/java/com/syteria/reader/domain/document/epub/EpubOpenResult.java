/*
 * Holds what the engine needs after an EPUB opens: the flat manifest array and the book object.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.kernel.epublib.QzeBook;

/**
 * @ingroup Document
 * EpubDocument打开成功后产生的内部数据结构
 */
public class EpubOpenResult {
    
    /**
     * Dke引擎采用的Manifest数据
     */
    public String[] mDkeManifest;
    
    /**
     * Dke引擎采用的Book对象
     */
    public QzeBook mDkeBook;
    
    public EpubOpenResult() {
        // Empty array, not null, until filled.
        mDkeManifest = new String[0];
        mDkeBook = null;
    }
}
