/*
 * Builds a fixed-size vertical panel that holds one VerticalSeekBarView with five speed steps, and
 * turns each step change into an audio path for a registered listener. The constructor applies the
 * layout and then builds the seek bar. The bar is moved to the step labelled "0" at setup. A flag
 * set just before that move swallows one change callback, so the move to the default step is not
 * reported. A step index picks the matching entry of the path array passed to the constructor, or
 * an empty string when no entry fits.
 */
package com.galvovex.dps.view.plugins.clickplay;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.recoder.settingview.Settingview;
import com.galvovex.dps.view.plugins.recoder.settingview.VerticalSeekBarView;

/**
 * 摘要：
 * 	自定义视图，播放速度设置控件，包含一个竖直的变速条形控件。
 */
public class ClickPlaySettingView extends LinearLayout {
	/** 上下文引用 */
	private Context mContext;

	/** 音频文件路径 */
	private String[] mSpeedPaths;
	/** 变速条形控件 */
	private VerticalSeekBarView mVerticalSeekBarView = null;

	/** 视图的宽度 */
	private int width = 80;
	/** 视图的高度 */
	private int height = 250;
	/** 是否设置为默认位置 */
	private boolean setDefaultPositionBar = false;
	/** 变速的VerticalSeekBarView回调监听 */
	private Settingview.IAudioPathChangedListener mAudioPathChangedListener;
	
	/**
	 * 
	 * @param context 上下文
	 * @param speedPaths 音频文件路径
	 */
	public ClickPlaySettingView(Context context, String[] speedPaths) {
		super(context);
		// Both fields must be set before initViews, because the seek bar and its callback read
		// mContext and mSpeedPaths.
		this.mContext = context;
		this.mSpeedPaths = speedPaths;
		setLayout();
		initViews();
	}
	
	/** 设置视图LayoutParams */
	private void setLayout() {
		// The width and height fields default to 80 by 250 pixels, and getViewWidth and
		// getViewHeight report these same values.
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.bottomMargin = 10;
		setLayoutParams(layoutParams);
		setBackgroundResource(R.drawable.progressbar_h_bg);

	}
	
	/** 初始化视图，并添加变速条形控件 */
	private void initViews(){
		// The null guard means the seek bar and its callback are created only once, even if
		// initViews were called again.
		if (mVerticalSeekBarView == null) {
			String[] mSpeeds = new String[] { "-2", "-1", "0", "1", "2" };
			mVerticalSeekBarView = new VerticalSeekBarView(mContext, mSpeeds, "\u97f3\u901f");
			addView(mVerticalSeekBarView);
			mVerticalSeekBarView
					.setOnVerticalSeekBarViewChanged(new VerticalSeekBarView.OnVerticalSeekBarViewChanged() {
						@Override
						public void onChanged(int current) {
							// setDefaultPositionBar is raised just before setDefaultPosition, so
							// the first callback only clears the flag and the listener never hears
							// about the default step.
							if (setDefaultPositionBar) {
								setDefaultPositionBar = false;
							} else {
								if (mAudioPathChangedListener != null) {
									// The step index is used directly as an index into the path
									// array. If three paths are given, steps 0 to 2 send those
									// paths, while steps 3 and 4 (or any step when the array is
									// null) send "".
									if(mSpeedPaths != null && current < mSpeedPaths.length){
										mAudioPathChangedListener
												.audioPathChanged(mSpeedPaths[current]);
									}else{
										mAudioPathChangedListener
												.audioPathChanged("");
									}
								}
							}
						}
					});
			setDefaultPositionBar = true;
			// For {"-2","-1","0","1","2"}, getOriginalIndex returns 2, the middle step.
			mVerticalSeekBarView.setDefaultPosition(getOriginalIndex(mSpeeds));
		}
	}
	/** 获取音频文件原声下标 */
	private int getOriginalIndex(String[] s){
		// The result stays 0 when no entry is "0" or "0.0". When several entries match, the first
		// one wins.
		int index = 0;
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals("0")||s[i].equals("0.0")) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private String[] getSpeeds(String[] target) {
		String[] dst = new String[target.length];
		
		int start = 0;
		int end = 0;
		for (int i = 0; i < target.length; i++) {
			start = target[i].lastIndexOf("+");
			end = target[i].lastIndexOf(".");
			dst[i] = target[i].substring(start+1, end);
		}
		return dst;
	}

	/**
	 * 设置IAudioPathChangedListener回调
	 * @param listener
	 */
	public void setOnAudioPathChangedListener(
			Settingview.IAudioPathChangedListener listener) {
		// Until a listener is set, or after it is set to null, seek bar changes are silently
		// dropped.
		this.mAudioPathChangedListener = listener;
	}

	/** 获取视图宽度 */
	public int getViewWidth() {
		return this.width;
	}

	/** 获取视图高度 */
	public int getViewHeight() {
		return this.height;
	}
	
	public boolean isDefaultPosition(){
		return mVerticalSeekBarView.isDefaultPosition();
	}

}
