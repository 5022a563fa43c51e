/*
 * A popup icon that shows either a GIF or a still image at its box position. When a touch is
 * released it reports a click and asks the popup content view to run the icon's action. A still
 * icon can blink: onRender starts a timer whose ticks post to mHandler, which toggles visibility
 * or swaps the normal and highlight images, with mIsHightlight as the phase flag. destroy cancels
 * the timer and restores the normal look. releaseResources passes both image paths to resEncode
 * and drops the context references.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.popup.IconBox;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class IconButton extends PluginFrameLayout {

	private static final String TAG = "IconButton";

	private ImageView ivIcon;// 按钮

	private Context mContext;
	private boolean mIsFlash = false;
	private boolean mIsHightlight = false;
	private String mAction = null;
	private int mActionPosIndex;
	private String mNormalButtonPath = null;
	private String mHightlightButtonPath = null;

	private PopupContentView mPopupContentView;

	private Timer mTimer = null;
	// gif
	private boolean isGif;
	private GifView gfView;
	private byte[] gifPic;
	private int pluginId;

	/**
	 * Built with the no-argument constructor, so it handles messages on the thread that created
	 * the button, and the timer's background ticks change views only here. Message 0 toggles
	 * visibility and message 1 swaps images; each tick flips mIsHightlight.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0)// 无高亮按钮的闪动
			{
				if (mIsHightlight) {
					setVisibility(View.VISIBLE);
					mIsHightlight = false;
				} else {
					setVisibility(View.INVISIBLE);
					mIsHightlight = true;
				}

			} else if (msg.what == 1)// 有高亮按钮的闪动
			{
				if (mIsHightlight) {
					ivIcon.setImageURI(Uri.parse(mHightlightButtonPath));
					mIsHightlight = false;
				} else {
					ivIcon.setImageURI(Uri.parse(mNormalButtonPath));
					mIsHightlight = true;
				}
			}
		}
	};

	// 关闭按钮
	private ImageView ivClosedButton;

	public IconButton(PopupContentView popupContentView, Context context,
			IconBox iconBox, boolean isFlash, int pluginId) {
		super(context);

		this.pluginId = pluginId;
		mPopupContentView = popupContentView;
		mContext = context;
		mIsFlash = isFlash;
		mAction = iconBox.getIcoAction();
		mActionPosIndex = iconBox.getActionPosIndex();

		mNormalButtonPath = iconBox.getIconPath();

		mHightlightButtonPath = iconBox.getHightlightIconPath();

		// Both image paths go through resDecode before anything is read from them below;
		// releaseResources later passes the same paths to resEncode.
		EnDeCryption.resDecode(mNormalButtonPath);
		EnDeCryption.resDecode(mHightlightButtonPath);

		// The branch is chosen by the path suffix alone: only a lowercase gif ending selects
		// GifView, and every other path, including one ending in GIF, is shown by a plain
		// ImageView.
		if (mNormalButtonPath.endsWith("gif")) {
			isGif = true;
		} else {
			isGif = false;
		}

		if (isGif) {

			gfView = new GifView(context);
			gfView.setGifImageType(GifView.GifImageType.COVER);

			LayoutParams params = null;

			if (iconBox.getWidth() != 0 && iconBox.getHeight() != 0) {

				gfView.setShowDimension(iconBox.getBox().getWidth(),
						iconBox.getBox().getHeight());
				params = new FrameLayout.LayoutParams(iconBox.getBox()
						.getWidth(), iconBox.getBox().getHeight(),
						Gravity.LEFT | Gravity.CENTER);

			} else {

				gfView.setShowDimension(iconBox.getBox().getWidth(),
						iconBox.getBox().getHeight());

				params = new LayoutParams(iconBox.getBox().getWidth(), iconBox
						.getBox().getHeight(), Gravity.LEFT | Gravity.CENTER);

			}

			addView(gfView, params);

			// Until the bytes are loaded, the GIF file is shown as a static background drawable;
			// gifHandler later sets the animated image and clears this background.
			Drawable gifDrawable = Drawable.createFromPath(mNormalButtonPath);
			gfView.setBackgroundDrawable(gifDrawable);

			// The file is read off the main thread, and the handler message brings control back to
			// the creating thread before GifView receives the bytes.
			new Thread(new Runnable() {

				@Override
				public void run() {
					gifPic = FileHelper.getFileByteArray(mNormalButtonPath);

					gifHandler.sendEmptyMessage(0);
				}
			}).start();

			LogTag.d(TAG, "Gif box的宽和高" + iconBox.getBox().getWidth() + ","
					+ iconBox.getBox().getHeight() + ";" + "Gif 图片的宽和高"
					+ iconBox.getWidth() + "," + iconBox.getHeight());

		} else {

			ivIcon = new ImageView(context);
			this.addView(ivIcon);
			// setImageBitmap then replaces the URI image with a bitmap that ImageUtils decodes
			// using the icon's width and height.
			ivIcon.setImageURI(Uri.parse(mNormalButtonPath));
			ivIcon.setImageBitmap(ImageUtils.decodeFile(mNormalButtonPath,
					iconBox.getWidth(), iconBox.getHeight()));

		}

		// The whole button is placed by the box's size and margins, whatever params the inner view
		// received.
		setLayout(iconBox.getBox());

	}

	/**
	 * It is sent only message 0, after the loader thread has filled gifPic, so gifPic is set
	 * whenever this runs.
	 */
	private Handler gifHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			gfView.setGifImage(gifPic);
			gfView.setBackgroundDrawable(null);

		}
	};

	private void setLayout(Box b) {
		LayoutParams params = new LayoutParams(b.getWidth(), b.getHeight(),
				Gravity.LEFT);

		params.leftMargin = b.getLeftMargin();
		params.topMargin = b.getTopMargin();

		this.setLayoutParams(params);
	}

	public void setIconHightlight() {
		if (mHightlightButtonPath == null || mIsFlash == true
				|| mIsHightlight != true) {
			return;
		}
		mIsHightlight = true;
		ivIcon.setImageURI(Uri.parse(mHightlightButtonPath));
	}

	/**
	 * Every touch event is consumed. On down, a non-flashing still icon with a highlight image
	 * toggles between its two images, while a GIF icon skips this. On up, click code 10 is
	 * reported with the plugin id, the popup content view receives the action and its position
	 * index, and the close button, if one is set, is brought to the front.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			if (isGif) {
				return true;
			}

			if (mHightlightButtonPath != null && mIsFlash == false
					&& mIsHightlight != true) {
				mIsHightlight = true;
				ivIcon.setImageURI(Uri.parse(mHightlightButtonPath));
			} else if (mHightlightButtonPath != null && mIsFlash == false
					&& mIsHightlight == true) {
				mIsHightlight = false;
				ivIcon.setImageURI(Uri.parse(mNormalButtonPath));
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 告知总点击事件
			readPluginInfo(10, null, pluginId);
			mPopupContentView.respondByClickIconButton(mAction, mActionPosIndex);

			if (ivClosedButton != null) {
				LogTag.d(TAG, "ivClosedButton不为Null");
				ivClosedButton.bringToFront();
			} else {
				LogTag.d(TAG, "ivClosedButton是Null");
			}

		}
		return true;
	}

	/**
	 * Only still icons that flash start a timer, which first ticks after 1000 ms and then every
	 * 1000 ms. With no highlight image the icon blinks its visibility, otherwise it alternates
	 * images. mIsHightlight starts true, so the first tick shows the visible or highlight phase.
	 */
	public void onRender() {
		if (isGif) {
			return;
		}
		if (mIsFlash == true) {
			mIsHightlight = true;
			mTimer = new Timer();
			if (mHightlightButtonPath == null) {
				mTimer.schedule(new TimerTask() {
					public void run() {
						mHandler.sendEmptyMessage(0);
					}
				}, 1000, 1000);

			} else {
				mTimer.schedule(new TimerTask() {
					public void run() {
						mHandler.sendEmptyMessage(1);

					}
				}, 1000, 1000);
			}

		}
	}

	/**
	 * resetImage runs even when no timer exists. removeCallbacksAndMessages drops ticks that were
	 * posted but not yet handled, so none can flip the view after the cancel.
	 */
	public void destroy() {
		resetImage();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mHandler.removeCallbacksAndMessages(null);
			// A blink stopped in its hidden phase would leave the icon invisible.
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 各图片恢复原样
	 */
	public void resetImage() {

		if (ivIcon != null && mNormalButtonPath != null) {
			ivIcon.setImageURI(Uri.parse(mNormalButtonPath));
			mIsHightlight = false;
		}
	}

	/**
	 * Passes both image paths to resEncode and clears the context and popup content view
	 * references.
	 */
	public void releaseResources() {
		EnDeCryption.resEncode(mNormalButtonPath);
		EnDeCryption.resEncode(mHightlightButtonPath);
		mContext = null;
		mPopupContentView = null;
	}

	public void setCloseButton(ImageView ivClosedButton) {
		this.ivClosedButton = ivClosedButton;
	}
}
