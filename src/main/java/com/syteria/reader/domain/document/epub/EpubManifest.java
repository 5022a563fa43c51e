/*
 * Ordered list of EPUB chapters (id, relative path, name) that is handed to the engine in two
 * forms: a flat id/path string array and a navMap table-of-contents XML string. Chapters keep the
 * order of addChapter calls, and both exports walk the list in that order.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.common.xml.XmlHelper;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @ingroup Document
 * EpubDocument的Manifest配置
 */
public class EpubManifest {
    
    /**
     * 章节信息列表
     */
    protected LinkedList<EpubChapterItem> mChapterList;
    
    /**
     * 是否需要刷新manifest指定的实际数据信息
     */
    protected boolean mNeedsRefresh;
    
    public EpubManifest() {
        mChapterList = new LinkedList<EpubChapterItem>();
        mNeedsRefresh = true;
    }
    
    /** 
     * 获取章节数目
     */
    public int getChapterCount() {
        return mChapterList.size();
    }
    
    /***
     * 获取epub书章节列表
     */
    public EpubChapterItem[] getChapters() {
        // Returns a new array on each call, so changing it does not change the list.
        return mChapterList.toArray(new EpubChapterItem[0]);
    }
    
    public void addChapter(String chapterId, String chapterPath, String chapterName) {
        mChapterList.add(new EpubChapterItem(chapterId, chapterPath, chapterName));
    }
    
    protected String[] toDkeManifest() {
        // Two slots per chapter: chapters a and b yield [idA, pathA, idB, pathB].
        String[] dkeManifest = new String[mChapterList.size() * 2];
        int index = 0;
        for (EpubChapterItem chapter : mChapterList) {
            dkeManifest[index++] = chapter.mItemId;
            dkeManifest[index++] = chapter.mItemPath;
        }
        return dkeManifest;
    }
    
    /*
     * Converts toc format into an XML document.
     */
    protected String getDkeTocXml() {
        Node xmlMap = XmlHelper.newRoot("navMap");
        for (EpubManifestItem chapter : mChapterList) {
            // Each chapter becomes navPoint > navLabel > text holding its name, plus a content
            // element whose src is its path.
            Element xmlPoint = XmlHelper.insertTag(xmlMap, "navPoint");
            Node xmlLabel = XmlHelper.insertTag(xmlPoint, "navLabel");
            XmlHelper.insertTag(xmlLabel, "text", chapter.getItemName());
            Element xmlContent = XmlHelper.insertTag(xmlPoint, "content");
            xmlContent.setAttribute("src", chapter.getItemPath());
        }
        // On a serialization failure the empty string is returned.
        String dkeTocXml = "";
        try {
            dkeTocXml = XmlHelper.stringOf(xmlMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dkeTocXml;
    }
}
