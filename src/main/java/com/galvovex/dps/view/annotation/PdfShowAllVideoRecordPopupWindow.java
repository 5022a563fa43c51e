/*
 * Lists the screen-recording records saved for the current book page and plays the one the user
 * taps. show() asks EducationRecordManager for type-4 records that match the view's book, user and
 * page. It then fills the adapter, sizes the list to at most three rows and drops the popup below
 * the play button. Tapping a row closes the popup and passes the record to
 * PdfAnnotationView.onPlay. With no records, it resets the play button image and shows a toast
 * instead.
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

public class PdfShowAllVideoRecordPopupWindow {
	private Context mContext;
	private PopupWindow mRecordPopupWindow;
	private AnnotationVideoAdapter mVideoRecordAdapter;
	private ListView mVideoRecordListView;

	private PdfAnnotationView mAnnoView;
	private static final int WIDTH = AndroidUtils.transform(240);// PopupWindow的宽度
	private static final int TEN_NUMBER = AndroidUtils.transform(10);// 列表四周的间隔
	private static final int TW_NUMBER = AndroidUtils.transform(20);// 弹窗比列表多出的高度
	private PdfButtonView mButtonView;

	public PdfShowAllVideoRecordPopupWindow(Context context,
			final PdfAnnotationView annoView, PdfButtonView buttonView) {
		this.mAnnoView = annoView;
		this.mContext = context;
		this.mButtonView = buttonView;
		initPopupWindow();
	}

	/**
	 * Builds the adapter with no list yet, which show() supplies later. It also creates the popup
	 * only if none exists, closing any one that is already showing.
	 */
	private void initDataAdapter() {
		if (mRecordPopupWindow != null) {
			if (mRecordPopupWindow.isShowing())
				mRecordPopupWindow.dismiss();
		}
		mVideoRecordAdapter = new AnnotationVideoAdapter(mContext, null,
				mAnnoView.getmUserId());

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = layoutInflater.inflate(
				R.layout.annotation_video_view, null);
		mVideoRecordListView = (ListView) layoutView
				.findViewById(R.id.annotation_video_list);
		mVideoRecordListView.setAdapter(mVideoRecordAdapter);
		mVideoRecordListView.setOnItemClickListener(onItemClickListener);

		if (mRecordPopupWindow == null) {
			mRecordPopupWindow = new PopupWindow(mContext);// 实例化弹出窗口
			mRecordPopupWindow.setContentView(layoutView);
			mRecordPopupWindow.setWidth(WIDTH);
			mRecordPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mRecordPopupWindow.setOutsideTouchable(false);
			mRecordPopupWindow.setFocusable(true);
			mRecordPopupWindow.update();
		}
	}

	/**
	 * Acts only for clicks that come from annotation_video_list. The popup is dismissed before the
	 * record is passed to the annotation view to play.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				final AdapterView<?> parent, 
				final View view,
				final int position,
				final long id) {
			switch (parent.getId()) {
			case R.id.annotation_video_list:
				mRecordPopupWindow.dismiss();
				ListView list = (ListView) parent;
				// getItemAtPosition returns the adapter's item, which here is the EducationRecord
				// set by show().
				EducationRecord record = (EducationRecord) list
						.getItemAtPosition(position);
				mAnnoView.onPlay(record);
				break;
			default:
				break;
			}
		}
	};

	private void initPopupWindow() {
		initDataAdapter();
	}

	/**
	 * The query is rebuilt on every call, so the list always reflects the page shown at that
	 * moment.
	 */
	public void show() {
		int number = 0;
		EducationRecord eRecord = EducationRecordManager
				.getRecordInstance(4);
		eRecord.setBookId(mAnnoView.getmBookId());
		eRecord.setUserId(mAnnoView.getmUserId());
		// Stores the page as docIndex plus one, so docIndex 0 is queried as page 1.
		eRecord.setPageNum(mAnnoView.getmPage().index.docIndex + 1);
		List<EducationRecord> records = EducationRecordManager
				.getEducationRecordInPage(this.mContext, eRecord);
		if (records != null && records.size() > 0) {
			mVideoRecordAdapter.setList(records);
			mVideoRecordAdapter.notifyDataSetChanged();

			// Measuring the first row with both specs 0 (UNSPECIFIED) gives its natural height.
			// That height is used for every row.
			View listItem = mVideoRecordAdapter.getView(0, null,
					mVideoRecordListView);
			listItem.measure(0, 0);
			int itemHeight = listItem.getMeasuredHeight();
			// The list shows at most three rows. For example, 5 records with 60 px rows and 2 px
			// dividers give 3 * 60 + 3 * 2 = 186 px of list, and the popup gets 186 + TW_NUMBER.
			number = records.size() > 3 ? 3 : records.size();
			ViewGroup.LayoutParams params = mVideoRecordListView.getLayoutParams();
			params.height = (itemHeight * number) + (mVideoRecordListView.getDividerHeight() * number);
			mRecordPopupWindow.setHeight(params.height + TW_NUMBER);
			((ViewGroup.MarginLayoutParams) params).setMargins(TEN_NUMBER, TEN_NUMBER, TEN_NUMBER, TEN_NUMBER);
			mVideoRecordListView.setLayoutParams(params);

			mRecordPopupWindow.showAsDropDown(mButtonView.getPlayBtn());
		} else {
			mButtonView.getPlayBtn().setBackgroundResource(R.drawable.draw_play_below);
			Toast.makeText(mContext, "没有录屏记录", Toast.LENGTH_SHORT).show();
		}
	}

	public void setOnDismissListener(
			PopupWindow.OnDismissListener onDismissListener) {
		mRecordPopupWindow.setOnDismissListener(onDismissListener);
	}
}
