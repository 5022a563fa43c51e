/*
 * Builds a vertical control panel: a top strip that holds a progress bar and, on demand, a
 * settings view and an accompaniment view, above a row of image buttons for accompaniment
 * playback, voice recording and playback of the recording. One MediaPlayer plays accom.mp3 from
 * audioParentPath, which is passed through AndroidUtils.enDeCryption before every setDataSource,
 * while a lazily created Recorder writes and plays recorder.amr in the same folder. Click handlers
 * and mainHandler messages set two fields, operateState (which action is current) and audioStatus
 * (running or finished), and refreshButtonsState reads both to enable or dim buttons. release
 * frees the player, recorder and accompaniment view.
 */
package com.galvovex.dps.view.plugins.recoderplayer.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.recoderplayer.IOnExitListener;
import com.galvovex.dps.view.plugins.recoderplayer.RecorderAndPlayerView;
import com.galvovex.dps.view.plugins.recoderplayer.medium.Recorder;
import com.galvovex.dps.view.plugins.recoderplayer.views.settingview.Settingview;

import java.io.File;

/**
 * A LinearLayout subclass that creates all of its children in code, so it needs no layout XML.
 */
public class ButtonViews extends LinearLayout{
	private final String TAG = "ButtonViews";
	private Context context;
	private LayoutParams layoutParams;
	private LinearLayout flowTopLayout;
	private LinearLayout buttonsLinearLayout;
	private ImageButton imgBtnPlay;
	private ImageButton imgBtnStop;
	private ImageButton imgBtnRecord;
	private ImageButton imgBtnBackPlay;
	private ImageButton imgBtnMusical;
	private ImageButton imgBtnSet;
	private ImageButton imgBtnDeleteRecord;
	private ImageButton imgBtnExit;
	
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Built by plain concatenation, so audioParentPath must end with a separator; "a/b/" gives
	 * "a/b/recorder.amr".
	 */
	public String recorder_path;
	private Recorder recorder = null;
	/**
	 * Records which action was started last; the seek listener and mainHandler branch on it, and
	 * NONE means idle.
	 */
	private OperateStateEnum operateState = OperateStateEnum.NONE;
	/**
	 * Tells whether the current action is running or has finished; it is combined with
	 * operateState when buttons are refreshed.
	 */
	private AudioStatus audioStatus = AudioStatus.NONE;
	private PlayerProgressBarView progressBarView = null;
	private Settingview settingview = null;
	private MusicalView musicalView = null;
	private RecorderAndPlayerView mRecorderAndPlayerView;
	
	private String audioParentPath;
	private IOnExitListener exitListener;
	private View rootView;

	/**
	 * Order matters here: prepare creates progressBarView, intializedLayout adds it to the layout,
	 * and only then is the seek listener attached to it.
	 */
	public ButtonViews(Context context, RecorderAndPlayerView mRecorderAndPlayerView, String audioParentPath, View rootView) {
		super(context);
		this.context = context;
		this.audioParentPath = audioParentPath;
		this.rootView = rootView;
		this.mRecorderAndPlayerView = mRecorderAndPlayerView;
		recorder_path = this.audioParentPath + "recorder.amr";
		// This one object is given to the button row and to every button, so the weight and
		// margins set later in intializedLayout apply to all of them.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayout();
		prepare();
		intializedLayout(context);
		refreshButtonsState(OperateStateEnum.NONE);
		progressBarView.setOnSeekBarChanged(seekBarChangeListener);
	}
	
	public void setOnExitListener(IOnExitListener exitListener) {
		this.exitListener = exitListener;
	}

