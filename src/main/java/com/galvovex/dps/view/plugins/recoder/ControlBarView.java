/*
 * Builds a horizontal bar of image buttons that drives one recording session: record/pause, stop,
 * optional tuning settings, optional accompaniment picker, and a list of saved recordings with a
 * count badge. Button clicks go through one shared listener that switches on view id, starts or
 * pauses the Recorder together with the accompaniment RecordPlayer, and enables or disables the
 * other buttons to match. Stopping opens a save dialog whose answer runs mOnProgressbarComplete,
 * which stores or discards the file and clears mCurrentRecord. The host must call onPause,
 * onRender, onDestory and onRelease, which stop or discard any active recording and close or
 * reopen the database.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.dps.db.cf.business.RecorderSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordHandlerListener;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.plugins.recoder.settingview.Settingview;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ControlBarView extends LinearLayout implements IRecordHandlerListener{
	private ImageButton mImgBtnRecorder 		= null; /* 录音按钮*/
	private ImageButton mImgBtnStop 			= null; /*停止录音按钮*/
	private ImageButton mImgBtnSetting 			= null; /*录音设置按钮*/
	private ImageButton mImgBtnAccompanment 	= null; /*录音件奏按钮*/
	private ImageButton mImgBtnRecordFileList 	= null; /*文件列表按钮*/
	/**
	 * These values serve both as the view ids set in initImageButton and as the case labels of
	 * clickListener's switch, so each must stay unique.
	 */
	public static final int imgBtnRecordID 				= 0x00; /*按钮ID*/
	public static final int imgBtnStopID 				= 0x01; /*按钮ID*/
	public static final int imgBtnSettingID 			= 0x02; /*按钮ID*/
	public static final int imgBtnAccompanmentID 		= 0x03; /*按钮ID*/
	public static final int imgBtnRecordFileListID 		= 0x04; /*按钮ID*/

	/**
	 * Shared by every button: fill-parent with weight 1, so the buttons split the bar's width
	 * evenly.
	 */
	private LinearLayout.LayoutParams layoutParams 		= null;	
	private Recorder 				mRecorder			= null;
	private RecordPlayer 			mPlayer				= null;
	private String 					mUserID				= null;
	private String 					mBookID				= null;
	/**
	 * Set by recordCreated when a new recording starts and cleared after the save dialog is
	 * answered; getRecordFilePath returns "" while it is null.
	 */
	private EducationRecord 		mCurrentRecord		= null;
	private FrameLayout 			mParent 			= null;
	private AccompanmentView 		mAccompanmentView	= null;
	private Settingview 			mSettingview 		= null;
	private RecordListView 			mRecordListView 	= null;
	private RecorderSQLiteDatabase 	mSqLiteDatabase		= null;
	private Context 				mContext			= null;
	/**
	 * The file the accompaniment player opens when recording starts; Settingview can replace it
	 * while it is visible.
	 */
	private String 					mAccompanimentPath	= null;
	private Record 					mEntity				= null;
	
	private PopupWindow 			mPopupRecordFileListView= null;
	private PopupWindow 			mPopupAccompantViews	= null;
	/**
	 * Computed only when the file-list popup is first created, then reused on every later show.
	 */
	private int 					xOff = 0;//偏移量
	private int 					yOff = 0;//偏移量
	private int 					xOffAccompant 		= 0; //偏移量
	private int 					yOffAccompant 		= 0;//偏移量
	
	private final int 				PopupWindowWidth 	= AndroidUtils.transform(310);/*PopupWindow宽 */
	private final int 				PopupWindowHeight 	= AndroidUtils.transform(200);/*PopupWindow高 */
	private final int 				AccompantViewWidth	= AndroidUtils.transform(180); /*PopupWindow宽 */
	private final int 				AccompantViewHeight	= AndroidUtils.transform(120);/*PopupWindow高 */
	/**
	 * Flags for getRecordFilePath: 0 gives the fixed record.amr file, 1 a timestamp-prefixed file,
	 * -1 only the record's directory.
	 */
	private final int 				GETRECORDFILE = 0; /* 获取录音文件存放路径，并创建*/
	private final int 				GETRECORDRANDOMFILE = 1; /*随机获取录音文件存放路径*/
	private final int 				GETRECORDPATH = -1; /*只获取录音文件存放路径*/
	TextView 						txtRecordSum = null;
	/**
	 * One listener for all bar buttons, dispatched on the id each button received in
	 * initImageButton or initRecordListBtn.
	 */
	ButtonOnClickListener 			clickListener = new ButtonOnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case imgBtnRecordID: /*录音*/
					// Recorder.isRecording() is static, so this refuses to start when another
					// recorder holds the device while this bar is not itself in state 1.
					if(Recorder.isRecording() && !isRecording()){ 
						Toast.makeText(mContext, "录音设备正在使用!", Toast.LENGTH_LONG).show();
						return;
					}
					// The recorder and the accompaniment player are created on first use and
					// reused for the rest of the bar's life.
					if (mRecorder == null) {
						mRecorder = new Recorder();
					}
					if (mPlayer == null) {
						mPlayer = new RecordPlayer();
						mPlayer.setOnPlayerCompleteListener(mPlayerCompleteListener);
					}
					
					setSeekBarInVisible();		
					// Any state but 1 starts or continues recording; state 1 pauses instead.
					if(mRecorder.getState() != 1){
						if(mRecorder.getState() == 3){
							// State 3 keeps the current record and writes the next segment to a
							// new timestamped file, e.g. "12345record.amr", in the same directory.
							mRecorder.startRecording(getRecordFilePath(GETRECORDRANDOMFILE));
						}
						else{ /* 刚新开始录音*/
							// recordCreated must run first, since getRecordFilePath returns ""
							// while mCurrentRecord is null.
							recordCreated();
							mRecorder.startRecording(getRecordFilePath(GETRECORDFILE));
						}
						// A paused accompaniment resumes where it stopped; otherwise it is
						// reloaded from mAccompanimentPath and started from the beginning.
						if(mPlayer.isPause()){
							mPlayer.resume();
						}else{
							mPlayer.prepare(mAccompanimentPath);
							mPlayer.startPlay();
						}			
						mImgBtnRecorder.setImageResource(R.drawable.recorder_recording_pause);/*替换为暂停录音按钮*/
						// While recording, the accompaniment and file-list buttons are locked;
						// they unlock again on pause.
						setViewDisable(mImgBtnAccompanment);
						setViewDisable(mImgBtnRecordFileList);
					}else{
						mRecorder.pauseRecording();
						mPlayer.pause();					
						mImgBtnRecorder.setImageResource(R.drawable.recorder_recording); /*替换为录音按钮*/						
						setViewEnable(mImgBtnAccompanment);
						setViewEnable(mImgBtnRecordFileList);
					}	
					// Both branches end with stop enabled and settings disabled until stop is
					// pressed.
					setViewEnable(mImgBtnStop);
					setViewDisable(mImgBtnSetting);
					break;
					
				case imgBtnStopID: /*停止录音*/
					setSeekBarInVisible();
					/* 录音行为日志记录*/
					HashMap<String, Object> behavior = new HashMap<String, Object>();
					behavior.put("behaviorFun", 3);
					readPluginInfo(22, behavior, mEntity.getId());
					if(mPlayer != null){
						mPlayer.stopPlayBack();
					}
					// Stop also ends playback of a saved file, so the completion listener's button
					// restore must not run later.
					isPlayingRecordFile = false;
					// State 0 means nothing is recording; then only the player is stopped and no
					// save dialog appears.
					if(mRecorder != null && mRecorder.getState() != 0){
						mRecorder.stopRecording();
						// The dialog does not block, so setState(0) runs at once; the save or
						// discard choice arrives later through mOnProgressbarComplete while
						// mCurrentRecord is still set.
						showConfirmDialog();/* 是否保存提示框*/
						mRecorder.setState(0);
					}
					mImgBtnRecorder.setImageResource(R.drawable.recorder_recording); /*替换为录音按钮*/
					setViewEnable(mImgBtnAccompanment);	
					setViewEnable(mImgBtnRecorder);	
					setViewEnable(mImgBtnRecordFileList);	
					setViewEnable(mImgBtnSetting);	
					setViewDisable(mImgBtnStop);
					break;
					
				case imgBtnSettingID: /*录音设置*/
					// The settings view is built once, added hidden to mParent, and kept for later
					// clicks.
					if(mSettingview == null){
						mSettingview = new Settingview(mContext, mEntity.getAudioSpeedName(),mEntity.getAudioToneNames());					
						initViews(mSettingview);
					}
					// The tag marks that the view has been positioned: the first click places it
					// near the button and registers the path listener, and later clicks only
					// toggle visibility.
					if(mSettingview.getTag() == null){
						resetLayoutPosition(v,mSettingview);
						mSettingview.setTag("1");
						mSettingview.setOnAudioPathChangedListener(mAudioPathChangedListener);
					}else{
						if(mSettingview.isShown()){
							mSettingview.setVisibility(View.INVISIBLE);
						}else{
							mSettingview.setVisibility(View.VISIBLE);
						}						
					}
					break;
					
				case imgBtnAccompanmentID: /*录音伴奏*/
					
					setSeekBarInVisible();		
					// The accompaniment view is created lazily here unless onRender has already
					// made it.
					if(mAccompanmentView == null){
						mAccompanmentView = new AccompanmentView(mContext, mParent,mEntity.getPercussionList(),mEntity);
					}										
					showPopupWindowForAccompantView();
					break;
					
				case imgBtnRecordFileListID: /*文件列表*/
					setSeekBarInVisible();		
					// The list view is built once; its item clicks play a recording through
					// mIRecordFileItemListener.
					if(mRecordListView == null){
						mRecordListView = new RecordListView(mContext, mEntity.getPageIndex(), mEntity.getId());
						mRecordListView.setOnCustomItemListener(mIRecordFileItemListener);
						
						/*增加录音文件列表长按功能，若果点击录音文件列表时长按播放录音文件时应该主动调用关闭正在播放的录音文件*/
						mRecordListView.setOnCustomItemLongClickListener(new RecordListView.IOnItemLongClickListener() {@Override
							public void onItemLongClick(EducationRecord record, int position) {
								// A long press stops any playback that is running before the list
								// handles it.
								if(mPlayer != null && mPlayer.isPlaying()){
									mPlayer.stopPlayBack();
								}
							}});					
					}								
					showPopupWindowForRecordFileList();
					break;				
			}			
		}
	};
	
	/**
	 * Screen coordinates from getLocationOnScreen; index 1 is the y value used to choose above or
	 * below.
	 */
	private int[] 					fileListBtnLocation = new int[2];//录音文件列表按钮位置
	private int[] 					accompantLocation = new int[2];//录音件奏列表按钮位置
	/**
	 * True only while a saved recording (not the accompaniment) plays, so the completion listener
	 * knows to restore the buttons.
	 */
	private boolean 				isPlayingRecordFile = false;
	 /** 点击录音文件列表item时*/ 
	private 
	RecordListView.IOnItemClickListener mIRecordFileItemListener = new RecordListView.IOnItemClickListener() {
		
		@Override
		public void onItemClick(EducationRecord record, int position) {
			if(mPlayer == null){
				mPlayer = new RecordPlayer();
				mPlayer.setOnPlayerCompleteListener(mPlayerCompleteListener);
			}	
			// Both file names are built under the record's directory; when the mp3 exists it is
			// played instead of the amr.
			String path = EducationRecordUtil.getFileName(record.getUserId(), record.getId(), "record.amr");
			String pathMp3 =  EducationRecordUtil.getFileName(record.getUserId(), record.getId(), "record.mp3");
			if(new File(path).exists()){
				path = path;
			}
			if(new File(pathMp3).exists()){
				path = pathMp3;
			}
			// If prepare fails nothing changes: buttons keep their state and the popup stays open.
			if(mPlayer.prepare(path)){
				mPlayer.startPlay();
				isPlayingRecordFile=true;
				setViewDisable(mImgBtnRecorder);
				setViewDisable(mImgBtnSetting);
				setViewDisable(mImgBtnAccompanment);
				setViewDisable(mImgBtnRecorder);
				setViewEnable(mImgBtnStop);				
				// The list popup is closed so that stop, the only enabled action, can end
				// playback.
				if(mPopupRecordFileListView != null && mPopupRecordFileListView.isShowing()){
					mPopupRecordFileListView.dismiss();
				}
			}						
		}	
		
		/* 获取了录音文件数据库中的个数*/
		@Override
		public void getRecordCount(int recordCount){
			// Called by the list view with the stored count, which keeps the badge in step with
			// the list.
			setTxtRecordSumVisible(recordCount);
		}
	};
	
	/**
	 * Runs for any playback end; the restore is skipped while accompaniment plays during
	 * recording.
	 */
	private RecordPlayer.IOnPlayerComplete		mPlayerCompleteListener= new RecordPlayer.IOnPlayerComplete() {
		@Override
		public void onComplete() {
			
			if(isPlayingRecordFile){
				setViewDisable(mImgBtnStop);
				setViewEnable(mImgBtnSetting);
				setViewEnable(mImgBtnRecorder);
				setViewEnable(mImgBtnRecordFileList);
				setViewEnable(mImgBtnAccompanment);
				isPlayingRecordFile=false;
			}
		}
	};
	/**
	 * Called with 1 or 3 from the save dialog; each path resets the recorder to state 0 and
	 * returns the record button to its start icon.
	 */
	private PlayerProgressBarView.IOnProgressbarComplete mOnProgressbarComplete = new PlayerProgressBarView.IOnProgressbarComplete(){

		/* 1 : 录音结束并保存文件
		 * 3 : 取消录音文件 */
		@Override
		public void onComplete(int actionType) {
			switch(actionType){
				case 1: /*录音结束并且保存录音文件*/
					mRecorder.saveRecordFile();
					// The database row is written only after the recorder has kept its file; a
					// failed insert undoes the file and deletes the record's directory.
					if(saveRecordFile()){ /*插入数据库，成功则录音文件放入录音仓*/
						if(mRecordListView != null){
							mRecordListView.refreshRecordList();
						}else{
							// Without an open list view, the badge is refreshed straight from the
							// database count.
							int recordCount = getRecordCount();
							setTxtRecordSumVisible(recordCount);
						}						
					}else{
						mRecorder.unSaveRecordFile();
						FileHandlerUtil.deleteDirectory(getRecordFilePath(GETRECORDPATH));
					}	
					// mCurrentRecord is cleared last, because getRecordFilePath(GETRECORDPATH)
					// above needs it to find the directory.
					mRecorder.setState(0);
					mCurrentRecord = null;
					mImgBtnRecorder.setImageResource(R.drawable.recorder_recording); /*替换为录音按钮*/
					setViewDisable(mImgBtnStop);					
					setViewEnable(mImgBtnRecordFileList);
					setViewEnable(mImgBtnAccompanment);
					break;
					
				// Restores the bar as after playback: record, settings and accompaniment enabled,
				// stop disabled.
				case 2:
					setViewEnable(mImgBtnRecorder);
					setViewEnable(mImgBtnSetting);
					setViewEnable(mImgBtnAccompanment);
					setViewDisable(mImgBtnStop);
					break;
					
				case 3: /*取消保存录音文件*/
					mRecorder.unSaveRecordFile();	
					mRecorder.setState(0);
					setViewEnable(mImgBtnRecordFileList);
					setViewEnable(mImgBtnAccompanment);
					setViewDisable(mImgBtnStop);					
					mImgBtnRecorder.setImageResource(R.drawable.recorder_recording); /*替换为录音按钮*/
					// The directory is removed before mCurrentRecord is nulled, since the path is
					// built from it.
					FileHandlerUtil.deleteDirectory(getRecordFilePath(GETRECORDPATH));
					mCurrentRecord = null;
					break;
			}
		}	
	};
	
	private Settingview.IAudioPathChangedListener	mAudioPathChangedListener= new Settingview.IAudioPathChangedListener() {

		@Override
		public void audioPathChanged(String path) {
			// Path changes are taken only while the settings view is visible; hidden changes are
			// ignored.
			if(mSettingview.getVisibility() == View.VISIBLE){
				mAccompanimentPath = path;
			}					
		}
	};
	
	/**
	 * The user and book ids are read before initViews, because initRecordListBtn queries the
	 * record count with them.
	 */
	public ControlBarView(Context context, Record entity ,FrameLayout parent) {
		super(context);
		mContext = context;
		mParent = parent;
		mEntity = entity;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.weight = 1;
		setOrientation(LinearLayout.HORIZONTAL);
		// Missing preferences fall back to "unknowUser" and "unknowBook", so queries and new
		// records still get non-null ids.
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserID = sp.getString("user_id", "unknowUser");
		mBookID = sp.getString("bookID", "unknowBook");
		initViews(entity.getBarStyle());
		AndroidUtils.enDeCryption(entity.getAccompanimentPath());
		mAccompanimentPath = entity.getAccompanimentPath();
	}
	
	/**
	 * Adds record and stop buttons always; barStyle 1 adds settings, 2 adds accompaniment, 3 adds
	 * both, and any other value adds neither, leaving those fields null.
	 */
	private void initViews(int barStyle) {
		
		/*录音按钮*/
		mImgBtnRecorder = new ImageButton(mContext);
		initImageButton(mImgBtnRecorder,R.drawable.button_left_bg, R.drawable.recorder_recording, imgBtnRecordID);
		
		/*停止按钮*/
		mImgBtnStop =     new ImageButton(mContext); 
		initImageButton(mImgBtnStop,R.drawable.btn_bg_for_recorder, R.drawable.recorder_stop, imgBtnStopID);
					
		switch(barStyle){
			case 1: /*录音设置*/
				mImgBtnSetting =  new ImageButton(mContext);
				initImageButton(mImgBtnSetting,R.drawable.btn_bg_for_recorder,R.drawable.recorder_setting, imgBtnSettingID);					
				break;
			case 2: /*录音件奏*/
				mImgBtnAccompanment =  new ImageButton(mContext);
				initImageButton(mImgBtnAccompanment,R.drawable.btn_bg_for_recorder,R.drawable.recorder_accompant, imgBtnAccompanmentID);
				break;
			case 3: /*录音伴奏与录音设置*/
				mImgBtnSetting =  new ImageButton(mContext);
				initImageButton(mImgBtnSetting,R.drawable.btn_bg_for_recorder,R.drawable.recorder_setting, imgBtnSettingID);
				mImgBtnAccompanment =  new ImageButton(mContext);
				initImageButton(mImgBtnAccompanment,R.drawable.btn_bg_for_recorder,R.drawable.recorder_accompant, imgBtnAccompanmentID);	
				break;
		}
		
		// The file-list button is added last, so it sits at the right end of the bar.
		addView(initRecordListBtn());
		// Stop starts disabled until recording or playback begins.
		setViewDisable(mImgBtnStop);/* 初始时禁止使用停止按钮*/
	}
	
	/**
	 * Wraps the file-list button in a FrameLayout so the count badge can overlay its top-right
	 * corner.
	 */
	private View initRecordListBtn(){
		FrameLayout layout = new FrameLayout(mContext);
		layout.setLayoutParams(layoutParams);
		
		mImgBtnRecordFileList = new ImageButton(mContext);  /*录音文件列表按钮*/
		mImgBtnRecordFileList.setOnClickListener(clickListener);
		mImgBtnRecordFileList.setLayoutParams(layoutParams);
		mImgBtnRecordFileList.setBackgroundResource(R.drawable.button_right_bg);
		mImgBtnRecordFileList.setImageResource(R.drawable.recorder_file_list);
		mImgBtnRecordFileList.setId(imgBtnRecordFileListID);
		mImgBtnRecordFileList.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImgBtnRecordFileList.setPadding(0,0,0,0);
		layout.addView(mImgBtnRecordFileList);	
		
		txtRecordSum = new TextView(mContext);
		txtRecordSum.setBackgroundResource(R.drawable.metronome_light_on);
		txtRecordSum.setTextColor(Color.BLACK);
		txtRecordSum.setTypeface(Typeface.DEFAULT_BOLD);
		txtRecordSum.setGravity(Gravity.CENTER);
		txtRecordSum.setTextSize(10);
		// The badge is a fixed 20x20 square scaled by AndroidUtils.transform, pinned top-right
		// over the button.
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(AndroidUtils.transform(20),AndroidUtils.transform(20),Gravity.TOP|Gravity.RIGHT);
		layout.addView(txtRecordSum,clp);
		
		/*获取录音文件个数，初始显示录音文件个数*/
		int recordCount = getRecordCount();
		// The badge is filled once at build time; later updates come from saving or from the list
		// view.
		setTxtRecordSumVisible(recordCount);
		
	
		return layout;
	}
	
	/**
	 * Opens the database on first need and counts rows for this user, book, page and entity; a
	 * null result counts as 0.
	 */
	private int getRecordCount(){
		if(mSqLiteDatabase == null)
			 mSqLiteDatabase =  new RecorderSQLiteDatabase(mContext);
		
		List<EducationRecord> paths  = mSqLiteDatabase.getRecorderFilesPath(mUserID, mBookID, mEntity.getPageIndex(), mEntity.getId());
		return (paths!=null) ? paths.size() : 0;
	}
	
	/* 初始化按钮样式*/
	private void initImageButton(ImageButton imgBtn,int backgroundResourceId, int resourceID, int imgBtnID){		
		imgBtn.setLayoutParams(layoutParams);
		imgBtn.setBackgroundResource(backgroundResourceId);
		imgBtn.setImageResource(resourceID);
		imgBtn.setId(imgBtnID);
		imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgBtn.setPadding(0,0,0,0);
		addView(imgBtn);	
		imgBtn.setOnClickListener(clickListener);
	}
	
	/**
	 * Only state 1 counts as recording; a paused recorder is not.
	 */
	private boolean isRecording(){ /*是否正在录音*/
		return (mRecorder != null && mRecorder.getState() == 1);
	}
	
	/**
	 * On first show, the popup is centred horizontally on the button, e.g. width 310 and button
	 * 100 give xOff = -105.
	 */
	private void showPopupWindowForRecordFileList(){
		if(mPopupRecordFileListView == null){
			mPopupRecordFileListView = new PopupWindow(mRecordListView.getViews(), PopupWindowWidth, PopupWindowHeight);
			mPopupRecordFileListView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_h_bg));
			mImgBtnRecordFileList.getLocationOnScreen(fileListBtnLocation);
			
			// A button within the popup's height plus 50 of the screen top gets the popup below
			// it; otherwise it opens above, shifted up by button height + popup height + 5.
			if(fileListBtnLocation[1] < PopupWindowHeight + 50){
				xOff = - (PopupWindowWidth - mImgBtnRecordFileList.getWidth())/2;
				yOff = 5;
			}else{
				xOff = - (PopupWindowWidth - mImgBtnRecordFileList.getWidth())/2;
				yOff = -(mImgBtnRecordFileList.getHeight() + PopupWindowHeight + 5);
			}
		}		
		// Outside touch and focus are set on every show, so a tap outside the popup dismisses it.
		mPopupRecordFileListView.setOutsideTouchable(true);
		mPopupRecordFileListView.setFocusable(true); 
		mPopupRecordFileListView.showAsDropDown(mImgBtnRecordFileList,xOff,yOff);
	}
	
	/**
	 * Same placement as the file-list popup, centred on the accompaniment button, with offsets
	 * computed once.
	 */
	private void showPopupWindowForAccompantView(){
		mAccompanmentView.getView().setVisibility(View.VISIBLE);	
		
		if(mPopupAccompantViews == null){		
			mPopupAccompantViews = new PopupWindow(mAccompanmentView.getView(), AccompantViewWidth, AccompantViewHeight);
			mPopupAccompantViews.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_h_bg));
			mImgBtnAccompanment.getLocationOnScreen(accompantLocation);	
			// The above/below choice compares the button's screen y against AccompantViewWidth -
			// 10.
			if(accompantLocation[1] < AccompantViewWidth - 10){
				xOffAccompant = - (AccompantViewWidth - mImgBtnAccompanment.getWidth())/2;
				yOffAccompant = 5;
			}else{
				xOffAccompant = - (AccompantViewWidth - mImgBtnAccompanment.getWidth())/2;
				yOffAccompant = -(mImgBtnAccompanment.getHeight() + AccompantViewHeight + 5);
			}	
		}		
		mPopupAccompantViews.setOutsideTouchable(true);
		mPopupAccompantViews.setFocusable(true); 
		mPopupAccompantViews.showAsDropDown(mImgBtnAccompanment,xOffAccompant,yOffAccompant);
	}
	
	/**
	 * Views shown over the page are added hidden to mParent and made visible by
	 * resetLayoutPosition.
	 */
	private void initViews(View dstView){
		dstView.setVisibility(View.INVISIBLE);
		mParent.addView(dstView);
	}
	
	/**
	 * Centres dstView horizontally on the button inside mParent and puts it above the bar if there
	 * is room, else below it.
	 */
	private void resetLayoutPosition(View btnView, View dstView) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		ViewGroup.LayoutParams v = dstView.getLayoutParams();
		// Bar left + button centre − half the view width, e.g. 40 + (100+200)/2 − 60 = 130.
		lp.leftMargin = getLeft() +(btnView.getLeft() + btnView.getRight())/2 - v.width/2;
		// Placing it above needs the bar's top to exceed the view height plus the 5-pixel gap.
		if(getTop() > v.height + 5){
			lp.topMargin = getTop() - v.height - 5;
		}else{
			lp.topMargin = getTop() + getHeight() + 5;
		}
		dstView.setLayoutParams(lp);
		dstView.setVisibility(View.VISIBLE);
	}
	
	/*隐藏调音设置视图*/
	private void setSeekBarInVisible(){
		// Each other action first hides the settings view if it is visible.
		if(mSettingview != null && mSettingview.getVisibility() == View.VISIBLE){
			AndroidUtils.enDeCryption(mAccompanimentPath);
			mSettingview.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setViewEnable(View view){
		if(view != null){
			view.setEnabled(true);
			view.setAlpha(1f);
		}		
	}
	
	/**
	 * Null-safe because settings and accompaniment buttons exist only for some bar styles;
	 * disabled buttons are dimmed to 0.8 alpha.
	 */
	private void setViewDisable(View view){
		if(view != null){
			view.setEnabled(false);
			view.setAlpha(0.8f);
		}	
	}
	
	/* 录音文件数据库中的个数*/
	private void setTxtRecordSumVisible(int recordCount){
		// A count of 0 or less hides the badge; INVISIBLE keeps its space in the layout.
		if(recordCount > 0){
			txtRecordSum.setText(""+recordCount);
			txtRecordSum.setVisibility(View.VISIBLE);
		}else{
			txtRecordSum.setVisibility(View.INVISIBLE);
		}
	}
	
	/* 将录音文件路径插入数据库保存，返回执行是否成功*/
	private boolean saveRecordFile(){
		// Inserts mCurrentRecord and returns the database result, which decides whether the
		// recorded file is kept.
		if(mSqLiteDatabase ==  null)
			mSqLiteDatabase =  new RecorderSQLiteDatabase(mContext);
		
		return (mSqLiteDatabase.insertRecorder(mCurrentRecord));
	}
	
	/**
	 * Asks whether to keep the finished recording and sends the answer to mOnProgressbarComplete.
	 */
	private void showConfirmDialog(){ /*录音结束保存录音文件弹出框*/
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage("需要保存录音文件吗?");
		// Not cancelable, so the user must choose save or cancel and the record is always either
		// stored or discarded.
		dialog.setCancelable(false);
		dialog.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Save runs the store path (1) before closing the dialog.
				mOnProgressbarComplete.onComplete(1);
				dialog.cancel();
			}
		});

		dialog.setNeutralButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel runs the discard path (3), deleting the recorded files.
				mOnProgressbarComplete.onComplete(3);
			}
		});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Pauses the player and stops the recorder only while in state 1; a paused recorder is left as
	 * it is.
	 */
	public void onPause(){
		if(mPlayer != null){
			mPlayer.pause();
		}
		
		if(mRecorder != null && mRecorder.getState() != 0){
			if(mRecorder.getState() == 1){
				mRecorder.stopRecording();
			}
		}
	}
	
	/**
	 * Reopens the database after onDestory closed it and builds the accompaniment view early when
	 * the bar has that button.
	 */
	public void onRender(){	
		if(mSqLiteDatabase == null){
			mSqLiteDatabase = new RecorderSQLiteDatabase(mContext);
		}
		if(mRecordListView != null){
			mRecordListView.onRender();
		}		
		if(mImgBtnAccompanment != null && mAccompanmentView == null){
			mAccompanmentView = new AccompanmentView(mContext, mParent, mEntity.getPercussionList(),mEntity);
		}
	}
	
	/**
	 * Ends playback and restores the buttons, discards a recording in state 1, and closes the
	 * database; onRender reopens it.
	 */
	public void onDestory(){
		if(mPlayer != null){
			if(mPlayer.isPlaying()){
				mPlayer.stopPlayBack();
				isPlayingRecordFile = false;
				setViewEnable(mImgBtnSetting);
				setViewEnable(mImgBtnRecorder);
				setViewEnable(mImgBtnRecordFileList);
				setViewEnable(mImgBtnAccompanment);
				setViewDisable(mImgBtnStop);
			}
		}
				
		// The icon is reset for any active state, but files are deleted only when the recorder was
		// actively recording.
		if(mRecorder != null && mRecorder.getState() != 0){
			if(mRecorder.getState() == 1){
				mRecorder.stopRecording();
				mRecorder.unSaveRecordFile();
				FileHandlerUtil.deleteDirectory(getRecordFilePath(GETRECORDPATH));
			}		
			mImgBtnRecorder.setImageResource(R.drawable.recorder_recording); /*替换为录音按钮*/
		}
		
		if(mSqLiteDatabase != null){
			mSqLiteDatabase.close();
		}
		// Nulled so the lazy checks in getRecordCount, saveRecordFile and onRender open a fresh
		// instance.
		mSqLiteDatabase = null;
		
		if(mRecordListView != null){
			mRecordListView.onDestory();
		}
	}
	
	/**
	 * Final teardown: destroys the player, discards any unfinished recording in any nonzero state,
	 * and releases the child views.
	 */
	public void onRelease(){
		if(mPlayer != null){
			mPlayer.destory();
		}
				
		// Runs while mCurrentRecord is still set, so getRecordFilePath can find the directory to
		// delete.
		if(mRecorder != null && mRecorder.getState() != 0){
			mRecorder.stopRecording();
			mRecorder.unSaveRecordFile();
			FileHandlerUtil.deleteDirectory(getRecordFilePath(GETRECORDPATH));
		}
		
		if(mRecordListView != null){
			mRecordListView.releaseResource();
		}
		
		if(mAccompanmentView != null){
			mAccompanmentView.release();
		}	
		// Removes all buttons and the badge; the bar is not rebuilt after this.
		removeAllViews();
	}

	@Override
	public void recordCreated() {
		// The entity id is turned into a string and passed with the book, user and page index;
		// file paths are then built from this record's user and id.
		mCurrentRecord = EducationRecordManager.getNewRecord(mBookID, mUserID, ""+mEntity.getId(),mEntity.getPageIndex(), 21);
	}

	@Override
	public void recordSaved() {
		
	}

	@Override
	public void recordCancle() {
		
	}
	
	/**
	 * Builds the path from mCurrentRecord: flag 0 gives the fixed file, 1 a file named after the
	 * current millisecond time, and any other value the directory alone; it returns "" when there
	 * is no current record.
	 */
	private String getRecordFilePath(int flag){	
		return (mCurrentRecord != null) ? ((flag == GETRECORDFILE) 
				?EducationRecordUtil.getFileName(mCurrentRecord.getUserId(), mCurrentRecord.getId(), "record.amr")
				:((flag == GETRECORDRANDOMFILE) 
				 ?EducationRecordUtil.getFileName(mCurrentRecord.getUserId(), mCurrentRecord.getId(), System.currentTimeMillis()+"record.amr")
				 :EducationRecordUtil.getFileName(mCurrentRecord.getUserId(), mCurrentRecord.getId(),null)))
				 :"";
	}
}
