/*
 * Serializable group of exam-news items with an id and a name; its item list may be null and is
 * stored as given.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考试资讯分组
 */
public class InfoGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ArrayList<Info> infoList;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<Info> getInfoList() { return infoList; }
    public void setInfoList(ArrayList<Info> infoList) { this.infoList = infoList; }
}
