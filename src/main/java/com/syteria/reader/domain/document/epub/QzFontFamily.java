package com.syteria.reader.domain.document.epub;

/**
 * Font families offered for EPUB typesetting.
 */
public enum QzFontFamily {
    CODE,           // 代码
    SERIF,
    SYMBOL,         // 符号
    FANG_SONG,      // 仿宋
    HEI_TI,         // 黑体
    XI_HEI_TI,      // 细黑体
    KAI_TI,         // 楷体
    SONG_TI,        // 宋体
    XIAO_BIAO_SONG, // 小标宋

}
