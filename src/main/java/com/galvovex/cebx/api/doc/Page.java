package com.galvovex.cebx.api.doc;

/**
 * <p>
 * 页面;
 * </p>
 * 
 */
public interface Page {
    /**
     * 当前页页码
     */
    int getIndex();
}