	/**
	 * Returns the panel to idle and rewinds the accompaniment: a stopped MediaPlayer cannot start
	 * again until it is reset, given its source and prepared, so all three steps are repeated
	 * here.
	 */
	public void reset() {
		progressBarView.setVisibility(View.GONE);
		refreshButtonsState(OperateStateEnum.NONE);
		progressBarView.stopRun();
		imgBtnPlay.setImageResource(R.drawable.play);
		setAudioSate(AudioStatus.COMPLETE);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			try {
				// 对配乐文件进行加解密处理
				AndroidUtils.enDeCryption(audioParentPath + "accom.mp3");
				mMediaPlayer.setDataSource(audioParentPath + "accom.mp3");
				mMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the accompaniment player and loads accom.mp3; a failure while loading is only
	 * printed, and the player object is kept either way.
	 */
	private void prepare() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// 对配乐文件进行加解密处理
			AndroidUtils.enDeCryption(audioParentPath + "accom.mp3");
			mMediaPlayer.setDataSource(audioParentPath + "accom.mp3");
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		progressBarView = new PlayerProgressBarView(context);
		// Gives the bar mainHandler, so any message it sends is handled by the what codes below.
		progressBarView.setHandler(mainHandler);
		setAudioSate(AudioStatus.NONE);
	}

	private void setLayout() {
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Puts the progress strip first and the button row second, then adds the buttons from left to
	 * right; each button gets one of the id constants so that clickListener can route clicks by
	 * id.
	 */
	private void intializedLayout(Context context) {
		flowTopLayout = new LinearLayout(context);
		flowTopLayout
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		flowTopLayout.setBackgroundColor(Color.TRANSPARENT);
		flowTopLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		flowTopLayout.addView(progressBarView);
		progressBarView.setVisibility(View.GONE);
		addView(flowTopLayout);

		buttonsLinearLayout = new LinearLayout(context);
		buttonsLinearLayout.setLayoutParams(layoutParams);
		buttonsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLinearLayout
				.setBackgroundResource(R.drawable.player_buttons_bg);
		buttonsLinearLayout.setPadding(7, 7, 7, 7);
		addView(buttonsLinearLayout);

		// With weight 1 on every button, the row's width is split equally among them.
		layoutParams.weight = 1.0f;
		layoutParams.setMargins(0, 0, 0, 0);
		imgBtnPlay = new ImageButton(context);
		imgBtnPlay.setLayoutParams(layoutParams);
		// Only the first and last buttons use the left and right edge backgrounds; the buttons in
		// between share button_bg.
		imgBtnPlay.setBackgroundResource(R.drawable.button_left_bg);
		imgBtnPlay.setImageResource(R.drawable.play);
		imgBtnPlay.setId(imgBtnPlayID);
		buttonsLinearLayout.addView(imgBtnPlay);
		imgBtnPlay.setOnClickListener(clickListener);

		imgBtnStop = new ImageButton(context);
		imgBtnStop.setLayoutParams(layoutParams);
		imgBtnStop.setBackgroundResource(R.drawable.button_bg);
		imgBtnStop.setImageResource(R.drawable.recorder_stop);
		imgBtnStop.setId(imgBtnStopID);
		buttonsLinearLayout.addView(imgBtnStop);
		imgBtnStop.setOnClickListener(clickListener);

		imgBtnRecord = new ImageButton(context);
		imgBtnRecord.setLayoutParams(layoutParams);
		imgBtnRecord.setBackgroundResource(R.drawable.button_bg);
		imgBtnRecord.setImageResource(R.drawable.recorder_recording);
		imgBtnRecord.setId(imgBtnRecordID);
		buttonsLinearLayout.addView(imgBtnRecord);
		imgBtnRecord.setOnClickListener(clickListener);

		imgBtnBackPlay = new ImageButton(context);
		imgBtnBackPlay.setLayoutParams(layoutParams);
		imgBtnBackPlay.setBackgroundResource(R.drawable.button_bg);
		imgBtnBackPlay.setImageResource(R.drawable.backplay);
		imgBtnBackPlay.setId(imgBtnBackPlayID);
		buttonsLinearLayout.addView(imgBtnBackPlay);
		imgBtnBackPlay.setOnClickListener(clickListener);

		imgBtnMusical = new ImageButton(context);
		imgBtnMusical.setLayoutParams(layoutParams);
		imgBtnMusical.setBackgroundResource(R.drawable.button_bg);
		imgBtnMusical.setImageResource(R.drawable.recorder_accompant);
		imgBtnMusical.setId(imgBtnMusicalID);
		buttonsLinearLayout.addView(imgBtnMusical);
		imgBtnMusical.setOnClickListener(clickListener);

		imgBtnDeleteRecord = new ImageButton(context);
		imgBtnDeleteRecord.setLayoutParams(layoutParams);
		imgBtnDeleteRecord.setBackgroundResource(R.drawable.button_bg);
		imgBtnDeleteRecord.setImageResource(R.drawable.delete_record);
		imgBtnDeleteRecord.setId(imgBtnDeleteRecordID);
		buttonsLinearLayout.addView(imgBtnDeleteRecord);
		imgBtnDeleteRecord.setOnClickListener(clickListener);
		
		imgBtnExit = new ImageButton(context);
		imgBtnExit.setLayoutParams(layoutParams);
		imgBtnExit.setBackgroundResource(R.drawable.button_right_bg);
		imgBtnExit.setImageResource(R.drawable.recorder_stop);
		imgBtnExit.setId(imgBtnExitID);
		buttonsLinearLayout.addView(imgBtnExit);
		imgBtnExit.setOnClickListener(clickListener);
	}

	/**
	 * Every branch changes the state fields first, and the final refreshButtonsState call then
	 * updates the buttons from those fields.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The case labels are the view ids set in intializedLayout.
			switch (v.getId()) {
			case imgBtnPlayID:
				if (settingview != null) {
					settingview.setVisibility(View.GONE);
				}
				if (musicalView != null) {
					musicalView.setVisibility(View.GONE);
				}

				progressBarView.setIsRecording(false);
				setOperateState(OperateStateEnum.PLAY);

				// release sets the player to null, so a Play click after release builds and loads
				// a new one here.
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.reset();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						// 对配乐文件进行加解密处理
						AndroidUtils.enDeCryption(audioParentPath + "accom.mp3");
						mMediaPlayer.setDataSource(audioParentPath + "accom.mp3");
						mMediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Play toggles: pausing keeps the playback position, so the next click resumes
				// from that point instead of restarting.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					imgBtnPlay.setImageResource(R.drawable.play);

					setAudioSate(AudioStatus.NONE);
					progressBarView.setVisibility(View.GONE);

					LogTag.w("audio", "暂停");
					progressBarView.pauseRun();
				} else {
					mMediaPlayer.start();
					// The bar counts in whole seconds; a duration of 125400 ms gives a maximum of
					// 125.
					progressBarView.setMax(mMediaPlayer.getDuration() / 1000);
					progressBarView.setVisibility(View.VISIBLE);
					progressBarView.startRun();
					imgBtnPlay.setImageResource(com.syteria.readerx.R.drawable.pause);
					setAudioSate(AudioStatus.IS_RUNNING);
				}
				break;
			// What Stop does depends on operateState; in the NONE state it only hides the bar.
			case imgBtnStopID:
				switch (operateState) {
				// The player is reloaded after stopping, so the next Play starts the accompaniment
				// from the beginning.
				case PLAY:
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					try {
						// 对配乐文件进行加解密处理
						AndroidUtils.enDeCryption(audioParentPath + "accom.mp3");
						mMediaPlayer.setDataSource(audioParentPath + "accom.mp3");
						mMediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					progressBarView.stopRun();
					imgBtnPlay.setImageResource(R.drawable.play);
					setAudioSate(AudioStatus.COMPLETE);
					break;

				case RECORD:
					// 禁止上层父视图拦截触摸事件
					getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.reset();
						try {
							// 对配乐文件进行加解密处理
							AndroidUtils.enDeCryption(audioParentPath
									+ "accom.mp3");
							mMediaPlayer
									.setDataSource(audioParentPath + "accom.mp3");
							mMediaPlayer.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The recorder is stopped on a worker thread while a modal dialog is shown;
					// the thread then posts DISMISS_PROGRESS_DIALOG, and mainHandler closes the
					// dialog on the thread it was created on.
					if (recorder.getState() == Recorder.RECORDING_STATE) {// 停止录音
						showProgressDialog();
						new Thread(new Runnable() {
							public void run() {
								recorder.stopRecording();
								Message msg = new Message();
								msg.what = DISMISS_PROGRESS_DIALOG;
								mainHandler.sendMessage(msg);
							}
						}).start();
					}
					progressBarView.stopRun();
					setAudioSate(AudioStatus.COMPLETE);
					break;

				case PLAYBACK:

					recorder.stopPlayback();
					progressBarView.stopRun();
					setAudioSate(AudioStatus.COMPLETE);
					break;

				default:
					break;
				}
				progressBarView.setVisibility(View.GONE);
				break;
			// Starts a recording and restarts the accompaniment from its beginning so both run
			// together; if there is no player, the bar's maximum is left unchanged.
			case imgBtnRecordID:
				
				if (settingview != null) {
					settingview.setVisibility(View.GONE);
				}
				if (musicalView != null) {
					musicalView.setVisibility(View.GONE);
				}

				// Flips the bar's visibility instead of forcing it on, so a bar that was showing
				// before Record is pressed ends up hidden.
				if(progressBarView.getVisibility()==View.GONE){
					progressBarView.setVisibility(View.VISIBLE);
				}else{
					progressBarView.setVisibility(View.GONE);
				}
				// The same Recorder instance is reused later for playback and seeking.
				if (recorder == null) {
					recorder = new Recorder();
				}
				recorder.startRecording(recorder_path);
				setOperateState(OperateStateEnum.RECORD);
				setAudioSate(AudioStatus.IS_RUNNING);
				progressBarView.setIsRecording(true);
				if (mMediaPlayer != null) {
					mMediaPlayer.reset();
					try {
						// 对配乐文件进行加解密处理
						AndroidUtils.enDeCryption(audioParentPath + "accom.mp3");
						mMediaPlayer.setDataSource(audioParentPath + "accom.mp3");
						mMediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mMediaPlayer.start();
					progressBarView.setMax(mMediaPlayer.getDuration() / 1000);
				}
				progressBarView.startRun();
				break;

			case imgBtnBackPlayID:
				if (musicalView != null) {
					musicalView.setVisibility(View.GONE);
				}
				if (settingview != null) {
					settingview.setVisibility(View.GONE);
				}

				// Without a recording file the click does nothing, and operateState keeps its
				// previous value.
				if (recordFileExist()) {
					setOperateState(OperateStateEnum.PLAYBACK);
					backPlay();
				}
				break;
				
			case imgBtnSetID:
				// The settings view is built and added to the top strip on the first click only;
				// after that each click toggles its visibility.
				if (settingview == null) {
					settingview = new Settingview(context);
					flowTopLayout.addView(settingview);
					settingview.setAudioParentPath(audioParentPath);
				}
				progressBarView.setVisibility(View.GONE);
				if (musicalView != null) {
					musicalView.setVisibility(View.GONE);
				}
				if (settingview.getVisibility() == View.GONE) {
					settingview.setVisibility(View.VISIBLE);
				} else if (settingview.getVisibility() == View.VISIBLE) {
					settingview.setVisibility(View.GONE);
				}
				break;
				
			case imgBtnMusicalID:
				// The accompaniment view is also built once and then toggled, and opening it moves
				// the panel back to the NONE state.
				if (musicalView == null) {
					musicalView = new MusicalView(context, rootView);
					flowTopLayout.addView(musicalView);
				}

				setOperateState(OperateStateEnum.NONE);
				progressBarView.setVisibility(View.GONE);
				if (settingview != null) {
					settingview.setVisibility(View.GONE);
				}
				if (musicalView.getVisibility() == View.GONE) {
					musicalView.setVisibility(View.VISIBLE);
				} else
					musicalView.setVisibility(View.GONE);
				break;
				
			case imgBtnDeleteRecordID:
				setOperateState(OperateStateEnum.NONE);
				// Once the file is gone, the NONE refresh that follows dims the back-play and
				// delete buttons, because the recording no longer exists.
				deleteFile(recorder_path);
				break;
				
			case imgBtnExitID:
				mRecorderAndPlayerView.setOnTouchListener(null);
				setOperateState(OperateStateEnum.NONE);
				reset();
				// setOnExitListener must have been called before the Exit button is pressed.
				exitListener.exit();
				break;
				
			default:
				break;
			}
			refreshButtonsState(operateState);
		}
	};

	/**
	 * Seeks only when the thumb is released; progress is in seconds, so 42 becomes 42000 ms.
	 * Seeking is ignored while recording, goes to the Recorder during playback, and goes to the
	 * accompaniment player otherwise.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int position = seekBar.getProgress();// 获得滚动条的进度
			if (getOperateStateEnum() != OperateStateEnum.RECORD) {
				if (getOperateStateEnum() == OperateStateEnum.PLAYBACK) {
					recorder.seekTo(position * 1000);
				} else {
					mMediaPlayer.seekTo(position * 1000);
				}

				LogTag.w("Seekbar", position + "");
				progressBarView.setCurrentProgress(position);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * A what code chosen apart from 0, 1 and 2, which mainHandler handles separately.
	 */
	private final int DISMISS_PROGRESS_DIALOG = 101;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this view, and messages from worker threads are handled there.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 starts playback of the recording.
			case 0:
				LogTag.w("收到消息", "成功");
				setOperateState(OperateStateEnum.PLAYBACK);
				backPlay();
				break;
			// Code 1 deletes the recording and returns to idle.
			case 1:
				deleteFile(recorder_path);
				progressBarView.setVisibility(View.GONE);
				setOperateState(OperateStateEnum.NONE);
				break;
			// Code 2 marks the current action finished; it rewinds the accompaniment unless a
			// playback is current, and stops the recorder if a recording is current.
			case 2:
				setAudioSate(AudioStatus.COMPLETE);
				if (getOperateStateEnum() != OperateStateEnum.PLAYBACK && mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					try {
						// 对配乐文件进行加解密处理
						AndroidUtils.enDeCryption(audioParentPath + "accom.mp3");
						mMediaPlayer.setDataSource(audioParentPath + "accom.mp3");
						mMediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (getOperateStateEnum() == OperateStateEnum.RECORD
						&& recorder != null) {
					recorder.stop();
				}
				progressBarView.setVisibility(View.GONE);
				break;
			case DISMISS_PROGRESS_DIALOG:
				mProgressDialog.dismiss();
				LogTag.i(TAG, "mainHandler:DISMISS_PROGRESS_DIALOG");
				break;
			default:
				break;
			}
			// The buttons are refreshed after every message, including the dismiss message and
			// unknown codes.
			refreshButtonsState(getOperateStateEnum());
		}
	};

	private void setButtonDisable(ImageButton btn) {
		btn.setEnabled(false);
		// The int overload of setAlpha takes a value from 0 to 255, so 80 makes the button faint
		// and 255 (below) makes it fully opaque.
		btn.setAlpha(80);
	}

	private void setButtonEnable(ImageButton btn) {
		btn.setEnabled(true);
		btn.setAlpha(255);
	}

	/**
	 * Sets enabled or dimmed only for the buttons named in each case, so every other button keeps
	 * its previous state; a pair with no case, such as PLAY with NONE, changes nothing.
	 */
	private void refreshButtonsState(OperateStateEnum operateState) {
		switch (operateState) {
		case NONE:
			switch (getAudioStatus()) {
			case NONE:
			case COMPLETE:
			case IS_RUNNING:
				// In the idle state, back-play and delete depend only on whether the recording
				// file is on disk.
				if(!recordFileExist()){
					setButtonDisable(imgBtnBackPlay);
					setButtonDisable(imgBtnDeleteRecord);
				}else{
					setButtonEnable(imgBtnBackPlay);
					setButtonEnable(imgBtnDeleteRecord);
				}
				setButtonDisable(imgBtnMusical);
				setButtonDisable(imgBtnStop);
				setButtonEnable(imgBtnRecord);
				setButtonEnable(imgBtnMusical);
				break;
			default:
				break;
			}
			break;

		case RECORD:
			switch (getAudioStatus()) {
			case NONE:
				setButtonEnable(imgBtnMusical);
				break;
			case COMPLETE:
				setButtonEnable(imgBtnPlay);
				setButtonEnable(imgBtnBackPlay);
				setButtonEnable(imgBtnRecord);
				setButtonEnable(imgBtnDeleteRecord);
				setButtonEnable(imgBtnMusical);
				break;
			case IS_RUNNING:
				setButtonEnable(imgBtnStop);
				setButtonEnable(imgBtnExit);
				setButtonDisable(imgBtnRecord);
				setButtonDisable(imgBtnMusical);
				setButtonDisable(imgBtnDeleteRecord);
				setButtonDisable(imgBtnPlay);
				setButtonDisable(imgBtnBackPlay);
				break;
			default:
				break;
			}
			break;
		case PLAY:
			switch (getAudioStatus()) {
			case COMPLETE:
				setButtonEnable(imgBtnRecord);
				setButtonEnable(imgBtnMusical);
				if(recordFileExist()){
					setButtonEnable(imgBtnBackPlay);
					setButtonEnable(imgBtnDeleteRecord);
				}
				imgBtnPlay.setImageResource(R.drawable.play);
				setButtonDisable(imgBtnStop);
				progressBarView.setVisibility(View.GONE);
				break;
			case IS_RUNNING:
				setButtonEnable(imgBtnStop);
				setButtonEnable(imgBtnExit);
				setButtonDisable(imgBtnRecord);
				setButtonDisable(imgBtnBackPlay);
				setButtonDisable(imgBtnDeleteRecord);
				setButtonDisable(imgBtnMusical);
				break;
			default:
				break;
			}
			break;
		case PLAYBACK:
			switch (getAudioStatus()) {
			case COMPLETE:
				setButtonEnable(imgBtnMusical);
				setButtonEnable(imgBtnPlay);
				setButtonEnable(imgBtnRecord);
				setButtonEnable(imgBtnBackPlay);
				if(recordFileExist()){
					setButtonEnable(imgBtnDeleteRecord);
				}
				setButtonDisable(imgBtnStop);
				break;
			case IS_RUNNING:
				setButtonEnable(imgBtnExit);
				setButtonEnable(imgBtnStop);
				setButtonDisable(imgBtnBackPlay);
				setButtonDisable(imgBtnPlay);
				setButtonDisable(imgBtnRecord);
				setButtonDisable(imgBtnMusical);
				setButtonDisable(imgBtnDeleteRecord);
				break;
			case NONE:
				setButtonEnable(imgBtnMusical);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private AudioStatus getAudioStatus() {
		return audioStatus;
	}

	/**
	 * Marks the status as running, then starts the recording's playback; the bar's maximum is the
	 * recording length in milliseconds divided by 1000.
	 */
	private void backPlay() {

		setAudioSate(AudioStatus.IS_RUNNING);
		if (recorder == null) {
			recorder = new Recorder();
		}
		recorder.startPlayback(recorder_path);
		progressBarView.setVisibility(View.VISIBLE);
		LogTag.w("duration",
				recorder.getRecorderLength() / 1000 + "");
		progressBarView.setMax(recorder.getRecorderLength() / 1000);
		progressBarView.setIsRecording(false);
		progressBarView.startRun();
	}

	/**
	 * The dialog is created once and reused; because it cannot be cancelled, it stays until the
	 * dismiss message arrives.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(context.getResources().getString(R.string.saveing_recorder));
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}

	/**
	 * After this call mMediaPlayer is null, so a later Play click builds a fresh player.
	 */
	public void release() {
		if (recorder != null) {
			recorder.delete();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (musicalView != null) {
			musicalView.release();
			musicalView = null;
		}
	}

	/**
	 * These are used both as view ids and as switch labels, so they must be compile-time constants
	 * and distinct from one another.
	 */
	private static final int imgBtnPlayID = 1;
	private static final int imgBtnStopID = 2;
	private static final int imgBtnRecordID = 3;
	private static final int imgBtnBackPlayID = 4;
	private static final int imgBtnSetID = 5;
	private static final int imgBtnMusicalID = 6;
	private static final int imgBtnDeleteRecordID = 7;
	private static final int imgBtnExitID = 8;

	/**
	 * Tells which action is current; NONE means idle.
	 */
	enum OperateStateEnum {
		PLAY, RECORD, PLAYBACK, NONE
	}

	/**
	 * Tells whether the current action is running or finished; NONE means it has not started.
	 */
	public enum AudioStatus {
		NONE, IS_RUNNING, COMPLETE
	}

	/**
	 * Checks only that the file exists, so an empty file still counts as a recording.
	 */
	private boolean recordFileExist() {
		File file = new File(recorder_path);
		return file.exists() ? true : false;
	}

	/**
	 * The result of File.delete is ignored, so deleting a missing file has no effect.
	 */
	private void deleteFile(String path) {
		File file = new File(path);
		file.delete();
	}

	private void setOperateState(OperateStateEnum state) {
		operateState = state;
	}

	private OperateStateEnum getOperateStateEnum() {
		return operateState;
	}

	/**
	 * Only stores the status; callers must call refreshButtonsState themselves to update the
	 * buttons.
	 */
	private void setAudioSate(AudioStatus state) {
		audioStatus = state;
	}
}
