/*
 * Shows the current book's bookmarks in a fixed-size popup below a given view, and lets the user
 * add or remove the bookmark for the page that was open when the popup was shown. The user and
 * book ids are read once from the "data" preferences at construction and used for every
 * MarkSQLiteDatabase query. show() must run before the button does anything: it records the page,
 * loads the list and sets the button state. After that, the inner adapter keeps the list, the
 * mHasRecord flag, the button and the reading screen in step.
 */
package com.galvovex.dps.view.menu.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.cf.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByPageNum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 书签查看页面
 */

public class BookMarkView {
	/**
	 * Callback pair for mark and unmark events; mMarkListener holds one and starts as null.
	 */
	public static interface MarkListener {
		public void mark();

		public void unmark();
	}

	private MarkAdapter mMarkAdapter;// 书签列表的适配器
	private android.widget.PopupWindow mPopupWindow;// 用来显示书签列表的POPView

	private ListView mListView;// 显示书签列表的控件

	private MarkSQLiteDatabase mMarkSQLiteDatabase = null;
	private Button mButton;// 加入书签按钮

	/**
	 * Whether the page passed to the last show() has a bookmark. It picks the button icon and
	 * decides whether a click adds (false) or deletes (true), and the adapter flips it after each
	 * successful change.
	 */
	private boolean mHasRecord = false;

	private View mBaseView;

	private Context mContext;

	private String mUserId;
	private String mBookId;

	/**
	 * Popup width and height, passed through AndroidUtils.transform once when the class loads, so
	 * every instance shares the same size.
	 */
	private static final int WIDTH = AndroidUtils.transform(255);
	private static final int HEIGHT = AndroidUtils.transform(360);

	private MarkListener mMarkListener = null;

	public BookMarkView(Context context) {

		mContext = context;
		// Either id may be null if its key is absent. Both are captured only here, so a later
		// change to the stored book is not seen by this instance.
		SharedPreferences sp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", null);
		mBookId = sp.getString("bookID", null);
		initViews();

	}

	private void initViews() {
		mPopupWindow = new android.widget.PopupWindow(mContext);

		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.book_mark_dialog, null);

