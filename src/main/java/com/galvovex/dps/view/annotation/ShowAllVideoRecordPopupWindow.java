/*
 * Shows a dropdown list of screen recordings saved for the annotation view's current page, and
 * plays the one the user taps. show builds a query record from
 * EducationRecordManager.getRecordInstance(4), filled with the view's book id, user id and page
 * index, and fetches matching records. It sizes the list to at most three rows and anchors the
 * popup under the play button. With no records, it restores the play button's background and shows
 * a toast instead. Tapping a row dismisses the popup and passes that record to
 * AnnotationView.onPlay.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

public class ShowAllVideoRecordPopupWindow {

	private Context mContext;

	private ListView mVideoRecordListView;

	private AnnotationVideoAdapter mVideoRecordAdapter;

	private AnnotationView mAnnoView;

	private ButtonView mButtonView;

	private PopupWindow mRecordPopupWindow;

	private static final int WIDTH = AndroidUtils.transform(240);

	private static final int TEN_NUMBER = AndroidUtils.transform(10);

	private static final int TW_NUMBER = AndroidUtils.transform(20);

	public ShowAllVideoRecordPopupWindow(Context context, AnnotationView aView, ButtonView btnview) {
		mAnnoView = aView;
		mContext = context;
		mButtonView = btnview;
		initPopupWindow();
	}

	/**
	 * Called only from the constructor, so the popup is null here and is built around this freshly
	 * inflated list.
	 */
	private void initDataAdapter() {

		if (this.mRecordPopupWindow != null && this.mRecordPopupWindow.isShowing()) {
			this.mRecordPopupWindow.dismiss();
		}
		// 初始不加载数据，显示时再设置列表
		this.mVideoRecordAdapter = new AnnotationVideoAdapter(mContext, null, mAnnoView.getmUserId());

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.annotation_video_view, null);
		this.mVideoRecordListView = (ListView) view.findViewById(R.id.annotation_video_list);
		this.mVideoRecordListView.setAdapter(mVideoRecordAdapter);
		this.mVideoRecordListView.setOnItemClickListener(onItemClickListener);

		if (this.mRecordPopupWindow == null) {
			this.mRecordPopupWindow = new PopupWindow(mContext);
			this.mRecordPopupWindow.setContentView(view);
			this.mRecordPopupWindow.setWidth(WIDTH);
			this.mRecordPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.mRecordPopupWindow.setOutsideTouchable(false);
			this.mRecordPopupWindow.setFocusable(true);
			this.mRecordPopupWindow.update();
		}
	}

	private void initPopupWindow() {
		initDataAdapter();
	}

	public void show() {
		EducationRecord eRecord = EducationRecordManager.getRecordInstance(4);
		eRecord.setBookId(this.mAnnoView.getmBookId());
		eRecord.setUserId(this.mAnnoView.getmUserId());
		eRecord.setPageNum(this.mAnnoView.getmPage().getIndex());

		List<EducationRecord> list = EducationRecordManager.getEducationRecordInPage(mContext, eRecord);

		if (list != null && list.size() > 0) {
			mVideoRecordAdapter.setList(list);
			mVideoRecordAdapter.notifyDataSetChanged();

			// Measures the first row, inflated fresh with no size limits, to get one row's height
			// for sizing the list.
			View listItem = mVideoRecordAdapter.getView(0, null, mVideoRecordListView);
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight();

			// Caps the visible rows at three. With rows 50 high, a divider of 1 and 5 records, the
			// list is (50 + 1) * 3 = 153 high.
			int visibleNum = list.size() > 3 ? 3 : list.size();

			ViewGroup.LayoutParams layoutParams = mVideoRecordListView.getLayoutParams();
			layoutParams.height = (height + mVideoRecordListView.getDividerHeight()) * visibleNum;

			// TW_NUMBER makes room for the top and bottom TEN_NUMBER margins set next.
			this.mRecordPopupWindow.setHeight(layoutParams.height + TW_NUMBER);

			((ViewGroup.MarginLayoutParams) layoutParams).setMargins(TEN_NUMBER, TEN_NUMBER, TEN_NUMBER, TEN_NUMBER);
			mVideoRecordListView.setLayoutParams(layoutParams);
			this.mRecordPopupWindow.showAsDropDown(mButtonView.getPlayBtn());
		} else {
			// Restores the play button's background because no popup will open.
			mButtonView.getPlayBtn().setBackgroundResource(R.drawable.draw_play_below);
			Toast.makeText(mContext, "没有录屏记录", Toast.LENGTH_SHORT).show();
		}

	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.mRecordPopupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Handles taps only from the list; the popup is dismissed before playback starts.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			switch (parent.getId()) {
			case R.id.annotation_video_list:

				// 关闭掉
				mRecordPopupWindow.dismiss();

				ListView view1 = (ListView) parent;

				EducationRecord record = (EducationRecord) view1.getItemAtPosition(position);
				mAnnoView.onPlay(record);
				break;
			}

		}
	};
}
