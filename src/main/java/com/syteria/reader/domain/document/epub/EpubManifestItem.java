/*
 * Base chapter entry holding a fixed id, plus a path and a name that setters may replace later.
 */
package com.syteria.reader.domain.document.epub;

/**
 * @ingroup Document
 * EpubDocument的Manifest配置章节项
 */
public abstract class EpubManifestItem {
    /**
     * 章节项Id
     */
    protected final String mItemId;
    
    /**
     * 章节项的相对路径
     */
    protected String mItemPath;
    
    /**
     * 章节项的Name
     */
    protected String mItemName;
    
    /**
     * Stores the arguments as given, so a null path or name stays null.
     */
    public EpubManifestItem(String itemId, String itemPath, String itemName) {
        mItemId = itemId;
        mItemPath = "";
        mItemName = "";
        mItemPath = itemPath;
        mItemName = itemName; 
    }
    
    /**
     * 获取章节项的Id
     */
    public String getItemId() {
        return mItemId;
    }
    
    /**
     * 获取章节项的相对路径
     */
    public String getItemPath() {
        return mItemPath;
    }
    
    /**
     * 设置章节项的相对路径
     * @param itemPath 章节项的相对路径.
     */
    public void setItemPath(String itemPath) {
        // The manifest writes this path into the navPoint content src when it builds its table of
        // contents.
        mItemPath = itemPath;
    }
    
    /**
     * 获取章节项的Name
     */
    public String getItemName() {
        return mItemName;
    }
    
    /**
     * 设置章节项的Name
     * @param itemName 章节项的Name.
     */
    public void setItemName(String itemName) {
        mItemName = itemName;
    }
}
