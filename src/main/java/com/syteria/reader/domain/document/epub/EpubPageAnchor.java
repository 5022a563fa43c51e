package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.PageAnchor;

/**
 * @ingroup Document
 * EpubDocument页面锚点
 */
public abstract class EpubPageAnchor extends PageAnchor {
    
}
