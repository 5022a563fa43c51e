/* Stand-in for the outside reader library (FBReader-style, not served): a tree node with its level and children. */
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> {
	public final T Parent;
	public final int Level;
	private final ArrayList<T> mySubtrees = new ArrayList<T>();

	protected ZLTree() {
		Parent = null;
		Level = 0;
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		Level = parent.Level + 1;
		((ZLTree<T>) parent).mySubtrees.add((T) this);
	}

	public final boolean hasChildren() {
		return !mySubtrees.isEmpty();
	}

	public final List<T> subtrees() {
		return Collections.unmodifiableList(mySubtrees);
	}
}
