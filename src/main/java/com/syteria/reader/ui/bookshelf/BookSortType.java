package com.syteria.reader.ui.bookshelf;

/**
 * 书籍排列方式
 * 
 */
public enum BookSortType {
    /**
     * 按名字排列方式
     */
    LIST_SORT_BY_NAME,
    /**
     * 按作者排列方式
     */
    LIST_SORT_BY_AUTHOR,
    /**
     * 按分组排列方式
     */
    LIST_SORT_BY_GROUP,
    /**
     * 网格方式排列
     */
    GRID_SORT_BY_DEFAULT
}
