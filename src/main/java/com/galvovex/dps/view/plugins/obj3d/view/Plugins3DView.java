/*
 * A file-based 3D view that handles its own clicks: the thumbnail starts or resumes rendering, and
 * exit only pauses it, keeping the model loaded.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import android.content.Context;

/**
 * 3Dplugin插件
 */
public class Plugins3DView extends GLESFrameLayout implements IOnClickBtnListener {

	/**
	 *
	 * @param mName
	 *            唯一标识plugin
	 * @param mObj3dFilePath
	 *            obj3d文件路径
	 * @param initAngleDegree
	 *            初始化角度
	 * @param mInitScale
	 *            初始缩放
	 */
	public Plugins3DView(Context context, String mName, String mObj3dFilePath, float[] initAngleDegree,
			float[] mInitScale) {
		super(context, mName, mObj3dFilePath, initAngleDegree, mInitScale);
		setIOnClickBtnListener(this);

	}

	/**
	 *
	 * @param mName
	 * @param mObj3dFilePath
	 * @param mInitAngleDegree
	 * @param mInitScale
	 */
	public Plugins3DView(Context context, String mName, String mObj3dFilePath, String mInitAngleDegree, String mInitScale) {
		super(context, mName, mObj3dFilePath, toRotateFloat(mInitAngleDegree), toScaleFloat(mInitScale));
		setIOnClickBtnListener(this);
	}

	/**
	 * Parses comma-separated angles in x, y, z order; fewer than three values leave zeros, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	private static float[] toRotateFloat(String initRotateStr) {
		float[] initRotate = new float[3];
		String que[] = initRotateStr.split(",");
		for (int i = 0; i < que.length; i++) {
			initRotate[i] = Float.valueOf(que[i]);
		}
		return initRotate;
	}

	/**
	 * A single number becomes a uniform scale, so "2" yields {2, 2, 2}.
	 */
	private static float[] toScaleFloat(String initScale) {
		int len = 3;
		float[] scale = new float[len];
		for (int i = 0; i < len; i++) {
			scale[i] = Float.valueOf(initScale);
		}
		return scale;
	}

	@Override
	public void onClickImage() {
		startGlesView();
	}

	@Override
	public void onClickExitBtn() {
		onPause();
	}
}
