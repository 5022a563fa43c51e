/*
 * Shows two overlay images that rotate to follow a panoramagl camera. initSensorView inflates the
 * images and registers this view for gyroscope events. Each event reads the camera's current pitch
 * and yaw and animates the small and big image to those angles, starting from the angle reached on
 * the previous event. unSensorView removes the listener and clears the animations.
 */
package com.galvovex.dps.view.plugins.panor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;
import com.panoramagl.PLCamera;

public class PanorSensorView extends FrameLayout implements SensorEventListener {

	public Context mContext;

	public ImageView imgSmall, imgBig;

	public PLCamera mPLCamera;

	public float fFromDegreesSmaller = 0.0f;

	public float fToDegreesSmaller = 0.0f;

	public float fFromDegreesBig = 0.0f;

	public float fToDegreesBig = 0.0f;

	public SensorManager sm;

	public PanorSensorView(Context context) {
		super(context);
		mContext = context;
	}

	public PanorSensorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public PanorSensorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Relies on mContext, which every constructor sets. Pair each call with
	 * unSensorView so the listener registered here is removed.
	 */
	public void initSensorView(PLCamera mCamera) {
		this.mPLCamera = mCamera;
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addSensorPointImageView();
		sm = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// The gyroscope readings are never used. The listener only acts as a fast, repeating
		// trigger for onSensorChanged.
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
				SensorManager.SENSOR_DELAY_FASTEST);

	}

	public void addSensorPointImageView() {
		View mView = View.inflate(mContext, R.layout.panor_sensor_layout, null);
		imgSmall = (ImageView) mView.findViewById(R.id.img_small);
		imgBig = (ImageView) mView.findViewById(R.id.img_big);
		LayoutParams mImageParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImageParams.gravity = Gravity.BOTTOM;
		addView(mView, mImageParams);
	}

	/**
	 * Nulling the image fields makes later rotate calls skip startAnimation, so a late sensor
	 * event changes nothing on screen.
	 */
	public void unSensorView() {
		setBackgroundDrawable(null);
		if (sm != null) {
			sm.unregisterListener(this);
		}

		if (imgSmall != null) {
			imgSmall.clearAnimation();
			imgSmall = null;
		}
		if (imgBig != null) {
			imgBig.clearAnimation();
			imgBig = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Needs mPLCamera from initSensorView. Pitch drives the small image and yaw drives the big
		// one.
		rotateSmallerImg(mPLCamera.getPitch());
		rotateBigImg(mPLCamera.getYaw());
	}

	/**
	 * 动画 画布移动
	 * 
	 * @param degrees
	 */
	public void rotateSmallerImg(float degrees) {
		fToDegreesSmaller = degrees;
		// Pivots at half the width and 80% of the height. For example, after a pitch of 10, a
		// pitch of 25 rotates the image from 10° to 25° over 20 ms.
		RotateAnimation mSmaller = new RotateAnimation(fFromDegreesSmaller,
				fToDegreesSmaller, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.8f);
		mSmaller.setDuration(20);
		if (imgSmall != null) {
			imgSmall.startAnimation(mSmaller);
		}
		// Stored so the next animation starts where this one ends. It is updated even when
		// imgSmall is null.
		fFromDegreesSmaller = degrees;
	}

	/**
	 * 动画 观察点移动
	 * 
	 * @param degrees
	 */
	public void rotateBigImg(float degrees) {
		fToDegreesBig = degrees;
		// Same scheme as rotateSmallerImg, but it follows yaw and pivots on the image centre.
		RotateAnimation mBig = new RotateAnimation(fFromDegreesBig,
				fToDegreesBig, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mBig.setDuration(20);
		if (imgBig != null) {
			imgBig.startAnimation(mBig);
		}
		fFromDegreesBig = degrees;
	}
}
