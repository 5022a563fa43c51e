/*
 * Plain holder of a category's id, name and favourite count.
 */
package com.galvovex.mobile.study.entity;

/**
 * 我的收藏
 */
public class Favourite {

    public int categoryId;
    public String categoryName;
    public int favCount;
}
