/*
 * Page plugin for a text frame that takes either keyboard or handwriting input. initialize sizes
 * and positions the frame from its bound box and sets the background image. It reads the book and
 * user ids from the "data" shared preferences and loads the stored record for this frame, keeping
 * one copy and deleting duplicates. It then creates and opens the matching ITextFrame child for
 * the input mode. If a record exists, the child is also initialised with it. Otherwise a logo, or
 * the whole frame, becomes the click target that opens input. destroy saves through the child and
 * closes it. The children call back into getNewRecord and readPluginInfo from their save threads.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrame;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByCreateTime;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.common.ViewUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 文本框（图文框）插件实现类
 */
public class NewTextFrameView extends PluginFrameLayout implements PluginView<TextFrame> {
	private static final String TAG = "TextFrameView";

	/**
	 * Matched exactly against the frame's input mode; a null or other value creates no input view,
	 * and initData then reports failure.
	 */
	private static final String KEYINPUTFRAME = "KEYBOARD";
	private static final String HANDINPUTFRAME = "HANDWRITING";
	private TextFrame mTextFrame;// 图文框插件实例
	private AnimationPair mAnimationPair;// 动画实例
	private ImageView mImgLogo;// logo
	private Context mContext;// 上下文
	private Box mBox;// 图文框边界盒子
	private String mBookId ;// 书籍编号
	private EducationRecord mRecord;// 数据实体
	private String mUserId;
	/**
	 * Created lazily by whichever of openTextFrame or initData runs first, then reused, so each
	 * frame has at most one input view.
	 */
	private ITextFrame mFrameView;
	
