/*
 * Hosts one repeater plugin on a reader page, laid out from the entity's bound box. initialize
 * reads the entity's file paths, runs the AndroidUtils file routines on both media files, and
 * builds either an audio repeater at once or a video cover image that creates a video repeater on
 * first tap. onRender registers for page events and loads audio marks; a page slide resets
 * playback. releaseResources frees the player and runs encodeAudioRes on both paths. Mark times
 * are stored and read through MarkSQLiteDatabase, keyed by user, book, page and main file path.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.repeater.Repeater;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.db.cf.business.MarkSQLiteDatabase;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.List;

public class RepeaterView extends FrameLayout implements
		PluginView<Repeater>,Idatebase,IPageViewEventListener {


	private static final String TAG="RepeaterView";
	private Context mContext;
	/**
	 * Compared against "AUDIO" and "VIDEO"; it must be non-null wherever it is compared.
	 */
	private String mFileType;// 复读类型
	private String mMainURI;// 主文件路径
	private String mAlternateURI;// 备用文件路径
	private  View view;// 复读播放视图
	private CustomController controller;
	
	
	private Bitmap mCoverBmp;// 视频片头图片
	private ImageView mCoverImageView;// 视频片头图片
	private String mFPOContentImage;// 视频片头图片路径
	private Repeater mEntity;
	private AnimationPair mAnimationPair = null;// 动画
	// 数据库相关
	private MarkSQLiteDatabase mMarkSQLiteDatabase = null;
	private String mUserID;
	private String mBookID;

	public RepeaterView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void initialize(Repeater entity) {
		LogTag.i(TAG, "当前的组件是复读");

		
		this.mEntity = entity;
		mFileType = entity.getFileType();
		mMainURI = entity.getMainFileLoc();
		mAlternateURI = entity.getAlternateFileLoc();
		mFPOContentImage = entity.getFPOContentImage();
		
		
		 // Each path is checked with isAudioResEncode and passed to decodeAudioRes when the check
		 // holds, otherwise to enDeCryption.
		 if(AndroidUtils.isAudioResEncode(mMainURI))
		 { 			 
			 Log.i("", "repeaterview mMainURI 解密1111: " + mMainURI);
			 Log.i("", "repeaterview mMainURI time begin: " + System.currentTimeMillis());		
			 AndroidUtils.decodeAudioRes(mMainURI);	
			 Log.i("", "repeaterview mMainURI time end: " + System.currentTimeMillis());	 	
		 }
		 else
		 {
			 Log.i("", "repeaterview mMainURI 解密2222: " + mMainURI);	
			 AndroidUtils.enDeCryption(mMainURI);	
		 }
		 
		 if(AndroidUtils.isAudioResEncode(mAlternateURI))
		 {
			 Log.i("", "repeaterview mAlternateURI 解密1111: " + mAlternateURI);
			 AndroidUtils.decodeAudioRes(mAlternateURI);	
		 }
		 else
		 {
			 Log.i("", "repeaterview mAlternateURI 解密2222: " + mAlternateURI);
			 Log.i("", "repeaterview mAlternateURI time begin: " + System.currentTimeMillis());	
			 AndroidUtils.enDeCryption(mAlternateURI);	
			 Log.i("", "repeaterview mAlternateURI time end: " + System.currentTimeMillis());	 
		 }		

		// Reads user and book IDs and opens the mark database before the controller is built,
		// since the database methods below need both.
		initMarkPointers();
		//初始化动画
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
		setLayout(entity.getBoundBox());
		
		controller=new CustomController(mContext,mEntity);
		if(mFileType.equals("AUDIO"))
		{
			
			// The switch function is enabled only when an alternate file path exists.
			if(mEntity.getAlternateFileLoc()==null)
			{
				controller.setSwitchFunction(false);
			}else 
			{
				controller.setSwitchFunction(true);
			}		
			view=new AudioRepeater(mContext,this,mMainURI,this.mAlternateURI);	
			((AudioRepeater) view).setMediaController(controller);
			addView(view);//添加录音Repeater
			
		}
		else if (mFileType.equals("VIDEO")) {

			// Uses the entity's cover image when its file exists, scaled to the bound box;
			// otherwise grabs a frame from the main video.
			if (mFPOContentImage != null && new File(mFPOContentImage).exists()) {
				AndroidUtils.enDeCryption(mFPOContentImage);

				// 添加视频片头图
				mCoverBmp = BitmapUtils.scaleImageFile(mFPOContentImage,
						mEntity.getBoundBox().getWidth(), mEntity.getBoundBox()
								.getHeight());
			} else {
				mCoverBmp = this.createVideoThumbnail(mMainURI);
			}
			// 添加视频片头图控件，点击后开始播放
			mCoverImageView = new ImageView(mContext);
			mCoverImageView.setImageBitmap(mCoverBmp);
			mCoverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mCoverImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cover is hidden once playback starts and shown again after a page slide.
					startPlay();
					mCoverImageView.setVisibility(INVISIBLE);
				}
			});
			mCoverImageView.setVisibility(View.VISIBLE);
			addView(mCoverImageView);

		}

	}
	private void startPlay() {
		// 如果隐藏的播放界面为空的
		if (view == null) {
			controller.setSwitchFunction(false);
			view=new VideoRepeater(mContext,this,mMainURI);
			((VideoRepeater)view).setMediaController(controller);
			controller.hide();
		}
		addView(view);
		view.setVisibility(View.VISIBLE);		
		if (controller != null) {
			controller.play();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogTag.i("yoog", "onWindowFocusChanged()-------0"+1);				
	
	}
	
	private void initMarkPointers() {
		SharedPreferences sp = mContext
				.getSharedPreferences("data",
						Context.MODE_PRIVATE);
		mUserID = sp.getString("user_id", null);
		// With nothing stored, the user ID is null and the book ID is "textbook".
		mBookID = sp.getString("bookID", "textbook");
		//标记数据库操作类
		mMarkSQLiteDatabase = new MarkSQLiteDatabase(mContext);
		
		 
	}
	
	
	
	private void setLayout(Box box) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(),
				box.getHeight(), Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		 setLayoutParams(lp);
	
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRender() {
		// The context must be a ReaderActivity for this cast.
		ReaderLayout mReaderLayout = ((ReaderActivity) mContext).getReaderLayout();
		mReaderLayout.addPageViewEventListener(this);
		if(mFileType.equals("AUDIO"))
		{
			// Audio marks are loaded here instead of in initialize.
			controller.initMarkPointers();
		}	
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		// controller is built in initialize, so destroy must come after it.
		ReaderLayout mReaderLayout = ((ReaderActivity) mContext)
				.getReaderLayout();
		mReaderLayout.removePageViewEventListener(this);
		getView().clearAnimation();
		controller.reset();
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void releaseResources() {
		if (mMarkSQLiteDatabase != null) {
			mMarkSQLiteDatabase.close();
			mMarkSQLiteDatabase = null;
		}
		if(view!=null) 
       {
			if(mFileType.equals("AUDIO"))
			{
				((AudioRepeater) view).release();
			}else if(mFileType.equals("VIDEO"))
			{
				((VideoRepeater) view).release();
			}			
			view=null;
		}
		 // Runs for both paths whichever branch initialize took for them.
		 Log.i("", "repeaterview mMainURI 加密: " + mMainURI);
		 Log.i("", "repeaterview mMainURI time begin: " + System.currentTimeMillis());		
		 AndroidUtils.encodeAudioRes(mMainURI);	
		 Log.i("", "repeaterview mMainURI time end: " + System.currentTimeMillis());	 
		 Log.i("", "repeaterview mAlternateURI 加密: " + mAlternateURI);
		 Log.i("", "repeaterview mAlternateURI time begin: " + System.currentTimeMillis());	
		 AndroidUtils.encodeAudioRes(mAlternateURI);	
		 Log.i("", "repeaterview mAlternateURI time end: " + System.currentTimeMillis());	
		 
	}

	@Override
	public void onPageSelected() {
		
	}
	@Override
	public void onPageSlideListener() {
		if (view != null) {
			if (mFileType.equals("AUDIO")) {
				((AudioRepeater) view).reset();
			} else if (mFileType.equals("VIDEO")) {
				((VideoRepeater) view).reset();
				view.setVisibility(View.GONE);
				// The view is detached only while this plugin sits directly in a ReaderLayout; the
				// cover then takes its place until the next tap.
				if (this.getParent() instanceof ReaderLayout) {
					this.removeView(view);
					this.invalidate();
					ReaderLayout r1 = ((ReaderActivity) mContext)
							.getReaderLayout();
					r1.invalidate();
				}
				controller.hide();
				mCoverImageView.setVisibility(View.VISIBLE);
				
			}
		}

		if (controller != null) {
			controller.reset();		
		}		
	}

	@Override
	public void onPageSlideFinish(boolean arg0) {
	}

	@Override
	public List<String> getMarkListFromDB() {
		// Marks are matched on user, book, page index and main file path.
		return mMarkSQLiteDatabase.getMarkByFilePath(mUserID, mBookID, mEntity.getPageIndex(), mMainURI);
	}

	@Override
	public void deleteMarkFromDB(String msec) {
		// 删除数据库标记
		EducationRecord r = new EducationRecord();
		r.setUserId(mUserID);
		r.setBookId(mBookID);
		r.setFilePath(mMainURI);
		r.setRecordType(1);// 录音标记
		r.setPageNum(mEntity.getPageIndex());
		r.setShareState(0);// 默认为0 共享意义上
		r.setMeta(msec);
		mMarkSQLiteDatabase.deleteMark(r);
	}

	@Override
	public void insertMarkFromDB(String msec) {
		EducationRecord mRecord = new EducationRecord();
		// The ID is the current time in ms, so two inserts in the same millisecond get the same
		// ID.
		mRecord.setId(String.valueOf(System.currentTimeMillis()));
		mRecord.setUserId(mUserID);
		mRecord.setBookId(mBookID);
		mRecord.setFilePath(mMainURI);
		mRecord.setRecordType(1);// 录音标记
		mRecord.setPageNum(mEntity.getPageIndex());
		mRecord.setShareState(0);// 默认为0 共享意义上
		mRecord.setMeta(msec);
		mMarkSQLiteDatabase.InsertMark(mRecord);
	}
	
	public Bitmap createVideoThumbnail(String filePath) {
		Bitmap bp;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// The time is in microseconds, so 1000 asks for a frame 1 ms into the clip.
			bp = retriever.getFrameAtTime(1000);
		} catch (IllegalArgumentException ex) {
			// A path the retriever rejects yields a null cover bitmap.
			bp = null;
			LogTag.w(TAG, ex.getMessage());
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				LogTag.w(TAG, ex.getMessage());
			}
		}
		return bp;
	}

	@Override
	public void onResume() {
	}
}
