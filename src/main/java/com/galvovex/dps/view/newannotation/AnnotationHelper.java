/*
 * Supplies the annotation views through static factory methods so callers get interface types
 * without naming the implementations. Each method builds a fresh instance from the given context,
 * and nothing is cached or shared between calls.
 */
package com.galvovex.dps.view.newannotation;

import android.content.Context;
import android.view.ViewGroup;

import com.galvovex.dps.view.newannotation.impl.AnnotationView;
import com.galvovex.dps.view.newannotation.impl.DraftView;
import com.galvovex.dps.view.newannotation.impl.HandleWriteView;
import com.galvovex.dps.view.newannotation.impl.JSView;
import com.galvovex.dps.view.newannotation.interfaces.I3DViewHelper;
import com.galvovex.dps.view.newannotation.interfaces.IAnnotationView;
import com.galvovex.dps.view.newannotation.interfaces.IDraftView;
import com.galvovex.dps.view.newannotation.interfaces.IHandlerWriteView;
import com.galvovex.dps.view.newannotation.interfaces.IJSView;
import com.galvovex.dps.view.plugins.obj3d.Obj2DTo3DView;

public class AnnotationHelper {
	
	/**
	 * Every call returns a new view. Callers that need one shared annotation view must keep the
	 * returned reference themselves.
	 */
	public static IAnnotationView getAnnotationView(Context context) {
		return new AnnotationView(context);
	}
	
	public static IDraftView getDraftView(Context context) {
		return new DraftView(context);
	}
	
	public static IHandlerWriteView getHandWriteView(Context context) {
		return new HandleWriteView(context);
	}
	
	public static IJSView getJSView(Context context){
		return new JSView(context);
	}
	
	public static I3DViewHelper get3DViewHelper(Context context, ViewGroup parent)
	{
		return new Obj2DTo3DView(context);
	}
}
