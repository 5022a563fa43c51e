/*
 * Full-screen viewer for a six-faced cube panorama, built on the panoramagl PLView. onCreate reads
 * six face image paths and four view limits from the launching intent and adds the front image as
 * a full-screen content view. It then checks for a gyroscope, builds the cube panorama, and sets
 * its camera and input modes. Once the GL context exists, onGLContextCreated adds the control
 * overlay: a close button, two buttons that switch sensor-driven rotation on and off, and a
 * PanorSensorView that tracks the camera. onDestroy removes the panorama's elements and stops that
 * view's sensor listener.
 */
package com.galvovex.dps.view.plugins.panor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.panoramagl.PLCamera;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLTexture;
import com.panoramagl.PLView;
import com.panoramagl.enumeration.PLCubeFaceOrientation;

import java.io.File;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class PanoramaActivity extends PLView {

	/**
	 * Bundle keys for the six face paths. PanoramaView.FullScreenPanorama fills the intent with
	 * the same constants, and they also key the panorama's image map.
	 */
	public static final String PANORAMA_FRONT = "FRONT";

	public static final String PANORAMA_LEFT = "LEFT";

	public static final String PANORAMA_RIGHT = "RIGHT";

	public static final String PANORAMA_TOP = "TOP";

	public static final String PANORAMA_BOTTOM = "BOTTOM";

	public static final String PANORAMA_BACK = "BACK";

	private PLIPanorama panorama = null;

	private String frontPath;

	private String leftPath;

	private String rightPath;

	private String topPath;

	private String bottomPath;

	private String backPath;

	/**
	 * A limit missing from the intent reads as 0. In loadPanorama, bottom and top bound the pitch,
	 * and left and right bound the yaw.
	 */
	private int iTopLimit;

	private int iBottomLimit;

	private int iLeftLimit;

	private int iRightLimit;

	private ImageView imageGesture;// 手势按钮

	private ImageView imageGyro;// 陀螺仪按钮

	private LinearLayout mLinearSensor = null;// 全景航向导览线

	private ImageView imageClosed;// 关闭

	private GL10 gl = null;// 纹理贴图

	public Activity mInstance;// 当前Activity

	private PanorSensorView mFrameLayout = null;// 航向导览

	/**
	 * Set once in onCreate. When false, onGLContextCreated disables the gyro button, so sensor
	 * rotation cannot be switched on from it.
	 */
	private boolean isGYROSCOPE = false;// 传感器开关，航向指示用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.setNoTitleBar_Fullscreen(this);
		setScreenOrientation();
		// Order matters here. initParams sets mInstance and gl, and getIntentData sets the paths.
		// The background image, the gyroscope check and loadPanorama all need these values.
		initParams();
		getIntentData();
		addPanoramBackGroundImage();
		isGYROSCOPE = getSensorList(); // 判断是否支持陀螺仪
		loadPanorama();
	}

	/**
	 * 初始化参数：获取mInstance，gl单体
	 */
	private void initParams() {
		mInstance = this;
		// The handle is captured once and passed to every setTexture call and to removeAllElements
		// in onDestroy.
		gl = getCurrentGL();
	}

	/**
	 * 获取上一个界面传递过来的Intent路径
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// getExtras is used without a check, so the activity must be started with extras, as
		// FullScreenPanorama does. A missing path string comes back as null.
		Bundle mBundle = intent.getExtras();
		frontPath = mBundle.getString(PANORAMA_FRONT);
		leftPath = mBundle.getString(PANORAMA_LEFT);
		rightPath = mBundle.getString(PANORAMA_RIGHT);
		topPath = mBundle.getString(PANORAMA_TOP);
		bottomPath = mBundle.getString(PANORAMA_BOTTOM);
		backPath = mBundle.getString(PANORAMA_BACK);
		iTopLimit = mBundle.getInt("topLimit");
		iBottomLimit = mBundle.getInt("bottomLimit");
		iLeftLimit = mBundle.getInt("leftLimit");
		iRightLimit = mBundle.getInt("rightLimit");
	}

	/**
	 * 初始化并加载全景
	 */
	private void loadPanorama() {
		try {
			// The finally block clears the flag whether loading completes or fails.
			setBlocked(true);
			PLCubicPanorama cubicPanorama = new PLCubicPanorama();
			// Each face bitmap is loaded from its path and wrapped as a texture. Any exception
			// here goes to the catch, which closes the activity.
			cubicPanorama.setTexture(
					gl,
					PLTexture.textureWithImage(PLImage.imageWithBitmap(
							BitmapUtils.getBitmapByPath(frontPath), false)),
					PLCubeFaceOrientation.PLCubeFaceOrientationFront);
			cubicPanorama.setTexture(
					gl,
					PLTexture.textureWithImage(PLImage.imageWithBitmap(
							BitmapUtils.getBitmapByPath(backPath), false)),
					PLCubeFaceOrientation.PLCubeFaceOrientationBack);
			cubicPanorama.setTexture(
					gl,
					PLTexture.textureWithImage(PLImage.imageWithBitmap(
							BitmapUtils.getBitmapByPath(leftPath), false)),
					PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
			cubicPanorama.setTexture(
					gl,
					PLTexture.textureWithImage(PLImage.imageWithBitmap(
							BitmapUtils.getBitmapByPath(rightPath), false)),
					PLCubeFaceOrientation.PLCubeFaceOrientationRight);
			cubicPanorama.setTexture(
					gl,
					PLTexture.textureWithImage(PLImage.imageWithBitmap(
							BitmapUtils.getBitmapByPath(topPath), false)),
					PLCubeFaceOrientation.PLCubeFaceOrientationUp);
			cubicPanorama.setTexture(
					gl,
					PLTexture.textureWithImage(PLImage.imageWithBitmap(
							BitmapUtils.getBitmapByPath(bottomPath), false)),
					PLCubeFaceOrientation.PLCubeFaceOrientationDown);

			panorama = cubicPanorama;

			PLCamera currentCamera = panorama.getCurrentCamera();
			// getCameraJSON maps the bottom and top limits to pitch min and max, and the left and
			// right limits to yaw min and max, with the initial look-at at 0,0. For example,
			// bottomLimit -30 and topLimit 45 give a pitch range of -30 to 45.
			JSONObject mCameraJson = getCameraJSON();
			currentCamera.setPitchRange(mCameraJson.getInt("atvmin"),
					mCameraJson.getInt("atvmax"));
			currentCamera.setYawRange(mCameraJson.getInt("athmin"),
					mCameraJson.getInt("athmax"));
			currentCamera.setInitialLookAt(mCameraJson.getInt("vlookat"),
					mCameraJson.getInt("hlookat"));
			currentCamera.setFovRange(-2, 2);
			reset();
			setPanorama(panorama);

			// getSensorialRotation and getScroll return their argument. With false passed, sensor
			// rotation is stopped and scrolling is disabled, so only the gyro button starts
			// rotation.
			if (getSensorialRotation(false)) {
				startSensorialRotation();
			} else {
				stopSensorialRotation();
			}
			if (getScroll(false)) {
				setScrollingEnabled(true);
			} else {
				setScrollingEnabled(false);
			}

			// getInertiaJSON(false) supplies enabled=false and interval=3, so inertia is switched
			// off.
			JSONObject mInertiaJson = getInertiaJSON(false);
			if (mInertiaJson.has("enabled")) {
				// 是否支持惯性设置
				setInertiaEnabled(mInertiaJson.getBoolean("enabled"));
			}
			if (mInertiaJson.has("interval")) {
				setInertiaInterval((float) mInertiaJson.getDouble("interval"));
			}

			// getAccelerometerJSON(false) supplies enabled=false, zero interval and sensitivity,
			// and both axes off.
			JSONObject mAccelerometerJson = getAccelerometerJSON(false);
			// 重力感应
			if (mAccelerometerJson.has("enabled")) {
				// 是否支持重力感应
				setAccelerometerEnabled(mAccelerometerJson.getBoolean("enabled"));
			}
			if (mAccelerometerJson.has("interval")) {
				setAccelerometerInterval((float) mAccelerometerJson
						.getDouble("interval"));
			}
			if (mAccelerometerJson.has("sensitivity")) {
				setAccelerometerSensitivity((float) mAccelerometerJson
						.getDouble("sensitivity"));
			}
			if (mAccelerometerJson.has("leftRightEnabled")) {
				setAccelerometerLeftRightEnabled(mAccelerometerJson
						.getBoolean("leftRightEnabled"));
			}
			if (mAccelerometerJson.has("upDownEnabled")) {
				setAccelerometerUpDownEnabled(mAccelerometerJson
						.getBoolean("upDownEnabled"));
			}

		} catch (Exception e) {
			// Printing the trace and finishing means a failed load closes the viewer instead of
			// showing a partial cube.
			e.printStackTrace();
			finish();
		} finally {
			setBlocked(false);
		}
	}

	/**
	 * 获取Camera
	 */
	private JSONObject getCameraJSON() {
		JSONObject cameraObj = new JSONObject();
		try {
			cameraObj.put("vlookat", 0);
			cameraObj.put("hlookat", 0);
			cameraObj.put("atvmin", iBottomLimit);
			cameraObj.put("atvmax", iTopLimit);
			cameraObj.put("athmin", iLeftLimit);
			cameraObj.put("athmax", iRightLimit);

		} catch (Exception e) {
			e.getStackTrace();
		}
		return cameraObj;
	}

	// 是否支持陀螺仪设置
	private boolean getSensorialRotation(boolean isSen) {
		return isSen;
	}

	// 是否支持手势互动设置
	private boolean getScroll(boolean isScroll) {
		return isScroll;
	}

	// 惯性设置
	private JSONObject getInertiaJSON(boolean isInertia) {
		JSONObject inertiaObj = new JSONObject();
		try {
			inertiaObj.put("enabled", isInertia);// 是否支持惯性效果
			inertiaObj.put("interval", 3);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return inertiaObj;
	}

	// 重力感应设置
	private JSONObject getAccelerometerJSON(boolean isAccelerometer) {
		JSONObject accelerometerJSON = new JSONObject();
		try {
			accelerometerJSON.put("enabled", isAccelerometer);// 是否支持重力感应
			accelerometerJSON.put("interval", 0);
			accelerometerJSON.put("sensitivity", 0);
			accelerometerJSON.put("leftRightEnabled", false);
			accelerometerJSON.put("upDownEnabled", false);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return accelerometerJSON;
	}

	/**
	 * 各个状态层点击事件
	 */
	private void initEventListener() {
		// Needs the three buttons that onGLContextCreated looks up. The gesture and gyro buttons
		// act as a toggle: a click hides the clicked button, shows the other, and stops or starts
		// sensor rotation.
		imageClosed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInstance.finish();
			}
		});

		imageGesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageGyro.setVisibility(View.VISIBLE);
				imageGesture.setVisibility(View.GONE);
				((PanoramaActivity) mInstance).stopSensorialRotation();
			}
		});

		imageGyro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageGesture.setVisibility(View.VISIBLE);
				imageGyro.setVisibility(View.GONE);
				((PanoramaActivity) mInstance).startSensorialRotation();
			}
		});
	}

	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);
		// Returns when loadPanorama produced no panorama, so no overlay, PanorSensorView or sensor
		// listener is created.
		if (panorama == null) {
			return;
		}
		View mainView = getLayoutInflater().inflate(R.layout.panor_layout, null);
		addContentView(mainView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		imageClosed = (ImageView) mainView.findViewById(R.id.image_closed);
		imageGyro = (ImageView) mainView.findViewById(R.id.image_gyro);
		// Without a gyroscope, the gyro button shows the disabled image and ignores clicks, so its
		// startSensorialRotation handler is never reached.
		if (!isGYROSCOPE) {
			imageGyro.setImageResource(R.drawable.panor_gyro_no);
			imageGyro.setEnabled(false);
		}
		imageGyro.setVisibility(View.VISIBLE);
		imageGesture = (ImageView) mainView.findViewById(R.id.image_gesture);
		mLinearSensor = (LinearLayout) mainView
				.findViewById(R.id.linear_sensor);
		// The PanorSensorView shares the panorama's current camera and registers its own gyroscope
		// listener. onDestroy removes that listener through unSensorView.
		mFrameLayout = new PanorSensorView(
				mInstance);
		mFrameLayout.initSensorView(panorama.getCurrentCamera());
		mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mLinearSensor.addView(mFrameLayout);
		initEventListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover a destroy that happens before loading or overlay creation has run.
		if (panorama != null) {
			panorama.removeAllElements(gl);// 删除所有元素
		}
		if (mFrameLayout != null) {
			mFrameLayout.unSensorView();
		}
	}

	/**
	 * 是否支持陀螺仪
	 * 
	 * @return
	 */
	private boolean getSensorList() {
		// Returns true when at least one gyroscope is listed. mInstance must already be set by
		// initParams.
		SensorManager sm = (SensorManager) mInstance.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mList = sm.getSensorList(Sensor.TYPE_GYROSCOPE);
		if (mList == null || mList.size() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * 制作背景图
	 */
	private void addPanoramBackGroundImage() {
		// Uses frontPath from the intent, so getIntentData must run first. A null frontPath makes
		// the File constructor throw.
		ImageView fontView = new ImageView(mInstance);
		fontView.setScaleType(ImageView.ScaleType.FIT_XY);
		fontView.setImageURI(Uri.fromFile(new File(frontPath)));
		addContentView(fontView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * 设置横竖屏
	 */
	private void setScreenOrientation() {
		// Locks the orientation the display currently has. For example, 1920x1080 gives landscape,
		// while a square display (width not greater than height) gives portrait.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int iWidth = mDisplay.getWidth();
		int iHeight = mDisplay.getHeight();
		int mOritation;
		if (iWidth > iHeight) {
			mOritation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			mOritation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		setRequestedOrientation(mOritation);
	}
}
