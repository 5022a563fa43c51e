package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.PageDrawable;

/**
 * @ingroup Document
 * EpubDocument绘制页面
 */
public abstract class EpubPageDrawable extends PageDrawable {
    
}
