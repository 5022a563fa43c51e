package com.galvovex.dps.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical centre line from one angle to another, pushed back by depthZ
 * (growing with time when reverse is true, else shrinking).
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees, toDegrees, depthZ;
	private final boolean reverse;
	private float centerX, centerY;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation tr) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * t;
		Matrix matrix = tr.getMatrix();
		camera.save();
		camera.translate(0, 0, reverse ? depthZ * t : depthZ * (1 - t));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
