/*
 * Horizontal seek bar that, once started, advances its progress by one each second through a
 * Handler-posted runnable until the count passes the maximum. At that point it either asks whether
 * to save a recording or reports that playback finished, depending on the state the caller set. It
 * then resets the state to STATE_NONE. Callers set max, state and the completion listener before
 * startRun. pauseRun keeps the position, while stopRun resets it to zero.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

public class PlayerProgressBarView extends LinearLayout {
	private SeekBar progressBar;
	private int max = 0;
	private Context context ;
	private int currentState = STATE_NONE;
	private int currentProgress = 0 ;
	Handler handler = new Handler();
	
	public static final int STATE_NONE = 0;
	public static final int STATE_IS_RECORDING = 1;
	public static final int STATE_IS_PLAYING = 2;

	public PlayerProgressBarView(Context context) {
		super(context);
		progressBar = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
		this.context = context ;
		setLayout();
		progressBar.setMax(max);
		progressBar.setProgress(currentProgress);
	}

	private void setLayout() {
		setBackgroundColor(Integer.MIN_VALUE);// 设置背景色
		setBackgroundResource(R.drawable.progressbar_h_bg);
		// 设置progressBar部分
		LayoutParams layoutParamsBar = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				10);
		layoutParamsBar.gravity = Gravity.CENTER_VERTICAL;
		layoutParamsBar.leftMargin = 10;
		layoutParamsBar.rightMargin = 10;
		progressBar.setBackgroundResource(R.drawable.player_progress_bg);
		addView(progressBar, layoutParamsBar);
	}

	public void setOnSeekBarChanged(
			SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
		progressBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}

	/**
	 * Named percent, but the value is used as a raw progress step against max, and a later
	 * startRun resumes counting from it.
	 */
	public void setCurrentProgress(int percent) {
		this.currentProgress = percent;
		progressBar.setProgress(currentProgress);
	}

	public void setMax(int max) {
		progressBar.setMax(max);
		this.max = max ;
	}
	
	public void setState(int state){
		this.currentState = state ;
	}
	
	public int getState(){
		return currentState ;
	}

	public void startRun() {
		handler.post(runnable);
	}

	public void stopRun() {
		handler.removeCallbacks(runnable);
		currentProgress = 0 ;
		progressBar.setProgress(currentProgress);
		
	}

	public void pauseRun() {
		handler.removeCallbacks(runnable);
	}

	/**
	 * Example with max 3: the ticks show 0, 1 and 2 a second apart. The fourth tick, three seconds
	 * in, shows 3, raises the count to 4 past max and completes.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			progressBar.setProgress(currentProgress);
			currentProgress++;
			if(currentProgress<=max){
				handler.postDelayed(runnable, 1000);
			}else{
				handler.removeCallbacks(runnable);
				currentProgress = 0 ;
				if(currentState == STATE_IS_RECORDING){
					LogTag.w("show dialog", "nihao");
					showConfirmDialog();
				}else if(currentState == STATE_IS_PLAYING){
					// The listener is called without a null check, so one must be registered
					// before a playing run reaches its end.
					mOnProgressbarComplete.onComplete(STATE_IS_PLAYING);
				}
				// Because the state is cleared here, the caller must set it again before the next
				// run, or completion reports nothing.
				currentState = STATE_NONE ;
				
			}
		}
	};
	
	public void destory() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		stopRun();
	}

	private void showConfirmDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(android.R.drawable.alert_light_frame);
		dialog.setTitle("需要保存录音文件吗?");
		// Save reports STATE_IS_RECORDING to the listener; the neutral button reports 3, which
		// matches no declared state constant.
		dialog.setPositiveButton(context.getString(com.syteria.readerx.R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mOnProgressbarComplete.onComplete(STATE_IS_RECORDING);
						dialog.cancel();
					}
				});
		dialog.setNeutralButton(context.getString(com.syteria.readerx.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						mOnProgressbarComplete.onComplete(3);
					}
				});

		dialog.create();
		dialog.show();
	}
	
	private IOnProgressbarComplete mOnProgressbarComplete ;
	
	public void setOnProgressCompleteListener(IOnProgressbarComplete listener){
		mOnProgressbarComplete = listener ;
	}
	
	
	public static interface IOnProgressbarComplete{
		public void onComplete(int state);
	}
}
