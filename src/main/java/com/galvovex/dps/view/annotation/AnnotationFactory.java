/*
 * Static factory for annotation helpers: the JS helper is built from the context and parent view,
 * while the 3D helper is built from the context alone.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.view.ViewGroup;

import com.galvovex.dps.view.plugins.obj3d.Obj2DTo3DView;

public class AnnotationFactory {

	public static IJSAnnotationHelper getJSAnnotationHelper(Context context,
			ViewGroup vparent) {
		return new AnnotationViewHandler(context,
				vparent);
	}

	public static I3DViewHelper get3DViewHelper(Context context,
			ViewGroup vparent) {
		return new Obj2DTo3DView(context);
	}
}
