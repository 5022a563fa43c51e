package com.galvovex.cebx.api.doc;

/**
 * 文档;
 * 
 * 
 */
public interface DocInfo {
}
