/*
 * Full-screen dialog that shows an annotation's 3D model in an Obj3DView. open3DView builds the GL
 * view, sets it as content and shows the dialog. Closing, the exit button and cancel all dismiss
 * the dialog and then destroy the view, which drops its GL child so the next open rebuilds it.
 */
package com.galvovex.dps.view.plugins.obj3d;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.annotation.I3DViewHelper;
import com.galvovex.dps.view.plugins.obj3d.view.IOnClickBtnListener;

public class Obj2DTo3DView extends Dialog implements I3DViewHelper,
		com.galvovex.dps.view.newannotation.interfaces.I3DViewHelper, IOnClickBtnListener {

	private Obj3DView obj3dView;
	public Obj2DTo3DView(Context context) {
		super(context, R.style.dialog_3d_activity);
		obj3dView = new Obj3DView(context);
	}

	@Override
	public void open3DView(String entityJson) {
		// The string is passed as the model path, and this dialog receives the view's button
		// clicks.
		obj3dView.init3DViewFromPostil(entityJson, this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(obj3dView, params);
		this.show();
	}

	@Override
	public void close3DView() {
		close();
	}

	@Override
	public void close() {
		this.dismiss();
		obj3dView.destroy();
	}

	@Override
	public void onClickImage() {
	}

	@Override
	public void cancel() {
		// Back key and outside touch end here: dismiss, then free the GL view and the listeners.
		super.cancel();
		obj3dView.destroy();
	}

	@Override
	public void onClickExitBtn() {
		// 销毁资源
		this.dismiss();
		obj3dView.destroy();

	}

}
