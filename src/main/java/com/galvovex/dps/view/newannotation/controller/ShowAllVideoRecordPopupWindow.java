/*
 * Lists the screen recordings saved for one user, book and page in a popup list. Each show()
 * queries EducationRecordManager again and sizes the list to at most three rows. It then drops the
 * popup below the anchor. Tapping a row dismisses the popup and hands that EducationRecord to the
 * controller's onPlay. When no recording exists, it swaps the anchor's background and shows a
 * toast instead.
 */
package com.galvovex.dps.view.newannotation.controller;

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

	private PopupWindow mRecordPopupWindow;

	private AnnotationVideoAdapter mVideoRecordAdapter;
	private ListView mVideoRecordListView;

	private OnClickButtonsController mController;

	private Context mContext;

	private static final int WIDTH = AndroidUtils.transform(240);
	private static final int TEN_NUMBER =AndroidUtils.transform(10);
	private static final int TW_NUMBER = AndroidUtils.transform(20);

	/**
	 * The listener checks the parent id, so only clicks from the recording list start playback.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView< ?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.annotation_video_list:
				mRecordPopupWindow.dismiss();
				ListView li = (ListView) parent;
				EducationRecord record = (EducationRecord) li.getItemAtPosition(position);
				mController.onPlay(record);
				break;
			default:
				break;
			}
		}
	};

	public ShowAllVideoRecordPopupWindow(Context context,OnClickButtonsController controller) {
		mContext = context;
		this.mController = controller;
		initPopupWindow();
	}

	/**
	 * The adapter starts with a null list; show() fills it. The PopupWindow is created and
	 * configured only the first time, when none exists yet.
	 */
	private void initDataAdapter() {
		if (mRecordPopupWindow != null && mRecordPopupWindow.isShowing()) {
			mRecordPopupWindow.dismiss();
		}

		mVideoRecordAdapter = new AnnotationVideoAdapter(mContext, null);

		LayoutInflater ll = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = ll.inflate(R.layout.annotation_video_view, null);

		mVideoRecordListView = (ListView) v.findViewById(R.id.annotation_video_list);
		mVideoRecordListView.setAdapter(mVideoRecordAdapter);
		mVideoRecordListView.setOnItemClickListener(onItemClickListener);

		if (mRecordPopupWindow == null) {
			mRecordPopupWindow = new PopupWindow(mContext);
			mRecordPopupWindow.setContentView(v);
			mRecordPopupWindow.setWidth(WIDTH);
			mRecordPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mRecordPopupWindow.setOutsideTouchable(false);
			mRecordPopupWindow.setFocusable(true);
			mRecordPopupWindow.update();
		}
	}

	private void initPopupWindow() {
		initDataAdapter();
	}

	/**
	 * The query uses a type-4 record carrying the book, user and page, so it returns only
	 * recordings for that page.
	 */
	public void show(View parent,String userId,String bookId,int pageNum) {
		// record type 4: screen recordings
		EducationRecord eRecord = EducationRecordManager.getRecordInstance(4);
		eRecord.setBookId(bookId);
		eRecord.setUserId(userId);
		eRecord.setPageNum(pageNum);
		List<EducationRecord> list = EducationRecordManager.getEducationRecordInPage(mContext , eRecord);
		int height = 0;
		if(list != null && list.size() >0 ){
			mVideoRecordAdapter.setList(list);
			mVideoRecordAdapter.notifyDataSetChanged();		
			// Only the first row is measured. measure(0, 0) means unspecified in both dimensions,
			// so its natural height is taken for every row.
			View listItem = mVideoRecordAdapter.getView(0, null, mVideoRecordListView);
			listItem.measure(0, 0);
			height = listItem.getMeasuredHeight();
			// At most three rows are visible: 5 records give 3 and 2 records give 2. With rows 60
			// high and a divider of 1, 3 rows give 183, and the popup gets 183 + TW_NUMBER for the
			// margins.
			int displayCount = 3;
			if (list.size()<= 3) {
				displayCount = list.size();
			}
			ViewGroup.LayoutParams params = mVideoRecordListView.getLayoutParams();
			params.height = height * displayCount
					+ mVideoRecordListView.getDividerHeight() * displayCount;
			mRecordPopupWindow.setHeight(params.height + TW_NUMBER);
					((ViewGroup.MarginLayoutParams) params).setMargins(TEN_NUMBER, TEN_NUMBER, TEN_NUMBER, TEN_NUMBER);
				mVideoRecordListView.setLayoutParams(params);
				mRecordPopupWindow.showAsDropDown(parent);
						
		}else{
			// With no records the popup is not shown. The anchor's background is changed and a
			// toast is shown instead.
			parent.setBackgroundResource(R.drawable.draw_play_below);
			Toast.makeText(mContext, "没有录屏记录", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works only after the constructor, which creates the PopupWindow.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mRecordPopupWindow.setOnDismissListener(onDismissListener);

	}
}
