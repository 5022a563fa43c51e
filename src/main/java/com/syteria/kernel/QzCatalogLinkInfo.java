/*
 * Stores a start position and the catalog titles for every level. Both references are kept as
 * passed, not copied.
 */
package com.syteria.kernel;

/**
 * 目录链接的结构
 */
public class QzCatalogLinkInfo {
	/**
	 * 目录链接对应的起始位置
	 */
	public QzFlowPosition mFlowPos;
	/**
	 * 目录链接对应的目录名称集合，包含全部级别的目录名称
	 */
	public String[] mLinkTexts;

	public QzCatalogLinkInfo(QzFlowPosition position, String[] texts) {
		this.mFlowPos = position;
		this.mLinkTexts = texts;
	}

	public QzCatalogLinkInfo() {

	}
}