	// 无logo状态下所可以点击的图文框
	private View.OnClickListener onClickViewWithOutLogoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener clears itself from the clicked view, so only the first click calls
			// openTextFrame.
			openTextFrame();
			v.setOnClickListener(null);
		}
	};

	public NewTextFrameView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void initialize(TextFrame entity) {
		mTextFrame = entity;
		// With a null entity nothing is set up, and the fields stay null.
		if (mTextFrame != null) {
			initCommon();
			initDataAndLogo();
			initAnimation();
		}
	}

	private void initAnimation() {
		mAnimationPair = AnimationUtil.getAnimationPair(mTextFrame.getPluginAnimations(),
				mTextFrame.getPageWidth(), mTextFrame.getPageHeight());
	}

	private void initCommon() {
		mBox = mTextFrame.getBoundBox();
		if (mBox != null) {
			// Without a bound box, the layout params are left as they are.
			setLayout(mBox);
		}

		// 加载图文框插件的背景图片
		Bitmap bg = getBackgroundBitmap(mTextFrame.getInputBgPath());
		setBackgroundDrawable(new BitmapDrawable(bg));

		// 获取BookID和用户ID
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Missing preferences fall back to these defaults, so records are still keyed by user,
		// book and frame id.
		mBookId = sharedPreferences.getString("bookID", "UnknowTextBook");
		mUserId = sharedPreferences.getString("user_id","UnknowUser");
		// This runs before initDataAndLogo, so the stored record is loaded first. The input view is
		// created and opened here with that record, and initData then reuses both.
		mRecord = getEducationRecord(mUserId, mBookId, "" + mTextFrame.getId());
		openTextFrame();
	}

	private void initDataAndLogo() {
		// 字符串类型，输入方式，键盘输入还是手写输入
		String inputType = mTextFrame.getInputMode();

		// 从数据库中读取已有记录
		boolean isSuccess = initData(inputType);
		// With no stored record or an unknown mode, a logo is shown when its path names an
		// existing file; otherwise the frame itself takes clicks.
		if (!isSuccess) {
			String logoDir = mTextFrame.getLogoLoc();
			if (null != logoDir) {
				File file = new File(logoDir);
				if (file.isFile() && file.exists()) {
					initLogo();
				} else {
					setOnClickListener(onClickViewWithOutLogoListener);
				}
			} else {
				setOnClickListener(onClickViewWithOutLogoListener);
			}
		}else{
			// With a stored record, the click listener goes on the input child rather than on this
			// layout.
			if(mFrameView!=null){
				mFrameView.setOnClickListener(onClickViewWithOutLogoListener);
			}
		}

	}

	private void initLogo() {
		/** logo 图片路径 **/
		String path = mTextFrame.getLogoLoc();
		/** logo 位置 **/
		String location = mTextFrame.getLogoPos();

		mImgLogo = new ImageView(mContext);
		AndroidUtils.enDeCryption(path);
		mImgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		BitmapUtils.loadBitmapByPx(mImgLogo, path);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, ViewUtils.getLogoLocation(location));
		mImgLogo.setLayoutParams(lp);
		mImgLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openTextFrame();
				// The logo is hidden after its first click, so it cannot trigger the frame again.
				mImgLogo.setVisibility(View.GONE);
			}
		});
		addView(mImgLogo);
	}
	
	/**
	 * Any mode other than the two known strings does nothing, and mRecord may be null, in which
	 * case the child creates a record when it saves.
	 */
	protected void openTextFrame() {
		//手写或键盘输入
		String inputType = mTextFrame.getInputMode();
		if (inputType != null && inputType.equals(HANDINPUTFRAME)) {
			openHandWrite(mRecord);
		} else if (inputType != null && inputType.equals(KEYINPUTFRAME)) {
			openInputType(mRecord);
		}
	}

	private void openInputType(EducationRecord record) {
		if(mFrameView==null){
			mFrameView = new KeyBoradView(mContext, this);
		}
		mFrameView.open(record);
	}

	private void openHandWrite(EducationRecord record) {
			if(mFrameView==null){
				mFrameView = new HandWriteView(mContext,this);
			}
			mFrameView.open(record);
	}

	/**
	 * Returns true only when a stored record exists and the mode is one of the two known values.
	 */
	private boolean initData(String inputType) {
		boolean success =false;
		if (mRecord != null) {
			if (inputType != null && inputType.equals(HANDINPUTFRAME)) {
				initHandWriteData(mRecord);
				success= true;
			} else if (inputType != null
					&& inputType.equals(KEYINPUTFRAME)) {
				initInputTypeData(mRecord);
				success = true;
			}
		}
		return success;
	}

	private void initInputTypeData(EducationRecord record) {
		if(mFrameView==null){
			mFrameView = new KeyBoradView(mContext,this);
		}
		mFrameView.init(record);
	}
	
	private void initHandWriteData(EducationRecord record) {
		if(mFrameView==null){
			mFrameView =  new HandWriteView(mContext,this);
		}
		mFrameView.init(record);
	}

	private EducationRecord getEducationRecord(String userId, String bookId,
			String exfcId) {
		// 读取数据库，获取图文框数据
		IEducationRecordDao iDao = new EducationRecordDao(mContext);
		try {
			List<EducationRecord> list = iDao.getEducationRecordByID(userId,
					bookId, exfcId);
			if (list == null) {
				return null;
			}
			EducationRecord record = null;
			int length = list.size();
			// For example, with three rows the list is sorted by ComparatorByCreateTime. Entries 1
			// and 2 are marked type 3 and deleted through EducationRecordManager, and entry 0 is
			// returned. With one row, nothing is sorted or deleted.
			if (length > 1) {
				ComparatorByCreateTime cByCreateTime = new ComparatorByCreateTime();
				Collections.sort(list, cByCreateTime);
			}

			if (length > 1) {
				for (int i = 1; i < length; i++) {
					//直接删除本地多余的磁盘记录文件
					list.get(i).setRecordType(3);
					EducationRecordManager.delete(mContext, list.get(i));
				}
			}

			if (length == 0) {
				return null;
			}

			record = list.get(0);

			return record;
		} catch (Exception e) {
			return null;
		} finally {
			iDao.close();
		}
	}

	@Override
	public void onRender() {

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void destroy() {
		clearAnimation();
		if (mFrameView != null) {
			// The pending input is saved before the child is torn down; for keyboard input,
			// onDestroy also hides the soft keyboard.
			mFrameView.save();
			mFrameView.onDestroy();
		}
	}

	@Override
	public void playAnimation() {
		if (mAnimationPair != null) {
			mAnimationPair.startAnimation(this);
		}
	}

	@Override
	public void releaseResources() {
		if(mFrameView!=null)
			mFrameView.releaseResource();
	}

	/**
	 * 设置视图布局
	 * 
	 * @param box
	 *            布局所占用的区域信息
	 */
	private void setLayout(Box box) {
		// Gravity value 3 is Gravity.LEFT, so the frame is placed by its left and top margins
		// within the parent.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),
				3);

		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		setLayoutParams(lp);
		setPadding(0, 0, 0, 0);
	}

	/**
	 * 获取背景图片
	 * 
	 * @param path
	 *            背景图片路径
	 * @return 图片资源
	 */
	private Bitmap getBackgroundBitmap(String path) {
		// 解密背景图片文件
		AndroidUtils.enDeCryption(path);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			LogTag.i(TAG, "加载文本框的背景图片出错！");
		}
		// decodeFile returns null for a missing or unreadable file, so the bundled default image
		// is used instead.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpageimage);
		}
		return bitmap;
	}


	/**
	 * The keyboard and handwriting save threads call this with their own record type. The new
	 * record gets a random UUID id, the frame id as text, and meta written as "top,left"; for
	 * example, margins 120 and 40 give "120,40".
	 */
	EducationRecord getNewRecord(int recordType) {
		EducationRecord record = new EducationRecord();
		record.setBookId(mBookId);
		record.setUserId(mUserId);
		record.setId(UUID.randomUUID().toString());
		record.setExfcId(mTextFrame.getId() + "");
		record.setFilePath(null);
		record.setMeta(mBox.getTopMargin() + "," + mBox.getLeftMargin());
		record.setName("图文框");
		record.setPageNum(mTextFrame.getPageIndex());
		record.setRecordType(recordType);
		record.setTimeCreated(System.currentTimeMillis());
		record.setShareState(0);
		return record;
	}

	
}
