/*
 * Hosts a 3D view inside an inflated frame that holds a thumbnail image, an exit button and two
 * animation buttons. The image covers the GL view. startGlesView either resumes an already loaded
 * view and hides the image, or marks loading, attaches a renderer and adds the view. GLESView then
 * calls loadFinish once the first frame is drawn. The isGlesViewLoading and isGlesViewLoaded flags
 * gate pause, resume, destroy and capture. Subclasses must register an IOnClickBtnListener,
 * because image and exit clicks are forwarded to it.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GLESFrameLayout extends FrameLayout {

	// 上下文
	private Context mContext;
	// glesview
	private GLESView mGlesView;
	// 是否自动播放
	private boolean isAutoPlayer = false;
	// imageview,用来挡住glesview页面
	private ImageView imageView;
	// 绑定的按钮
	private Button mFloadBtn, mUnfloadBtn;
	// 填充的父framlayout
	private FrameLayout layout;
	// obj3d的framlayout
	private FrameLayout obj3dLyout;
	// 退出按钮
	private ImageView exitView;
	// 是否正在滑动
	private boolean isScrolling = false;
	// glesview是否已加载
	private boolean isGlesViewLoaded = false;
	// 是否正在读取glesview
	private boolean isGlesViewLoading = false;

	private IOnClickBtnListener btnListener;

	/**
	 * JSON mode builds the view from shape data and starts it at once, so the thumbnail is
	 * replaced as soon as the first frame draws.
	 */
	public GLESFrameLayout(Context context, String mName, String mJson) {
		super(context);
		initView(context);
		try {
			JSONObject obj = new JSONObject(mJson);
			// opt returns null only for a missing key, so any "pipe" entry, even a JSON null,
			// disables and dims both animation buttons.
			if (obj.opt("pipe") != null) {
				mUnfloadBtn.setEnabled(false);
				mFloadBtn.setEnabled(false);
				mUnfloadBtn.setAlpha(.5f);
				mFloadBtn.setAlpha(.5f);
			}
		} catch (JSONException e) {
			// A malformed string is only logged; the buttons stay enabled and the same string
			// still goes to GLESView.
			e.printStackTrace();
		}
		mGlesView = new GLESView(mContext, this, mName, mJson, imageView);
		startGlesView();
	}

	public GLESFrameLayout(Context context, String mName, String mObj3dFilePath, float[] initAngleDegree,
			float[] mInitScale) {
		super(context);
		initialize(context, mName, mObj3dFilePath, initAngleDegree, mInitScale);
	}

	public GLESView getmGlesView() {
		return this.mGlesView;
	}

	public void setIOnClickBtnListener(IOnClickBtnListener btnListener) {
		this.btnListener = btnListener;
	}

	/**
	 * 动态加载obj3d资源， 根据指定的路径， 设置obj3d的初始化角度
	 * 
	 * 
	 * @param initAngleDegree
	 *            按照x->y->z轴旋转obj3d的角度
	 * @param mName
	 *            这是obj3d在项目中唯一标识
	 * @param mInitScale
	 *            初始化缩放系数
	 */
	private void initialize(Context context, String mName, String mObj3dFilePath, float[] initAngleDegree,
			float[] mInitScale) {
		initView(context);
		// File mode hides the animation buttons, and since isAutoPlayer stays false the view
		// starts only when startGlesView is called, for example from an image click.
		mUnfloadBtn.setVisibility(INVISIBLE);
		mFloadBtn.setVisibility(INVISIBLE);
		mGlesView = new GLESView(mContext, this, mName, mObj3dFilePath, initAngleDegree, mInitScale, imageView);
		if (isAutoPlayer) {
			startGlesView();
		}
	}

	private void initView(Context context) {
		mContext = context;
		// The layout is inflated with no parent and then added as a child of this frame.
		layout = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.obj3d_framelayout, null);
		obj3dLyout = (FrameLayout) layout.findViewById(R.id.obj3d_3dframe);
		exitView = (ImageView) layout.findViewById(R.id.obj3d_exitbtn);
		exitView.setOnClickListener(clickListener);
		imageView = (ImageView) layout.findViewById(R.id.obj3d_imageview);
		mUnfloadBtn = (Button) layout.findViewById(R.id.obj3d_unfload);
		mFloadBtn = (Button) layout.findViewById(R.id.obj3d_fload);
		imageView.setOnClickListener(clickListener);
		mUnfloadBtn.setOnClickListener(clickListener);
		mFloadBtn.setOnClickListener(clickListener);
		addView(layout);
	}

	/**
	 * One handler serves all four inflated controls, told apart by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 显示obj3dview
			case R.id.obj3d_imageview:
				isScrolling = false;
				btnListener.onClickImage();
				break;
			// 点击隐藏按钮
			case R.id.obj3d_exitbtn:
				// The thumbnail is shown again before the listener runs, so the GL view is covered
				// even if the listener only pauses it.
				imageView.setVisibility(GLESFrameLayout.VISIBLE);
				btnListener.onClickExitBtn();
				break;
			// fload
			case R.id.obj3d_fload:
				mGlesView.playanimation("fload");
				break;
			// unfload
			case R.id.obj3d_unfload:
				mGlesView.playanimation("unfload");
				break;
			}
		}
	};

	// 开启objview,并删除imageview
	public void startGlesView() {
		// Ignored while a load is in flight, or when the thumbnail is already hidden, which means
		// the 3D view is showing.
		if (isGlesViewLoading || imageView.getVisibility() != VISIBLE)
			return;
		if (isGlesViewLoaded) {
			onResume();
			imageView.setVisibility(INVISIBLE);
		} else {
			// The flag is cleared by loadFinish, which the GL view triggers after its first frame.
			isGlesViewLoading = true;
			mGlesView.startGLESView();
			obj3dLyout.addView(mGlesView);
		}
	}

	public void checkImageViewFront() {
		// bringToFront moves the image to the last child slot, which is exactly what
		// isImageViewFront tests.
		while (!isImageViewFront())
			imageView.bringToFront();
	}

	// 检查imageview是否在顶层
	public boolean isImageViewFront() {
		ViewGroup parent = (ViewGroup) imageView.getParent();
		// 如果没有图层就返回false
		if (parent == null || parent.getChildCount() == 0) {
			return false;
		}
		// In a frame layout the last child draws on top.
		if (parent.getChildAt(parent.getChildCount() - 1) == imageView) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pause, resume and destroy do nothing until loadFinish has run.
	 */
	public void onPause() {
		if (isGlesViewLoaded) {
			mGlesView.onPause();
		}
	}

	public void onResume() {
		if (isGlesViewLoaded) {
			mGlesView.onResume();
		}
	}

	public void onDestory() {
		if (isGlesViewLoaded) {
			// Order matters: rendering is paused before the renderer removes its plugin from the
			// 3D library.
			isGlesViewLoaded = false;
			isGlesViewLoading = false;
			mGlesView.onPause();
			mGlesView.onDestroy();
			mGlesView.destroyDrawingCache();
			mGlesView.clearAnimation();
			mGlesView = null;
		}
	}

	public void setRotateStyle(String mRotateStyle) {
		if (mGlesView != null) {
			mGlesView.setRotateStyle(mRotateStyle);
		}
	}

	public void setAllowScale(Boolean allowScale) {
		if (mGlesView != null) {
			mGlesView.setAllowScale(allowScale);
		}
	}

	public Bitmap getSrceen() {
		// Returns null while not loaded or while the thumbnail covers the view; otherwise blocks
		// until the GL thread captures its next frame.
		if (!isGlesViewLoaded || imageView.getVisibility() == VISIBLE) {
			return null;
		}
		return mGlesView.grab_srceen();
	}

	public void onPageSlide(boolean isSlide) {
		isScrolling = isSlide;
		// Starting a slide covers and pauses the view; ending one only clears the flag, and the
		// image stays up until startGlesView runs again.
		if (isSlide) {
			imageView.setVisibility(VISIBLE);
			onPause();
		}
	}

	private Bitmap mThumbnail;

	public void onGenelButtonClick(boolean isFloat) {
		// A live capture is preferred as the float background; when capture returns null the
		// stored thumbnail bitmap is used instead.
		if (isFloat) {
			Bitmap bp = getSrceen();
			if (bp != null) {
				mGlesView.setBackgroundDrawable(new BitmapDrawable(bp));
			} else {
				mGlesView.setBackgroundDrawable(new BitmapDrawable(mThumbnail));
			}
		} else {
			mGlesView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	public boolean isGlesViewLoaded() {
		return isGlesViewLoaded;
	}

	public void setGlesViewLoaded(boolean isGlesViewLoaded) {
		this.isGlesViewLoaded = isGlesViewLoaded;
	}

	/**
	 * Called from GLESView on its handler thread after the first frame, completing the load begun
	 * in startGlesView.
	 */
	public void loadFinish() {
		isGlesViewLoaded = true;
		isGlesViewLoading = false;
	}
}
