/*
 * Caches child-view lookups per list item, so binding a recycled view again skips findViewById.
 */
package com.galvovex.dps.main.adapter;

import android.util.SparseArray;
import android.view.View;

import com.galvovex.dps.founderreader.R;

/**
 * 列表项中子视图的缓存：第一次按 id 查找后存在该项视图的 tag（键 R.id.view_holder_tag）中，
 * 不占用视图本身的 tag（列表项的 tag 另有用处）。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag(R.id.view_holder_tag);
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(R.id.view_holder_tag, holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			// A missing id caches null, so lookups for that id repeat on every call.
			holder.put(id, child);
		}
		return (T) child;
	}
}
