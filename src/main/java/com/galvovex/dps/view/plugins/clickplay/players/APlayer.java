/*
 * Abstract player bar: a LinearLayout placed at a Box's margins, with its width set by its button
 * count. It also gives subclasses helper methods and declares the playback and recording
 * operations they must supply. The constructor calls setLayout, which fills the public
 * layoutParams. setSymbolView and setOnLoadSpeedAudioPathSet only store collaborators in protected
 * fields for subclasses.
 */
package com.galvovex.dps.view.plugins.clickplay.players;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.clickplay.IMusicAction;
import com.galvovex.dps.view.plugins.clickplay.SymbolView;

import java.io.File;

public abstract class APlayer extends LinearLayout implements IMusicAction {
	private static final String TAG = "APlayer";
	private static final int MIN_ITEM_WIDTH = AndroidUtils.transform (42);
	private static final int MIN_ITEM_HEIGHT = AndroidUtils.transform (42);
	public FrameLayout.LayoutParams layoutParams;
	protected SymbolView symbolView = null;
	protected ILoadSpeedAudioPathSet mILoadSpeedAudioPathSet;

	/**构造方法
	 * @param context 关联的Context
	 * @param box 插件位置
	 * @param barStyle 功能样式
	 */
	public APlayer(Context context, Box box, int barStyle) {
		// setLayout runs during construction, so layoutParams is set before any subclass code
		// runs.
		super(context);
		setLayout(box, barStyle);
	}

	private void setLayout(Box box, int barStyle) {
		// Styles outside 0–7 fall back to one button.
		int buttonSum = 1;
		switch (barStyle) {
		case 0:
			buttonSum = 1;
			break;
		case 1:
		case 6:
			buttonSum = 3;
			break;
		case 2:
		case 4:
			buttonSum = 2;
			break;
		case 3:
		case 5:
			buttonSum = 4;
			break;
		case 7:
			buttonSum = 5;
			break;
		default:
			break;
		}
		// Each button takes MIN_ITEM_WIDTH: style 3 gives four buttons, so the width is 4 *
		// MIN_ITEM_WIDTH and the height is one item.
		int width = buttonSum * MIN_ITEM_WIDTH;
		int height = MIN_ITEM_HEIGHT;
		layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
	}
	
	/**设成不可用
	 * @param view 置灰的View
	 */
	protected void setViewDisable(ImageView view) {
		if (null != view) {
			view.setEnabled(false);
			// ImageView.setAlpha(int) takes 0–255, so 80 dims the view and 255 restores full
			// opacity.
			view.setAlpha(80);
		}
	}

	/**设成可用
	 * @param view
	 */
	protected void setViewEnable(ImageView view) {
		if (null != view) {
			view.setEnabled(true);
			view.setAlpha(255);
		}
	}

	/**文件是否存在
	 * @param pathString
	 * @return
	 */
	protected boolean fileExist(String pathString) {
		// A null path counts as missing.
		if (null == pathString) {
			return false;
		}
		File file = new File(pathString);
		return file.exists();
	}

	/** 删除文件
	 * @param pathString
	 * @return
	 */
	protected boolean deleteFile(String pathString) {
		File file = new File(pathString);
		// A missing file counts as already deleted, so the result is true.
		return file.exists() ? file.delete() : true;
	}

	/** 设置热点音频点击刷新监听接口
	 * @param symbolView 
	 */
	public void setSymbolView(SymbolView symbolView) {
		this.symbolView = symbolView;
	}
	/**
	 * 设置多倍速播放监听
	 * @param iLoadSpeedAudioPathSet
	 */
	public void setOnLoadSpeedAudioPathSet(
			ILoadSpeedAudioPathSet iLoadSpeedAudioPathSet) {
		this.mILoadSpeedAudioPathSet = iLoadSpeedAudioPathSet;
	}
	
	/** 获取录音状态
	 * @return
	 */
	public abstract boolean isRecording();
	/** 播放语音
	 * 
	 */
	public abstract void playMusic();
	/** 获取播放状态
	 * @return
	 */
	public abstract boolean isMusicPlaying();
	
	/** 暂停播放
	 * 
	 */
	public abstract void pauseMusic();
	/** 停止录音
	 * 
	 */
	public abstract void stopRecorder();
	/** 释放资源
	 * 
	 */
	public abstract void releaseSource();
	/** 获取当前播放位置
	 * @return
	 */
	public abstract int getPosition();
}
