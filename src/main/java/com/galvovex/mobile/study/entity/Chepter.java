/*
 * Serializable chapter record: id, name, and two lists that may each be null, video sections or
 * exercise papers, stored and returned as given.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 章节: 小节(视频) 或 练习试卷
 */
public class Chepter implements Serializable {

    /**
     * Fixed at 1, so saved instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ArrayList<Section> sectionList;
    private ArrayList<Paper> paperList;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<Section> getSectionList() { return sectionList; }
    public void setSectionList(ArrayList<Section> sectionList) { this.sectionList = sectionList; }
    public ArrayList<Paper> getPaperList() { return paperList; }
    public void setPaperList(ArrayList<Paper> paperList) { this.paperList = paperList; }
}
