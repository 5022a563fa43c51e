/*
 * Builds the top video control bar with return, list and lock buttons and a title. Showing and
 * auto-hiding are delegated to the BarController, so touches here restart the shared FADE_OUT
 * timer. The static lockScreen flag, read by BarController.show, switches the UI to a locked mode
 * where only this bar's lock button remains usable and, on a pad, the screen orientation is
 * pinned. The pinned orientation comes from setScreenExifOrientation if it was called, else from
 * the current configuration at the first lock.
 */
package com.galvovex.dps.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

public class TopController extends PluginFrameLayout {
	private static final String TAG = "TopController";

	private static final int sDefaultTimeout = 5000;
	private static final int FADE_OUT = 200;

	private static final int MODE_NUMORL = 100;

	private static final int MODE_REPEATER_PREPARING = 101;
	private static final int MODE_REPEATER = 102;

	private ImageButton mLockBtn;
	private ImageButton mListBtn;
	private ImageButton mReturnBtn;

	private LinearLayout mLiLayout;

	private TextView mTitle;

	/**
	 * Static, so it is shared by every instance and read directly by BarController.show to keep
	 * the bottom bar hidden while locked.
	 */
	public  static boolean lockScreen=false; 
	/**
	 * -1 means not chosen yet; the first lock then picks it from the current configuration, and -1
	 * also matches ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	private int mScreenOrientation = -1;
	
	private Context mContext;
	
	private BarController controller;
	
	public TopController(Context context, BarController controller) {
		super(context);
		
		mContext = context;
		this.controller = controller;
		
		setLayout();

		LayoutInflater mLayoutInflater = LayoutInflater
				.from(context);
		mLiLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.video_control_top, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT);
		mLiLayout.setLayoutParams(layoutParams);
		
		this.addView(mLiLayout);

		mReturnBtn = (ImageButton)mLiLayout.findViewById(R.id.video_return);
		mReturnBtn.setOnClickListener(btnOnClickListener);
		mLockBtn = (ImageButton) mLiLayout.findViewById(R.id.video_lock_screen);
		mLockBtn.setOnClickListener(btnOnClickListener);
		mTitle = (TextView) mLiLayout.findViewById(R.id.video_title);
		// 列表按钮
		mListBtn = (ImageButton)mLiLayout.findViewById(R.id.video_list);
		mListBtn.setOnClickListener(btnOnClickListener);


		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same sizing as the bottom bar: full width, 66 px high on a pad and 40 px otherwise.
	 */
	private void setLayout(){
		int height = 66;
		if(!DPSApplication.isPad){
			height = 40;
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.LEFT);
		this.setLayoutParams(layoutParams);
	}
	
	
	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch keeps the controls up and consumes the event so it does not pass through to
		// the video.
		show(sDefaultTimeout);
		
		return true;
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Delegates to the bottom bar, which owns the FADE_OUT handler and shows both bars.
	 */
	public void show(int timeout) {
		controller.show(timeout);
	}



	private OnClickListener btnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Activity aty = null;
			// Only these two activity types are recognised; with any other context aty stays null,
			// which the lock branch uses on a pad.
			if(mContext instanceof VideoActivity){
				aty = (VideoActivity)mContext;
			}else if(mContext instanceof VideoPlayerActivity){
				aty = (VideoPlayerActivity)mContext;
			}
			
			int viewId = v.getId();
			switch (viewId) {
			case R.id.video_return:
				if (mContext instanceof VideoActivity)
					 ((VideoActivity)mContext).exit();
				else if (mContext instanceof VideoPlayerActivity)
					((VideoPlayerActivity)mContext).exit();
				break;

			case R.id.video_list:
				// Toggles the list, bringing it to the front so it draws over the video;
				// BarController.hide later resets both the list and this icon.
				if(controller.getVideoList().getVisibility() == INVISIBLE){
					controller.getVideoList().setVisibility(VISIBLE);
					controller.getVideoList().bringToFront();
					mListBtn.setImageResource(R.drawable.video_list_on);
				} else{
					controller.getVideoList().setVisibility(INVISIBLE);
					mListBtn.setImageResource(R.drawable.video_list_off);
				}
				break;
			case R.id.video_lock_screen:
				
					if(lockScreen==true){
						mLockBtn.setImageResource(R.drawable.video_unlock_screen);
						lockScreen=false;

						// Unlocking on a pad lets the sensor choose any orientation again.
						if (DPSApplication.isPad) {
							aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
						}
						
					}else{
						mLockBtn.setImageResource(R.drawable.video_lock_screen);
						lockScreen=true;
						if (DPSApplication.isPad) {
							// Once chosen, the orientation is reused on later locks; if the
							// configuration is neither portrait nor landscape it stays -1 and is
							// passed as is.
							if(mScreenOrientation == -1){
								switch (aty.getResources().getConfiguration().orientation) {
								case Configuration.ORIENTATION_PORTRAIT:
									mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
									break;
								case Configuration.ORIENTATION_LANDSCAPE:
									mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
									break;
								}
							}
							
							aty.setRequestedOrientation(mScreenOrientation);
						}
					}
					changeView(lockScreen);
				
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Locking hides the bottom bar, the video list and everything here but the lock button so the
	 * user can still unlock; unlocking restores the buttons and title but leaves the list closed.
	 */
	private void changeView(boolean isLock){
		if(isLock){
			controller.setVisibility(INVISIBLE);
			mReturnBtn.setVisibility(INVISIBLE);
			mListBtn.setVisibility(INVISIBLE);
			mTitle.setVisibility(INVISIBLE);
			controller.getVideoList().setVisibility(INVISIBLE);
		} else{
			controller.setVisibility(VISIBLE);
			mReturnBtn.setVisibility(VISIBLE);
			mListBtn.setVisibility(VISIBLE);
			mTitle.setVisibility(VISIBLE);
		}
	}
	
	public void hideView(){
		mListBtn.setVisibility(INVISIBLE);
		mLockBtn.setVisibility(INVISIBLE);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	/**
	 * The Integer is unboxed for setImageResource, so it must not be null.
	 */
	public void setListBtn(Integer id){
		mListBtn.setImageResource(id);
	}

	/**
	 * Maps an EXIF orientation to the screen orientation used when locking, e.g.
	 * ORIENTATION_NORMAL to landscape; any other value resets to -1 so the next lock reads the
	 * current configuration.
	 */
	public void setScreenExifOrientation(int orientation){
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		case ExifInterface.ORIENTATION_NORMAL:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		default:
			mScreenOrientation = -1;
			break;
		}
	}

}
