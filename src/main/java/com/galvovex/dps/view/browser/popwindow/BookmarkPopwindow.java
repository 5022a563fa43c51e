/*
 * Shows a list of bookmarks in a focusable popup tied to an Html5Activity. The constructor
 * inflates the layout, builds a list adapter over the given list and sizes the window. A tap
 * closes the popup, clears any delete mark in the adapter and loads the tapped bookmark's URL in
 * the activity, while a long press only marks that row for deletion. Each time the window is shown
 * the delete mark is reset, and callers read the current list and register a listener through the
 * adapter.
 */
package com.galvovex.dps.view.browser.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.browser.BookMark;
import com.galvovex.dps.view.browser.BookMarkAdapter;
import com.galvovex.dps.view.browser.Html5Activity;
import com.galvovex.dps.view.browser.IBookMarkListener;

import java.util.ArrayList;

public class BookmarkPopwindow extends PopupWindow {

	private Html5Activity html5Activity;
	private ArrayList<BookMark> mBookMarks;
	private BookMarkAdapter mBookMarkadapter;
	
	public BookmarkPopwindow(Context context) {
		super(context);
	}
	
	public BookmarkPopwindow(Context context ,ArrayList<BookMark> bookMarks) {
		super(context);
		
		// The context must be an Html5Activity; any other context throws ClassCastException here.
		html5Activity = (Html5Activity) context;
		mBookMarks = bookMarks;
		
		View view =LayoutInflater.from(context).inflate(R.layout.html5_bookmark_popwindow_layout, null);
		setContentView(view);
		initView(view);
		
		// Being focusable and outside-touchable lets a tap outside the popup dismiss it.
		setFocusable(true);
		setTouchable(true);  
		setOutsideTouchable(true);  	
	}

	private void initView(View view) {
		
		ListView mListView = (ListView) view.findViewById(R.id.html5_bookmark_pop_listview);
		mBookMarkadapter = new BookMarkAdapter(html5Activity, mBookMarks);
		mListView.setAdapter(mBookMarkadapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				// Passing -1 clears the row marked for deletion before the page loads.
				mBookMarkadapter.setShowIndexDel(-1);
				// The URL is looked up by the tapped position in the adapter's list.
				html5Activity.loadUrl(mBookMarkadapter.getBookMark().get(position).getBookMarkUrl());
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int index, long id) {

				mBookMarkadapter.setShowIndexDel(index);
				
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		
		setBackgroundDrawable(html5Activity.getResources().getDrawable(R.drawable.html5_bookmark_list_bg));
		
		setWidth(html5Activity.transform(300));
		setHeight(html5Activity.transform(500));			
	}
	
	public ArrayList<BookMark> getBookMark() {
		return mBookMarkadapter.getBookMark();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Clears the delete mark before every show, so a row marked by an earlier long press does
		// not reappear marked.
		mBookMarkadapter.setShowIndexDel(-1);
		super.showAtLocation(parent, gravity, x, y);
	}

	public void setBookMarkListener(IBookMarkListener bookMarkListener) {
		mBookMarkadapter.setBookMarkListener(bookMarkListener);
	}

	
}
