/*
 * Shows a sprite plugin as image frames drawn one at a time into a single ImageView, with optional
 * sound. initialize must run first: it places the view, builds the frame paths, passes each file
 * to AndroidUtils.enDeCryption, shows frame 0 and starts a loop handler that steps every 800 ms.
 * onRender arms a one-shot auto-play timer and a touch detector; a touch restarts from frame 0,
 * reports the action and starts or rewinds the audio. Both handlers step the shared mCurrentIndex
 * through one cached bitmap, and destroy, releaseResources or audio completion stops them.
 */
package com.galvovex.dps.view.plugins.elf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.elf.Elfin;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <p>
 * Title:精灵播放类
 * </p>
 * <p>
 * Description:精灵播放类
 * </p>
 */
public class ElfinView extends PluginFrameLayout implements PluginView<Elfin>, MediaPlayer.OnCompletionListener {
	
	private static final String TAG = "ElfinView";

	/**
	 * Set in initialize; its id tags every report this view sends.
	 */
	private Elfin mEntity;

	/**
	 * Built in initialize; playAnimation uses it, so it must not run before initialize.
	 */
	private AnimationPair mAnimationPair;

	// 精灵显示的图片集合
	private ArrayList<String> mImagePathList;
	// 精灵图片数量
	private int mImageSize;

	// 精灵播放的时间间隔
	private int mDuration;
	// 是否自动播放
	private boolean isAutoPlay;
	// 音频文件路径
	private String mAudioLoc;
	// 当前是第几张
	private int mCurrentIndex;

	private GestureDetector mDetector;

	private ImageView mImageSwitcher;

	private Context mContext;

	private int mDelayTime;

	private Timer mTimerForAutoPlayTimer;

	private MediaPlayer mMediaPlayer;

	/**
	 * Last decoded frame; getBitmap recycles it before caching the next, so only one decoded frame
	 * is held here.
	 */
	private Bitmap mBtTemp = null;

	private BitmapFactory.Options op = null;

	private String mImageDir;// 精灵图所在目录

	public ElfinView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	 /**
	  * Decodes the frame file at index with op, recycles the cached bitmap and caches the new one;
	  * a failed decode returns null.
	  */
	 private   Bitmap getBitmap(int index){
		 Bitmap bt =BitmapFactory.decodeFile(mImagePathList.get(index),op);
		 if(mBtTemp!=null){
			 mBtTemp.recycle();
			 mBtTemp=null;
		 }
		
		 mBtTemp=bt;
		  if(bt==null){
			  bt=null;
		  }
		 return  bt;
	 }
	
	@Override
	public void initialize(Elfin elfinEntity) {
		LogTag.i(TAG, "当前的组件是精灵组件");
		setLayout(elfinEntity.getBoundBox());
		mEntity = elfinEntity;
		// init entity field
		isAutoPlay = elfinEntity.isAutoPlay();
		mDelayTime = elfinEntity.getDelayTime() * 1000;
		// Integer milliseconds per frame for the single-pass handler: speed 4 gives 250, speed 3
		// gives 333; a speed of 0 throws ArithmeticException.
		mDuration = 1000 / elfinEntity.getSpeed();
		mAudioLoc = elfinEntity.getAudio_Loc();

		mImageDir = mEntity.getImageDirectory();
		String[] imageNames = mEntity.getImageNames();
		mImagePathList = new ArrayList<String>();

		for (String imgName : imageNames) {
			mImagePathList.add(mImageDir + File.separator + imgName);
		}
		
	    if(mImagePathList!=null){
	    	op=new BitmapFactory.Options();
	    	op.inPreferredConfig=Bitmap.Config.ARGB_4444;
	    }
		mImageSwitcher = new ImageView(mContext);
		mImageSwitcher.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
		Gravity.CENTER);
		mImageSwitcher.setLayoutParams(params);
		addView(mImageSwitcher);
		mImageSize = mImagePathList.size();
		// 解密
		for (int i = 0; i < mImageSize; i++) {
			AndroidUtils.enDeCryption(mImagePathList.get(i));
		}
		// The index is 0 on a fresh view, so frame 0 shows first; an empty image list throws here.
		mImageSwitcher.setImageBitmap(getBitmap(mCurrentIndex));

