/*
 * Records the screen through the view helper, and can also record microphone audio to record.amr
 * in the same record directory. While recording, a Timer task posts the helper's tick count every
 * 500 ms to mHandler, which updates the chronometer. stopRecord stops both recordings and the tick
 * task, then saves on a worker thread: it adds the length to the metadata and writes two snapshot
 * images. It stores the record only if both images are written, otherwise it deletes the record's
 * directory. A STOP message then updates the buttons and the chronometer through mHandler.
 * startRecord must succeed before stopRecord, since only a successful startRecord creates the tick
 * task.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.button.ButtonsView;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController {
	
	/**
	 * isRecording covers only this controller's session. isRecordViove remembers whether that
	 * session also records audio, so stopRecord knows to stop it.
	 */
	private boolean isRecording;
	private boolean isRecordViove;
	
	private MediaRecorder
	 mMediaRecorder;
	private EducationRecord mCurrentRecord;
	private IBaseAnnotationImpl mBaseAnnotationImpl;
	private ButtonsView mButtonsView;
	
	private ChronometerPopupWindow mChronometerPopupWindow;
	
	private Timer mTimer;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so UI updates run on that
	 * thread. msg.what is a VIDEOACTION ordinal.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (VIDEOACTION.getValue(msg.what)) {
			case UPDATE_TIME:
				mChronometerPopupWindow.setTime(msg.arg1, mButtonsView.getCenterBtn());
				break;
			case STOP:
				mButtonsView.saveVideoOK();
				mChronometerPopupWindow.dismissChronometer();
				break;
			case START:
				break;
			}
		};
	};

	public VideoController(final ButtonsView buttonsView,final IBaseAnnotationImpl helper , ChronometerPopupWindow chronometerPopupWindow) {
		mBaseAnnotationImpl = helper;
		mChronometerPopupWindow = chronometerPopupWindow;
		mButtonsView = buttonsView;
		mTimer = new Timer();
	}
	
	/**
	 * Also true while the view helper reports its own recording, even if none was started here.
	 */
	public boolean isRecording(){
		return isRecording ||  mBaseAnnotationImpl.getViewHelper().isRecording();
	}
	
	public void startRecord(boolean isRecordVoice,String bookId,String userId,int pageNum,String userName){
		isRecording = true;
		isRecordViove = isRecordVoice;
		// record type 4: screen recordings
		mCurrentRecord = EducationRecordManager.getRecordInstance(4);
		mCurrentRecord.setBookId(bookId);
		mCurrentRecord.setUserId(userId);
		mCurrentRecord.setPageNum(pageNum);
		mCurrentRecord.setExfcId(null);
		mCurrentRecord.setShareState(0);
		
		
		if(isRecordViove){
			mCurrentRecord.setName("有声录屏");
		}else{
			mCurrentRecord.setName("无声录屏");
		}
		// The metadata starts with userName only; save() later adds timeLength.
		JSONObject j = new JSONObject();
		try {
			j.put("userName", userName);
		} catch (JSONException e) {
		}
		mCurrentRecord.setMeta(j.toString());
		
		// One directory per user and record id holds the video, record.amr, recordIcon.png and
		// preview.png.
		String path  = EducationRecordUtil.getFileName(userId, mCurrentRecord.getId(), null);
		// If the helper refuses to start, the flag is reset and no tick task is scheduled.
		if(mBaseAnnotationImpl.getViewHelper().startRecord(path)){
			mButtonsView.record(true);
			if(isRecordVoice){
				// Audio failures are ignored, so video recording goes on without sound.
				try {
					startRecordVioce(path);
				} catch(Exception e){
				}
			}
			myVideoTimerTask = new MyVideoTimerTask();
			// Ticks are posted immediately and then every 500 ms until stopRecord cancels the
			// task.
			mTimer.schedule(myVideoTimerTask, 0, 500);
		}else{
			isRecording = false;
		}
	}
	
	public void stopRecord(){
		isRecording = false;
		mButtonsView.record(false);
		mBaseAnnotationImpl.getViewHelper().stopRecord();
		myVideoTimerTask.cancel();
		if(isRecordViove){
			stopRecordVioce();
		}
		
		// Saving writes files, so it runs off the calling thread. The STOP message afterwards lets
		// mHandler's thread update the buttons and the chronometer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				save();
				mHandler.sendEmptyMessage(VIDEOACTION.STOP.ordinal());
			}
		}).start();
	}
	
	protected void save() {
		
		JSONObject j = null;
		try {
			j = new JSONObject(mCurrentRecord.getMeta());
			j.put("timeLength", mChronometerPopupWindow.getTime());
		} catch (JSONException e) {
		}
		// Only setMeta depends on j. The timestamp, the snapshot and the save or delete run
		// whatever the JSON step did.
		if(j != null)
			mCurrentRecord.setMeta(j.toString());
			mCurrentRecord.setTimeCreated(System.currentTimeMillis());
			
			if(saveShotPic()){
				EducationRecordManager.save(mChronometerPopupWindow.mContext, mCurrentRecord);
			}else{
				FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(mCurrentRecord.getUserId(), mCurrentRecord.getId(), null));
			}
	}
	
	private boolean saveShotPic() {
		Bitmap bmp = mBaseAnnotationImpl.getViewHelper().snapshot(false);
	 	// && short-circuits: if recordIcon.png fails, preview.png is not written and the result is
	 	// false.
	 	return FileHandlerUtil.saveScaleImage(EducationRecordUtil.getFileName(mCurrentRecord.getUserId(), mCurrentRecord.getId(), "recordIcon.png"), bmp) 
				&&
				FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(mCurrentRecord.getUserId(), mCurrentRecord.getId(), "preview.png"), bmp);
	}
	
	/**
	 * MediaRecorder requires this order: source, output format, encoder, output file, prepare,
	 * start.
	 */
	private void startRecordVioce(String path ) throws Exception  {  
		if(mMediaRecorder == null){
			mMediaRecorder = new MediaRecorder(); 
		}
        //设置麦克风   
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
		//输出格式为3gp
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  
		//音频输出格式
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
		String filepath = path+File.separatorChar+"record.amr";
		File file = new File(filepath);
		//设置录制好的音频文件保存路径   
		mMediaRecorder.setOutputFile(file.getAbsolutePath());  
		//准备录音
		mMediaRecorder.prepare();  
		//开始录音  
		mMediaRecorder.start(); 
    }  
	
	/** 
     * 停止录音
     */  
    private void stopRecordVioce() { 
    	// stop() can throw. The finally block still releases the recorder and clears the field, so
    	// the next audio session builds a new recorder.
    	if(mMediaRecorder != null){
	    	try {
	            mMediaRecorder.stop();  
			} catch (Exception e) {
			} finally {
	            mMediaRecorder.release();  
	            mMediaRecorder = null; 
			}
    	}
    }
    
    private MyVideoTimerTask myVideoTimerTask;
    
	private class MyVideoTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg =  mHandler.obtainMessage();
			if(msg != null){
				msg = new Message();
			}
			// arg1 carries the helper's current tick count, which the handler passes to the
			// chronometer.
			msg.what = VIDEOACTION.UPDATE_TIME.ordinal();
			msg.arg1 = mBaseAnnotationImpl.getViewHelper().getRecordTicks();
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Messages carry ordinals, which getValue maps back. An out-of-range what throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static enum VIDEOACTION {
		START, UPDATE_TIME, STOP;
		public static VIDEOACTION getValue(int what){
			VIDEOACTION[] vs = values();
			return vs[what];
		}
	}
	
	/**
	 * Stops an active session before cancelling the Timer. A cancelled Timer cannot schedule
	 * tasks, so this controller cannot start a new recording afterwards.
	 */
	public void destory(){
		if(isRecording){
			stopRecord();
		}
		if(mTimer != null) mTimer.cancel();
	}
}
