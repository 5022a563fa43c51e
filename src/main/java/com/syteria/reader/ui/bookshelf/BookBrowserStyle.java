package com.syteria.reader.ui.bookshelf;

/**
 * 书架浏览模式
 */
public enum BookBrowserStyle {
    /**
     * 列表方式
     */
    List,
    /**
     * 网格方式
     */
    Grid
}