		mAnimationPair = AnimationUtil.getAnimationPair(elfinEntity.getPluginAnimations(), elfinEntity.getPageWidth(), elfinEntity.getPageHeight());
		// Clearing queued loop messages first keeps a single loop running if initialize runs
		// again; the loop starts here, before onRender.
		mHandlerLoop.removeCallbacksAndMessages(null);
		mHandlerLoop.sendEmptyMessage(0);

	}

	private void setLayout(Box boundBox) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(boundBox.getWidth(), boundBox.getHeight(), Gravity.LEFT | Gravity.TOP);
		layoutParams.leftMargin = boundBox.getLeftMargin();
		layoutParams.topMargin = boundBox.getTopMargin();
		setLayoutParams(layoutParams);
	}

	/**
	 * 精灵使用多图的进行播放 精灵的显示完全靠Handler里面进行，
	*/

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops at the last frame, else shows the next one and reschedules after mDuration:
			// with 5 frames starting from 0 it shows 1 to 4 and stops. The loop handler moves the
			// same index, so this pass can end early.
			if (mCurrentIndex == mImageSize - 1) {
				mHandler.removeCallbacksAndMessages(null);
			} else {
				mCurrentIndex++;

				if (mImagePathList != null && mCurrentIndex >= mImageSize) {
					mCurrentIndex = 0;
				}
				mImageSwitcher.setImageBitmap(getBitmap(mCurrentIndex));
				mHandler.sendEmptyMessageDelayed(0, mDuration);
			}

		}
	};
	
	private Handler mHandlerLoop=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mCurrentIndex++;
			if (mImagePathList != null && mCurrentIndex >= mImageSize) {
				mCurrentIndex = 0;
			}
			mImageSwitcher.setImageBitmap(getBitmap(mCurrentIndex));
			// Clearing before requeueing keeps one tick pending however often the loop is
			// triggered; the 800 ms interval ignores mDuration.
			mHandlerLoop.removeCallbacksAndMessages(null);
			mHandlerLoop.sendEmptyMessageDelayed(0, 800);
		}
	};

	@Override
	public void onRender() {
		LogTag.i(TAG, "onRender");
		if (isAutoPlay) {
			// Runs once after mDelayTime on the Timer's own thread; the posted messages then draw
			// frames on the thread that created the handlers.
			mTimerForAutoPlayTimer = new Timer();
			mTimerForAutoPlayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					playMediaPlayer();
					LogTag.i(TAG, "自动播放");
					mHandler.sendEmptyMessage(0);
					mHandlerLoop.sendEmptyMessage(0);
				}
			}, mDelayTime);
		}

		mDetector = new GestureDetector(mContext, new MyGestureDetector());
		mDetector.setIsLongpressEnabled(true);
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mDetector.onTouchEvent(event);
			}
		});
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Each touch-down cancels auto-play, reports behavior 21 with behaviorFun 0, redraws frame
		 * 0 and restarts both handlers; returning true keeps the rest of the gesture with the
		 * detector.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			cancelTimer();// 当手势触发时，定时器的继续时间被清空
			//上报插件触发携带行为(精灵执行行为)
			HashMap<String,Object> behavior=new HashMap<String,Object>();
			behavior.put("behaviorFun", 0);
			readPluginInfo(21, behavior,mEntity.getId());
			mHandler.removeCallbacksAndMessages(null);
			mCurrentIndex = 0;
			mImageSwitcher.setImageBitmap(getBitmap(mCurrentIndex));
			mHandler.sendEmptyMessage(0);
			
			mHandlerLoop.removeCallbacksAndMessages(null);
			mHandlerLoop.sendEmptyMessage(0);
			
			// Playing audio rewinds to the start; otherwise playMediaPlayer starts it, which
			// resumes a paused player.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.seekTo(0);
			} else {
				playMediaPlayer();
			}

			return true;
		}
	}

	/**
	 * purge drops the canceled task; setting null makes repeat calls no-ops until onRender builds
	 * a new timer.
	 */
	private void cancelTimer() {
		if (mTimerForAutoPlayTimer != null) {
			mTimerForAutoPlayTimer.cancel();
			mTimerForAutoPlayTimer.purge();
			mTimerForAutoPlayTimer = null;
		}
	}

	private void playMediaPlayer() {
		try {
			File f = new File(mAudioLoc);
			if (f.exists()) {
				// Setup and the synchronous prepare happen once per player; later start calls
				// resume after a pause or replay from the start after completion.
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(mAudioLoc);
					mMediaPlayer.prepare();
					mMediaPlayer.setOnCompletionListener(this);
				}
				mMediaPlayer.start();
			} else {
				Toast.makeText(mContext, "音频文件找不到。", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Any failure, including a null audio path, is printed; no sound plays. A player that
			// failed is released and cleared so the next call builds a fresh one.
			e.printStackTrace();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

	}

	private void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {

		// Only playing audio is reported, with behaviorFun 1, and paused; the frame handlers keep
		// running.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				//上报暂停行为
				HashMap<String,Object> behavior=new HashMap<String,Object>();
				behavior.put("behaviorFun", 1);
				readPluginInfo(21, behavior,mEntity.getId());
				mMediaPlayer.pause();
			}
		}
	}

	/**
	 * Paused audio resumes on the next touch or auto-play, not here.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	/**
	 * Stops audio, timer and handlers and shows frame 0 again, keeping the path list and image
	 * view, unlike releaseResources.
	 */
	@Override
	public void destroy() {
		LogTag.i(TAG, "destroy");
		this.getView().clearAnimation();
		stopMediaPlayer();
		cancelTimer();

		mCurrentIndex = 0;
		mImageSwitcher.setImageBitmap(getBitmap(mCurrentIndex));
		mHandler.removeCallbacksAndMessages(null);
		mHandlerLoop.removeCallbacksAndMessages(null);
	}

	/**
	 * After this the path list and image view are null, so no method that draws a frame, destroy
	 * included, may follow.
	 */
	@Override
	public void releaseResources() {
		
		LogTag.i(TAG, "开始释放精灵组件");
		mDetector = null;
		stopMediaPlayer();
		cancelTimer();
		mHandler.removeCallbacksAndMessages(null);
		mHandlerLoop.removeCallbacksAndMessages(null);
		if (mImagePathList != null) {
			mImagePathList.clear();
			mImagePathList = null;
		}

		if (mImageSwitcher != null) {
			mImageSwitcher = null;
		}

		detachAllViewsFromParent();
	}

	/**
	 * When audio ends both frame handlers stop, freezing the current frame; the player stays
	 * allocated for reuse.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		mHandler.removeCallbacksAndMessages(null);
		mHandlerLoop.removeCallbacksAndMessages(null);
	}

}
