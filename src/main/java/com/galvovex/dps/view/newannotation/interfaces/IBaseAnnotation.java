/*
 * Base lifecycle of an annotation view: it opens into a parent with a GraphViewStyle and gravity,
 * or previews, exposes its style, parent and core background drawable, and is closed, released,
 * deleted or destoryed.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.galvovex.dps.view.newannotation.models.GraphViewStyle;

public interface IBaseAnnotation {

	public GraphViewStyle getGraphViewStyle();

	public ViewGroup getParentView();

	public Drawable getCoreBgDrawable();

	public void destory();

	public void preview(ViewGroup parentView);

	public void open(ViewGroup parentView, GraphViewStyle graphViewStyle,
			int gravity);

	void release();

	void delete();

	public void close();
}
