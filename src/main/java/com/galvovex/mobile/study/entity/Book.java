/*
 * Serializable book record: id, name and two lists that may each be null, chapters or exam papers.
 * The setters store the lists as given and the getters return them.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课本: 章节列表(课程, 练习) 或 试卷列表
 */
public class Book implements Serializable {

    /**
     * Fixed at 1, so saved instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ArrayList<Chepter> chepterList;
    private ArrayList<Paper> paperList;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<Chepter> getChepterList() { return chepterList; }
    public void setChepterList(ArrayList<Chepter> chepterList) { this.chepterList = chepterList; }
    public ArrayList<Paper> getPaperList() { return paperList; }
    public void setPaperList(ArrayList<Paper> paperList) { this.paperList = paperList; }
}
