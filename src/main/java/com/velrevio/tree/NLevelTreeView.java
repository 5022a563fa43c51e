package com.velrevio.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;

/**
 * List of a table of contents in as many levels as it has: tapping an entry with children opens
 * or closes them (with the expand listener told before and after), and every tap goes to the
 * click listener.
 */
public class NLevelTreeView extends ListView implements AdapterView.OnItemClickListener {
	public interface OnTreeNodeClickListener {
		void onTreeNodeClick(NLevelTreeView treeView, TOCTree node);
	}

	public interface OnTreeNodeExpandListener {
		void onTreeNodeAfterExpand(NLevelTreeView treeView, List<TOCTree> expandedNodeList, TOCTree expandNode);

		void onTreeNodeBeforeExpand(NLevelTreeView treeView, List<TOCTree> expandedNodeList, TOCTree expandNode);
	}

	private OnTreeNodeClickListener mClickListener;
	private OnTreeNodeExpandListener mExpandListener;

	public NLevelTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		mClickListener = listener;
	}

	public void setOnTreeNodeExpandListener(OnTreeNodeExpandListener listener) {
		mExpandListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TOCTreeAdapter adapter = (TOCTreeAdapter) getAdapter();
		TOCTree node = adapter.getItem(position);
		if (node.hasChildren()) {
			if (mExpandListener != null) {
				mExpandListener.onTreeNodeBeforeExpand(this, adapter.mItems, node);
			}
			adapter.toggle(position);
			if (mExpandListener != null) {
				mExpandListener.onTreeNodeAfterExpand(this, adapter.mItems, node);
			}
		}
		if (mClickListener != null) {
			mClickListener.onTreeNodeClick(this, node);
		}
	}

	/** Adapter over the shown entries: the top level and the children of opened entries. */
	public static abstract class TOCTreeAdapter extends BaseAdapterEx3<TOCTree> {
		public TOCTreeAdapter(Context context, int resourceID, List<TOCTree> items) {
			super(context, resourceID, new ArrayList<TOCTree>(items));
		}

		void toggle(int position) {
			TOCTree node = mItems.get(position);
			if (node.getIsExpanded()) {
				while (position + 1 < mItems.size() && mItems.get(position + 1).Level > node.Level) {
					mItems.get(position + 1).setIsExpanded(false);
					mItems.remove(position + 1);
				}
			} else {
				mItems.addAll(position + 1, node.subtrees());
			}
			node.setIsExpanded(!node.getIsExpanded());
			refresh();
		}
	}
}
