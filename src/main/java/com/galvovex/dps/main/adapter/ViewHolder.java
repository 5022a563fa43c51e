package com.galvovex.dps.main.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项中子视图的缓存：第一次按 id 查找后存在该项视图的 tag 中。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