		mPopupWindow.setContentView(view);
		mPopupWindow.setWidth(WIDTH);
		mPopupWindow.setHeight(HEIGHT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bookmark_bg_new));


		mListView = (ListView) view.findViewById(R.id.marklist);

		mPopupWindow.update();
		mButton = (Button) view.findViewById(R.id.addmark);
		mMarkSQLiteDatabase = new MarkSQLiteDatabase(mContext);
		mMarkAdapter = new MarkAdapter(mContext);
		mListView.setAdapter(mMarkAdapter);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the opposite of mHasRecord: a page without a mark gets one added, and a
				// marked page has its marks removed.
				mMarkAdapter.onClickAddOrDeleteMarkBtn(!mHasRecord);
			}
		});
	}

	public boolean hasBookMarkInPage(int pageNum) {
		return mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum);
	}

	/**
	 * Swaps the button background so it shows the action the next click will take.
	 */
	private void refreshButtonState(boolean hasRecrod) {
		if (hasRecrod) {
			mButton.setBackgroundResource(R.drawable.book_bookshelf_bar_delete_h);
		} else {
			mButton.setBackgroundResource(R.drawable.bookmark_add);
		}
	}

	/**
	 * Sets up state before display: the flag and button come from a single-page query, then the
	 * whole book's mark list loads, and the page number goes to the adapter for highlighting and
	 * for the button. When no marks exist the adapter gets null, so getCount reports zero.
	 */
	public void show(View baseView, int pageNum) {
		mHasRecord = hasBookMarkInPage(pageNum);
		mBaseView = baseView;
		refreshButtonState(mHasRecord);
		List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId,
				mBookId);
		if ((list != null) && (list.size() > 0)) {
			mMarkAdapter.setList(list);
			mMarkAdapter.notifyDataSetChanged();
			mMarkAdapter.setPageNum(pageNum);
		} else {
			mMarkAdapter.setList(null);
			mMarkAdapter.notifyDataSetChanged();
			mMarkAdapter.setPageNum(pageNum);
		}
		mPopupWindow.showAsDropDown(mBaseView);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Builds a type-7 record with a random UUID id and the current time. It returns null when the
	 * insert fails, so the caller leaves its list and flag untouched. There is no check for an
	 * existing mark here; the mHasRecord flag routes a marked page to delete instead.
	 */
	private EducationRecord addMark(int pageNum) {

		EducationRecord er = new EducationRecord();
		er.setId(UUID.randomUUID().toString());
		er.setUserId(mUserId);
		er.setBookId(mBookId);
		er.setFilePath(null);
		er.setRecordType(7);
		er.setPageNum(pageNum);
		er.setShareState(0);
		er.setTimeCreated(System.currentTimeMillis());
		if (!mMarkSQLiteDatabase.InsertMark(er)) {
			er = null;
			return null;
		}

		return er;
	}

	private boolean deleteMark(EducationRecord er) {
		return mMarkSQLiteDatabase.deleteMarkByID(er.getId());
	}

	/**
	 * Keeps the marks in memory and mirrors each database change into mList, so the list updates
	 * without a new query.
	 */
	public class MarkAdapter extends BaseAdapter {

		private List<EducationRecord> mList;
		private LayoutInflater mInflater;

		private int selectedPosition = 0; // 当前选中位置，默认为0
		/**
		 * Stays -1 until show() sets a page, and while it is -1 both the add and delete paths do
		 * nothing.
		 */
		private int mPageNum = -1; // 当前显示页码，默认为-1

		public MarkAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);

		}

		/**
		 * 处理添加或删除书签按钮方法
		 * 
		 * @param isAdd true 为添加书签，false 为删除当前页书签
		 */
		public void onClickAddOrDeleteMarkBtn(boolean isAdd) {
			if (isAdd) {
				if ((mPageNum != -1)) {
					EducationRecord er = addMark(mPageNum);
					if (er != null) {
						mHasRecord = true;
						if (mList == null) {
							mList = new ArrayList<EducationRecord>();
						}
						// The new record is appended and the list is resorted with a comparator
						// built from the current page, so the visible order updates without
						// reloading.
						mList.add(er);
						ComparatorByPageNum comparator = new ComparatorByPageNum(
								mPageNum);
						Collections.sort(mList, comparator);
						notifyDataSetChanged();
						refreshButtonState(mHasRecord);
						updateMarkStatus(true);
					}
				}
			} else {
				// Removes every entry for the current page, not just the first, deleting each row
				// by id. If none match, the flag and button stay as they are.
				if ((mPageNum != -1) && (mList != null) && (mList.size() > 0)) {
					boolean isExit = false;
					Iterator<EducationRecord> iter = mList.iterator();
					while (iter.hasNext()) {
						EducationRecord er = iter.next();
						if (er.getPageNum() == mPageNum) {

							iter.remove();
							deleteMark(er);
							isExit = true;

						}
					}
					if (isExit) {
						mHasRecord = false;
						notifyDataSetChanged();
						refreshButtonState(mHasRecord);
						updateMarkStatus(false);
					}
				}
			}
		}

		/**
		 * Updates the page and the top menu of a ReaderActivity. Other hosts, such as
		 * ViewerActivity, have no reader layout to update.
		 */
		private void updateMarkStatus(boolean isMark) {
			if (!(mContext instanceof ReaderActivity)) {
				return;
			}
			if (isMark) {
				((ReaderActivity) mContext).getReaderPageView().getCurrentReaderLayout().mark();
				((ReaderActivity) mContext).getReaderPageMenu()
						.getPageTopMenu().mark(true);
			} else {
				((ReaderActivity) mContext).getReaderPageView().getCurrentReaderLayout().unmark();
				((ReaderActivity) mContext).getReaderPageMenu()
						.getPageTopMenu().mark(false);
			}
		}

		public void setPageNum(int pageNum) {
			this.mPageNum = pageNum;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public int getCount() {
			return mList != null && !mList.isEmpty() ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null && !mList.isEmpty() ? mList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bookmark_listview_item,
						parent, false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.bookmark_item_textview);
			final EducationRecord er = mList.get(position);
			// Highlights the row for the page that was open when the popup was shown.
			if (mPageNum == er.getPageNum()) {
				textView.setBackgroundResource(R.color.lightdrak);
			} else {
				textView.setBackgroundResource(com.syteria.readerx.R.color.white);
			}
			textView.setText("第" + er.getPageNum() + "页");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ReaderActivity is handed pageNum - 1 while ViewerActivity gets the stored
					// number: a mark on page 5 scrolls the reader to 4 and jumps the viewer to 5.
					// The popup closes after the tap in both cases.
					if (mContext instanceof ReaderActivity) {
						((ReaderActivity) mContext).scrollPage(er.getPageNum() - 1);
					} else if (mContext instanceof ViewerActivity) {
						((ViewerActivity) mContext).jumpToPage(er.getPageNum());
					}
					dismiss();
				}
			});

			return textView;

		}

		/**
		 * May be null. show() passes null when there are no marks, and the add path then creates a
		 * fresh list.
		 */
		public void setList(List<EducationRecord> mList) {
			this.mList = mList;
		}
	}

	public void setOnDismissListener(
			android.widget.PopupWindow.OnDismissListener dismissListener) {
		mPopupWindow.setOnDismissListener(dismissListener);
	}
}
