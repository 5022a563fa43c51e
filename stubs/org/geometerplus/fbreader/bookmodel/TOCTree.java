/* Stand-in for the outside reader library (FBReader-style, not served): a table of contents entry. */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public final class TOCTree extends ZLTree<TOCTree> {
	private final String myText;
	private final Reference myReference;
	private boolean myIsExpanded;
	String myNumPercent = "";

	TOCTree() {
		myText = null;
		myReference = null;
	}

	TOCTree(TOCTree parent, String text, int paragraphIndex) {
		super(parent);
		myText = text;
		myReference = new Reference(paragraphIndex);
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}

	public boolean getIsExpanded() {
		return myIsExpanded;
	}

	public void setIsExpanded(boolean expanded) {
		myIsExpanded = expanded;
	}

	/** Where the entry starts, as a percentage of the book's paragraphs. */
	public String getNumPercent() {
		return myNumPercent;
	}

	public static final class Reference {
		public final int ParagraphIndex;

		Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}
}
