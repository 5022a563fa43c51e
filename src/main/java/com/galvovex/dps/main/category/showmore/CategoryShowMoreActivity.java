/*
 * Shows a filter panel for a category's book list and returns the chosen content types to the
 * calling screen. The launching Intent supplies the unfiltered list, a starting item count and the
 * previously chosen type names, and onCreate reads these before building the views. initViews then
 * restores the earlier selection. Each type toggle recounts the matching books through
 * FileHelper.getBooksType and adds or subtracts that number from a running total shown on the
 * confirm button. Confirming packs the selected types into a result Intent and closes the
 * activity.
 */
package com.galvovex.dps.main.category.showmore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryBookList;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.ArrayList;

/***
 * 分类结果的筛选Activity
 * 可通过筛选来过滤书籍，精确分类结果
 */
public class CategoryShowMoreActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Passed to setResult in place of RESULT_OK, so the receiving screen sees this number as its
	 * resultCode.
	 */
	private static final int RESULT_CODE = 35309;		// 返回结果码

	/**
	 * Read from the "filterData" extra; every counting handler scans its result list from start to
	 * end on each click.
	 */
	private CategoryBookList cBookList;						// 分类Book的列表数据（未筛选）

	private Context mContext = null;							// 全局上下文对象
	private DrawerLayout mDrawerLayout;								// 侧滑栏
	private TextView mEBook;										// 筛选项：电子书
	private TextView mVideo;										// 筛选项：视频
	private TextView mVoice;										// 筛选项：音频
	private TextView mWord;											// 筛选项：文档
	private TextView mPPT;											// 筛选项：ppt
	private TextView mPDF;											// 筛选项：pdf
	private TextView mCancle;										// 筛选界面重置按钮
	private TextView mSure;											// 筛选界面确定按钮
	private boolean isAll = true;									// 筛选所有标记
	/**
	 * Starts from the "count" extra, is raised or lowered by the toggles, and is zeroed by reset;
	 * every change is written into the confirm button's text.
	 */
	private int mCount = 0;											// 满足筛选的书籍个数
	/**
	 * Stays as this empty list unless the "typelist" extra is present; its entries are compared
	 * against the exact lowercase names "ebook", "video", "voice", "word", "ppt" and "pdf".
	 */
	private ArrayList<String> typeList = new ArrayList<String>();			// 存储原筛选过的type

	
	/**
	 * These flags follow each view's selected state; the click handlers use them to decide whether
	 * to add or subtract, while setSure reads the views' isSelected directly.
	 */
	private boolean isEbookSelected;								// 筛选项：电子书是否被过滤（仅在此Activity中使用）
	private boolean isVideoSelected;								// 筛选项：视频是否被过滤（仅在此Activity中使用）
	private boolean isVoiceSelected;								// 筛选项：声音是否被过滤（仅在此Activity中使用）
	private boolean isWordSelected;									// 筛选项：文档是否被过滤（仅在此Activity中使用）
	private boolean isPptSelected;									// 筛选项：PPT是否被过滤（仅在此Activity中使用）
	private boolean isPdfSelected;									// 筛选项：PDF是否被过滤（仅在此Activity中使用）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.popup_category_filter);
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1);


		// The Intent must be read first because initViews uses mCount and typeList, and initEvents
		// needs the views that initViews looks up.
		getFilterIntent();
		initViews();
		initEvents();
	}

	/**
	 * 设置显示的页面
	 */
	private void initContentView() {
		setContentView(R.layout.activity_category_show_more);
	}

	/**
	 * 初始化筛选页面上的View，并恢复原有的筛选状态
	 */
	private void initViews() {
		mEBook = (TextView)findViewById(R.id.tv_ebook);
		mVideo = (TextView)findViewById(R.id.tv_video);
		mVoice = (TextView)findViewById(R.id.tv_voice);
		mWord = (TextView)findViewById(R.id.tv_word);
		mPPT = (TextView)findViewById(R.id.tv_PPT);
		mPDF = (TextView)findViewById(R.id.tv_PDF);
		// 重置按钮
		mCancle = (TextView) findViewById(R.id.tv_reset);
		// 确定按钮
		mSure = (TextView) findViewById(R.id.tv_sure);
		mSure.setText("确定(" + mCount + "件商品)");

		// This marks the views as selected and sets the matching isXxxSelected flags.
		if (typeList!=null & typeList.size() > 0) {
			// Restoring only marks views and flags and counts nothing, so mCount keeps the value
			// passed in; a repeated name just sets the same flag again.
			for (int i = 0; i <typeList.size() ; i++) {
				if ("ebook".equals(typeList.get(i))) {
					mEBook.setSelected(true);
					isEbookSelected = true;
				}
				if ("video".equals(typeList.get(i))) {
					mVideo.setSelected(true);
					isVideoSelected = true;
				}
				if ("voice".equals(typeList.get(i))) {
					mVoice.setSelected(true);
					isVoiceSelected = true;
				}
				if ("word".equals(typeList.get(i))) {
					mWord.setSelected(true);
					isWordSelected = true;
				}
				if ("ppt".equals(typeList.get(i))) {
					mPPT.setSelected(true);
					isPptSelected = true;
				}
				if ("pdf".equals(typeList.get(i))) {
					mPDF.setSelected(true);
					isPdfSelected = true;
				}
			}
		}
	}

	/**
	 * 设置监听
	 */
	private void initEvents() {
		mEBook.setOnClickListener(this);
		mVideo.setOnClickListener(this);
		mVoice.setOnClickListener(this);
		mWord.setOnClickListener(this);
		mPPT.setOnClickListener(this);
		mPDF.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}

	/**
	 * 获取点选筛选带来的Intent
	 */
	private void getFilterIntent() {
		if(getIntent() != null) {
			cBookList = (CategoryBookList) getIntent().getSerializableExtra("filterData");
			mCount = getIntent().getIntExtra("count", 0);

			// The default list is replaced only when the extra exists, so a missing extra leaves
			// no type restored.
			if(getIntent().getStringArrayListExtra("typelist") != null) {
				typeList = getIntent().getStringArrayListExtra("typelist");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_ebook:
			clickEbook();
			break;
		case R.id.tv_video:
			clickVideo();
			break;
		case R.id.tv_voice:
			clickVioce();
			break;
		case R.id.tv_word:
			clickWord();
			break;
		case R.id.tv_PPT:
			clickPpt();
			break;
		case R.id.tv_PDF:
			clickPdf();
			break;
		case R.id.tv_reset:
			setReset();
			break;
		case R.id.tv_sure:
			// The result is set before finish() so that it is delivered when the activity closes.
			setSure();
			finish();
			break;
		}
	}

	/**
	 * 筛选：电子书的逻辑功能
	 */
	private void clickEbook() {
		// Books of type 2 and type 0 both count here; for example, types [2, 0, 4] give ebookCount
		// 2, so selecting moves mCount from 5 to 7 and deselecting brings it back to 5.
		int ebookCount = 0;
		if(cBookList.result != null && cBookList.result.size() > 0) {
			int size = cBookList.result.size();
			for(int i = 0; i < size; i++) {
				// 类型2和类型0都计为电子书
				if(2 == FileHelper.getBooksType(cBookList.result.get(i).goodsForm)
						|| FileHelper.getBooksType(cBookList.result.get(i).goodsForm) == 0) {
					ebookCount++;
				}
			}
		}

		// The count is rebuilt from the full list on every click, so switching a type on and then
		// off again returns mCount to where it began.
		if(isEbookSelected) {
			mEBook.setSelected(false);
			isEbookSelected = false;
			mCount -= ebookCount;
		} else {
			mEBook.setSelected(true);
			isEbookSelected = true;
			mCount += ebookCount;
		}
		mSure.setText("确定(" + mCount + "件商品)");
	}

	/**
	 * 筛选：视频的逻辑功能
	 */
	private void clickVideo() {
		// Only books whose getBooksType value is 4 count toward this toggle.
		int voideCount = 0;
		if(cBookList.result != null && cBookList.result.size() > 0) {
			int size = cBookList.result.size();
			for(int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(cBookList.result.get(i).goodsForm);
				if(4 == bookType) {
					voideCount++;
				}
			}
		}

		if(isVideoSelected) {
			mVideo.setSelected(false);
			isVideoSelected = false;
			mCount -= voideCount;
		} else {
			mVideo.setSelected(true);
			isVideoSelected = true;
			mCount += voideCount;
		}
		mSure.setText("确定(" + mCount + "件商品)");
	}

	/**
	 * 筛选：音频功能的逻辑功能
	 */
	private void clickVioce() {
		// Only books whose getBooksType value is 3 count toward this toggle.
		int voiceCount = 0;
		if(cBookList.result != null && cBookList.result.size() > 0) {
			int size = cBookList.result.size();
			for(int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(cBookList.result.get(i).goodsForm);
				if(3 == bookType) {
					voiceCount++;
				}
			}
		}

		if(isVoiceSelected) {
			mVoice.setSelected(false);
			isVoiceSelected = false;
			mCount -= voiceCount;
		} else {
			mVoice.setSelected(true);
			isVoiceSelected = true;
			mCount += voiceCount;
		}
		mSure.setText("确定(" + mCount + "件商品)");
	}

	/**
	 * 筛选：文档的逻辑功能
	 */
	private void clickWord() {
		// Unlike the other toggles, this one only flips the selection and its flag; mCount and the
		// button text stay as they are.
		if(isWordSelected) {
			mWord.setSelected(false);
			isWordSelected = false;
		} else {
			mWord.setSelected(true);
			isWordSelected = true;
		}
	}

	/**
	 * 筛选：PPT的逻辑功能
	 */
	private void clickPpt() {
		// Only books whose getBooksType value is 9 count toward this toggle.
		int pptCount = 0;
		if(cBookList.result != null && cBookList.result.size() > 0) {
			int size = cBookList.result.size();
			for(int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(cBookList.result.get(i).goodsForm);
				if(9 == bookType) {
					pptCount++;
				}
			}
		}

		if(isPptSelected) {
			mPPT.setSelected(false);
			isPptSelected = false;
			mCount -= pptCount;
		} else {
			mPPT.setSelected(true);
			isPptSelected = true;
			mCount += pptCount;
		}
		mSure.setText("确定(" + mCount + "件商品)");
	}

	/**
	 * 筛选：PDF的逻辑功能
	 */
	private void clickPdf() {
		// Only books whose getBooksType value is 1 count toward this toggle.
		int pdfCount = 0;
		if(cBookList.result != null && cBookList.result.size() > 0) {
			int size = cBookList.result.size();
			for(int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(cBookList.result.get(i).goodsForm);
				if(1 == bookType) {
					pdfCount++;
				}
			}
		}

		if(isPdfSelected) {
			mPDF.setSelected(false);
			isPdfSelected = false;
			mCount -= pdfCount;
		} else {
			mPDF.setSelected(true);
			isPdfSelected = true;
			mCount += pdfCount;
		}
		mSure.setText("确定(" + mCount + "件商品)");
	}

	/**
	 * 选中状态刷新，重置状态
	 */
	private void setReset() {
		// Reset sets the total to zero instead of going back to the "count" extra, which matches
		// having no type selected.
		mCount = 0;

		mEBook.setSelected(false);
		mVideo.setSelected(false);
		mVoice.setSelected(false);
		mWord.setSelected(false);
		mPPT.setSelected(false);
		mPDF.setSelected(false);

		isEbookSelected = false;
		isVideoSelected = false;
		isVoiceSelected = false;
		isWordSelected = false;
		isPptSelected = false;
		isPdfSelected = false;

		mSure.setText("确定(" + mCount + "件商品)");
	}

	/**
	 * 设置确定后的功能
	 */
	private void setSure() {
		// Each selected type adds its own key with a fixed code from 1 to 6. isAll starts true and
		// any selection clears it, so "all" is sent only when nothing is selected; this runs once,
		// just before finish().
		Intent intent = new Intent();
		if(mEBook.isSelected()) {
			isAll = false;
			intent.putExtra("ebook",1);// 电子书
		}
		if(mVideo.isSelected()) {
			isAll = false;
			intent.putExtra("video",2);// 视频
		}
		if(mVoice.isSelected()) {
			isAll = false;
			intent.putExtra("voice",3);// 音频
		}
		if(mWord.isSelected()) {
			isAll = false;
			intent.putExtra("word",4);// 文档
		}
		if(mPPT.isSelected()) {
			isAll = false;
			intent.putExtra("ppt",5);// PPT
		}
		if(mPDF.isSelected()) {
			isAll = false;
			intent.putExtra("pdf",6);// PDF
		}
		if(isAll) {
			intent.putExtra("all",1);
		}


		// The Intent carries only keys for the selected types, or only "all"; the unfiltered list
		// and the count are not returned.
		setResult(RESULT_CODE,intent);
	}
}
