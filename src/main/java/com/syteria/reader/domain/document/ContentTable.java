/*
 * Abstract table of contents that navigates a tree of ContentEntry nodes. Subclasses supply the
 * top-level entries, lookup by anchor, and the isEntryAfter test. On top of these, the base class
 * finds a top-level entry and the previous and next entries, skipping any entry whose isValid is
 * false. The order between entries is judged by getContentIndex.
 */
package com.syteria.reader.domain.document;

import android.os.Looper;

public abstract class ContentTable {
	public abstract ContentEntry[] getTopLevelEntries();
	public abstract ContentEntry findEntry(Anchor anchor);
	
	protected ContentTable() {
	}
	
	/**
	 * Maps the entry found for the anchor to the top-level entry at its getTopLevelIndex; returns
	 * null when no entry matches.
	 */
	public ContentEntry findTopLevelEntry(Anchor anchor) {
		ContentEntry entry = findEntry(anchor);
		if (entry == null) {
			return null;
		} else {
			int index = entry.getTopLevelIndex();
			return getTopLevelEntries()[index];
		}
	}
	
	public ContentEntry findNextEntry(ContentEntry entry) {
		return entry == null ? null : doFindNextEntry(getTopLevelEntries(), entry);
	}
	
	public ContentEntry findPrevEntry(ContentEntry entry) {
		return entry == null ? null : doFindPrevEntry(getTopLevelEntries(), entry);
	}
	
	abstract protected boolean isEntryAfter(ContentEntry entry, CharAnchor anchor);
	
	/**
	 * Scans from the last entry backwards and searches each entry's children before the entry
	 * itself, so the deepest, latest entry whose content index is below the given one wins.
	 * Example: for top-level indexes 0 and 5, where 5 has a child 7, searching before 9 returns
	 * child 7.
	 */
	protected ContentEntry doFindPrevEntry(ContentEntry entries[], ContentEntry entry) {
		assert entries != null;
		assert entries.length > 0;
		ContentEntry result = null;
		for (int i = entries.length - 1; i >= 0; --i) {
			if (!entries[i].isValid())
				continue;
			if (entries[i].getChildCount() > 0) {
				result = doFindPrevEntry(entries[i].getChildEntries(), entry);
			}
			if (result != null)
				return result;
			if (entries[i].getContentIndex() < entry.getContentIndex())
				result = entries[i];
			if (result != null)
				return result;
		}
		return null;
	}
	
	/**
	 * Walks forward in document order, checking a parent before its children, and returns the
	 * first valid entry whose content index exceeds the given one. Example: for top-level 0 with
	 * children 2 and 4, followed by 6, a search after 2 rejects 0, then child 2, and returns child
	 * 4.
	 */
	protected ContentEntry doFindNextEntry(ContentEntry entries[], ContentEntry entry) {
		assert entries != null;
		assert entries.length > 0;
		ContentEntry result = null;
		for (int i = 0; i < entries.length; ++i) {
			if (!entries[i].isValid())
				continue;
			if (entries[i].getContentIndex() > entry.getContentIndex()) {
				result = entries[i];
			}
			if (result != null)
				return result;
			if (entries[i].getChildCount() > 0) {
				result = doFindNextEntry(entries[i].getChildEntries(), entry);
			}
			if (result != null)
				return result;
		}
		return null;
	}
	
	/**
	 * Keeps the last valid entry at this level that does not lie after the anchor, then descends
	 * into its children, preferring a deeper match when there is one. Returns null when the first
	 * valid entry already lies after the anchor.
	 */
	protected ContentEntry doFindEntry(ContentEntry entries[], CharAnchor anchor) {
		assert entries != null && anchor != null;
		assert entries.length > 0;
		ContentEntry result = null;
		for (int i = 0; i < entries.length; ++i) {
			if (!entries[i].isValid())
				continue;
			// Stop when we get to the entries after the anchor
			if (isEntryAfter(entries[i], anchor)) {
				break;
			}
			result = entries[i];
		}
		if (result != null && result.getChildEntries().length > 0) {
			ContentEntry child = doFindEntry(result.getChildEntries(), anchor);
			if (child != null) {
				// Only update to point deeper in the tree
				result = child;
			}
		}
		return result;
	}
	
	/**
	 * True only on the thread that runs the main Looper, which is the UI thread.
	 */
	protected boolean checkAccess() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
	
	/**
	 * Returns the title of the content table.
	 */
	abstract public String getTitle();
	
	/**
	 * Modify the title of the content table.
	 */
	abstract public void setTitle(String title);
	
	/**
	 * Remove the specified entry from the content table.
	 */
	abstract public void removeEntry(ContentEntry entry);
}
