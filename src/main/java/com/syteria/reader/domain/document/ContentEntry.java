/*
 * Abstract node of a table of contents: a title, child entries, its index and depth in the table,
 * a count of descendants, and anchors to its page and content position.
 */
package com.syteria.reader.domain.document;

public abstract class ContentEntry {
	public abstract boolean isValid();
	
	public abstract String getTitle();
	public abstract int getChildCount();
	public abstract ContentEntry[] getChildEntries();
	
	public abstract int getContentIndex();
	public abstract int getTopLevelIndex();
	public abstract int getDepth();			// depth in content table
	public abstract int getDescendantCount();
	
	public abstract PageAnchor getPageAnchor();
	public abstract PointAnchor getContentAnchor();
}
