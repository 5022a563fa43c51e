/*
 * A JSON-built 3D view whose exit click is passed to an outer listener before the view is paused
 * and destroyed.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import android.content.Context;

public class Annotation3DView extends GLESFrameLayout implements IOnClickBtnListener{

	private IOnClickBtnListener mListener;

	public Annotation3DView(Context context, IOnClickBtnListener btnListener, String mName, String mJson) {
		super(context, mName, mJson);
		setIOnClickBtnListener(this);
		mListener = btnListener;
	}

	@Override
	public void onClickImage() {
	}

	@Override
	public void onClickExitBtn() {
		// The outer listener runs first, while the GL view still exists.
		mListener.onClickExitBtn();
		onPause();
		onDestory();
	}
}
