package com.galvovex.mobile.study.entity;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 关系映射与实体转换
 */
public abstract class DatabaseBuilder<T> {

    /**
     * 创建数据表
     */
    public abstract void buildDbs();

    /**
     * 组装: cursor -> entity
     */
    public abstract T build(Cursor cursor);

    /**
     * 拆解: entity -> cv
     */
    public abstract ContentValues deconstruct(T entity);
}
