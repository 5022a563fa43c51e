// Stand-in for the AnimatedExpandableListView library class (not served): an ExpandableListView
// whose groups open and close at once, without the animation.
package org.afzkl.colorpicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Forwards child calls straight to the getReal methods, whereas the library's adapter shows a
 * placeholder row while a group animates.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
