/*
 * Wraps a horizontal SeekBar in a styled strip and can advance it by one step per second on the UI
 * thread's Handler, acting as a timer for a recording or playback of length max. When the count
 * passes max it sends message what=2 to the handler given through setHandler, resets to zero, and
 * in recording mode asks through a dialog whether to save, replay (what=0) or cancel (what=1).
 * startRun, pauseRun and stopRun start, freeze and reset the same runnable.
 */
package com.galvovex.dps.view.plugins.recoderplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

public class PlayerProgressBarView extends LinearLayout {
	private SeekBar progressBar;
	/**
	 * Upper bound of the timer; the runnable ends once currentProgress passes it.
	 */
	private int max = 0;
	private Context context;
	
	//录音时true，播放时false;控制对话框的显示状况
	private boolean isRecording = false;
	//与主线程交互的sendMessage
	private Handler mainHandler = null;
	
	//进度条的当前值
	private int currentProgress = 0;
	
	
	public PlayerProgressBarView(Context context) {
		super(context);
		
		progressBar = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
		this.context = context;
		
		setLayout();
		
		progressBar.setMax(max);
		progressBar.setProgress(currentProgress);
		
	}
	
	private void setLayout(){
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 40);
		layoutParams.bottomMargin = 10;
		setLayoutParams(layoutParams);
		setBackgroundColor(0x80000000);
		// Replaces the translucent color set just before with the drawable.
		setBackgroundResource(R.drawable.progressbar_h_bg);
		
		LinearLayout.LayoutParams layoutParamsBar = new LayoutParams(LayoutParams.FILL_PARENT, 10);
		layoutParamsBar.gravity = Gravity.CENTER_VERTICAL;
		layoutParamsBar.leftMargin = 10;
		layoutParamsBar.rightMargin = 10;
		progressBar.setBackgroundResource(R.drawable.player_progress_bg);
		addView(progressBar,layoutParamsBar);
	}
	
	public void setOnSeekBarChanged(SeekBar.OnSeekBarChangeListener seekBarChangeListener){
		progressBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}
	
	/**
	 * The runnable resumes counting from this value, so it also sets the start point of the next
	 * startRun.
	 */
	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
		progressBar.setProgress(currentProgress);
	}
	
	public void setMax(int max){
		progressBar.setMax(max);
		this.max = max;
	}
	
	//传入播放时还是录音时的标记
	public void setIsRecording(boolean isRecording){
		this.isRecording = isRecording;
	}
	
	
	/**
	 * 影子播放时使用的handler
	 */
	Handler handler = new Handler();
	/**
	 * 一个能够控制总的时间长度的  进度当前值累加的runnable线程控制
	 */
	Runnable runnable = new Runnable() {
		
		// Shows the value, then counts up; with max 3 it shows 0, 1, 2, 3 a second apart and ends
		// when the count reaches 4.
		public void run() {
			progressBar.setProgress(currentProgress);
			currentProgress++;
			if(currentProgress <=max){	
				handler.postDelayed(runnable, 1000);
		    }
			else{
				//移除handler总控制线程
				handler.removeCallbacks(runnable);
				//发送消息，这里消息what=2时，做重新设置MusicView的av效果，即UI更新
				Message msg = new Message();
				msg.what = 2;
				// mainHandler is used without a check, so setHandler must be called before a run
				// reaches max.
				mainHandler.sendMessage(msg);
				
				//移除游标动态控制线程
				handler.removeCallbacks(runnable);
				//游标值更新
				currentProgress = 0;
				// The save dialog appears only in recording mode; playback just resets.
				if(isRecording){
					//显示确认是否保存对话框
					LogTag.w("show dialog", "nihao");
					showConfirmDialog();
				}
		     }
		}
	};
	/**
	 * The first tick runs at once; calling this while running posts a second chain and the bar
	 * then advances twice per second.
	 */
	public void startRun(){
		handler.post(runnable);
	}
	
	/**
	 * Unlike pauseRun, this also sets the value back to zero.
	 */
	public void stopRun(){
		handler.removeCallbacks(runnable);
		this.currentProgress = 0;
		progressBar.setProgress(currentProgress);
	}
	
	//录音的暂停
	public void pauseRun(){
		// Keeps currentProgress, so a later startRun continues where it stopped.
		handler.removeCallbacks(runnable);
	}
	
	public void destory(){
		if(handler != null)
		handler.removeCallbacks(runnable);
		stopRun();
	}
	
	/**
	 * 由外界调用，传入一个mainHandler与之关联起来
	 */
	public void setHandler(Handler handler){
		this.mainHandler = handler;
	}
	
	/**
	 * 显示是否保存录音文件对话框
	 */
	private void showConfirmDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(android.R.drawable.alert_light_frame);
		dialog.setTitle("需要保存录音文件吗?");
		// Saving needs no message here; the dialog is just closed.
		dialog.setPositiveButton(context.getString(com.syteria.readerx.R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//选择保存
				dialog.cancel();
				return;
			}
		});
		
		dialog.setNegativeButton(context.getString(R.string.back_play), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//发送消息，这里消息what=0时，做播放录音文件，UI的后续播放控制
				Message msg = new Message();
				msg.what = 0;
				mainHandler.sendMessage(msg);
				LogTag.w("fa发送消息", "what=0");
				dialog.cancel();
			}
		});
		
		dialog.setNeutralButton(context.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//发送消息，这里消息what=1时，做取消录音操作，后续操作UI回复初始状态
				Message msg = new Message();
				msg.what = 1;
				// Resets the count before telling the owner to cancel the recording.
				currentProgress = 0;
				mainHandler.sendMessage(msg);
				dialog.cancel();
			}
		});
		dialog.create();
		dialog.show();
	}
	
}
