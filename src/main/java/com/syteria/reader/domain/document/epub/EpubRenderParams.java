/*
 * EPUB display settings that add a chapter-position pattern and a flag for showing it to the base
 * render parameters.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.DocRenderParams;

/**
 * @ingroup Document
 * Epub文档的显示参数
 */
public class EpubRenderParams extends DocRenderParams {
    public String mChapterPosPattern = null;    //!< 页面显示的章节位置模板.
    public boolean mShowChapterPos = false;    //!< 是否显示章节位置.
    
    public EpubRenderParams(){
    }
    
    public EpubRenderParams(EpubRenderParams another){
        super(another);
        mChapterPosPattern = another.mChapterPosPattern;
        mShowChapterPos = another.mShowChapterPos;
    }
    
     /**
      * Copies through the EPUB copy constructor, so the two extra fields travel with the base
      * ones.
      */
     @Override
    public DocRenderParams copy(){
        return (new EpubRenderParams(this));
    }
}
