package com.syteria.reader.ui.reading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteria.readercore.R;

/**
 * Placeholder for one serial chapter that shows a buy, loading or retry state and reports buy and
 * retry clicks with the chapter index last set.
 */
public class SerialChapterView extends FrameLayout {

	public static enum ChapterState {
		UNPURCHASED,// 未购买章节
		FETCHING,// 章节正在加载
		FETCH_FAIL;// 章节加载失败
	}

	private final TextView mChapterNameView;// 章节名
	private final TextView mFetchingView;// 正在加载文案
	private final TextView mRefetchingView;// 加载失败重新加载(can click)
	private final TextView mBuyToReadView;// 章节需购买后阅读
	private final View mBuyView;// 购买按钮

	/********* 内部变量 *************/
	// 章节状态
	private ChapterState mChapterState = ChapterState.UNPURCHASED;
	private long mChapterIndex = 0;// 对应chapter index
	private String mChapterName = "";// 对应章节名
	private Listener mListener = null;

	/*** 对外提供的接口 ****/
	// 设置 body(chapter name) color
	public void setBodyColor(int color) {
		mChapterNameView.setTextColor(color);
	}

	// 设置 status(fetching / fetch fail/ no fetching) color
	public void setStatusColor(int color) {
		// The retry view is not recolored and keeps its layout color.
		mFetchingView.setTextColor(color);
		mBuyToReadView.setTextColor(color);
	}

	// 设置章节 index
	public void setChapterIndex(long index) {
		mChapterIndex = index;
	}

	// 设置章节名
	public void setChapterName(String name) {
		mChapterName = name;
		mChapterNameView.setText(mChapterName);
	}

	// 设置章节状态
	public void setChapterState(ChapterState state) {
		// Views change only when the state changes. The constructor's initial visibility stands in
		// for UNPURCHASED, so setting UNPURCHASED first does not call refresh.
		if(mChapterState != state) {
			mChapterState = state;
			refresh();
		}
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/*** 内部方法实现 ****/
	public SerialChapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.reading__serial_chapter_root_view, this);
		mChapterNameView = (TextView) this.findViewById(R.id.reading__serial_chapter_view__chapter_name);
		mFetchingView = (TextView) this.findViewById(R.id.reading__serial_chapter_view__fetching);
		mRefetchingView = (TextView) this.findViewById(R.id.reading__serial_chapter_view__refetching);
		mBuyToReadView = (TextView) this.findViewById(R.id.reading__serial_chapter_view__buy_to_read);
		mBuyView = this.findViewById(R.id.reading__serial_chapter_view__buy);
		
		// hide the fetching status views initially
		mFetchingView.setVisibility(View.GONE);
		mRefetchingView.setVisibility(View.GONE);
		
		//event listener
		mRefetchingView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry is reported only while the retry view is shown, which is only in
				// FETCH_FAIL.
				if(mRefetchingView.getVisibility() == View.VISIBLE) {
					if(mListener != null) {
						// Sends the index from setChapterIndex, which is 0 if it was never set.
						mListener.onRefetching(mChapterIndex);
					}
				}
			}
		});
		mBuyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onBuyChapter(mChapterIndex);
				}
			}
		});
	}

	/**
	 * Each state sets all four views, so nothing visible from the previous state stays on screen.
	 */
	private void refresh() {
		switch (mChapterState) {
		case UNPURCHASED:
			//fetching unvisible
			mFetchingView.setVisibility(View.GONE);
			//refetching unvisible
			mRefetchingView.setVisibility(View.GONE);
			//buy to read visible
			mBuyToReadView.setVisibility(View.VISIBLE);
			//buy button visible
			mBuyView.setVisibility(View.VISIBLE);
			break;
		case FETCHING:
			//fetching visible
			mFetchingView.setVisibility(View.VISIBLE);
			// The loading and network error states share this view, so its text is reset on every
			// switch.
			mFetchingView.setText(this.getContext().getString(R.string.reading__serial_chapter_view__fetching));
			//refetching unvisible
			mRefetchingView.setVisibility(View.GONE);
			//buy to read gone
			mBuyToReadView.setVisibility(View.GONE);
			//buy button gone
			mBuyView.setVisibility(View.GONE);
			break;
		case FETCH_FAIL:
			//fetching visible ,text = network error
			mFetchingView.setVisibility(View.VISIBLE);
			mFetchingView.setText(this.getContext().getString(R.string.general__shared__network_error));
			//refetching visible
			mRefetchingView.setVisibility(View.VISIBLE);
			//buy to read gone
			mBuyToReadView.setVisibility(View.GONE);
			//buy button gone
			mBuyView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Both callbacks receive the chapter index held by the view when it was clicked.
	 */
	public interface Listener {
		public void onRefetching(long index);
		
		public void onBuyChapter(long index);
	}
}
