/*
 * Serializable holder for one exam-information entry: an id, a name and the list of InfoGroup
 * groups under it, all set and read through plain accessors with no checks.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考试资讯: 分组列表
 */
public class Information implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Null until setInfoGroupList is called; the getter hands back this same list object, so
     * changes to it show up here.
     */
    private ArrayList<InfoGroup> infoGroupList;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<InfoGroup> getInfoGroupList() { return infoGroupList; }
    public void setInfoGroupList(ArrayList<InfoGroup> infoGroupList) { this.infoGroupList = infoGroupList; }
}
