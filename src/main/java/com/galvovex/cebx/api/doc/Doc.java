package com.galvovex.cebx.api.doc;

/**
 * <p>
 * 稿件; cebx 文件中的一篇文档。
 * </p>
 * 
 */
public interface Doc {
}
