/*
 * Popup panel that lists the saved bookmarks found at a text position and places itself near a
 * touch point. move builds the panel from the note_list layout if needed and loads the current
 * book's bookmarks for a cursor from the books database. It fills the list through FruitAdapter,
 * then picks a top margin from the touch y and the parent height. Tapping a row hands its bookmark
 * to the note edit activity.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.LinksRerader;
import com.velrevio.activity.LInksNoteEditActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.ui.android.R;

public class NoteListPopup extends PopupPanel implements View.OnClickListener{

	FBReaderApp Reader;
	
	public final static String ID = "NoteListPopup";
	private ListView noteListView;
	HashMap<Integer, String> lineColorMap=new HashMap<Integer, String>();
	
	NoteListPopup(FBReaderApp fbReader) {
		super(fbReader);
		Reader=fbReader;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		// A window already built for this same activity is kept; a different activity gets a
		// freshly inflated panel.
		if (myWindow != null && activity == myWindow.getContext()) {
			return;
		}

		final LayoutInflater inflater = activity.getLayoutInflater();
		inflater.inflate(R.layout.note_list, root);
		myWindow = (SimplePopupWindow)root.findViewById(R.id.NoteList);
		noteListView = (ListView)root.findViewById(R.id.note_list_view);		
		ZLResource resource = ZLResource.resource("noteListPopup");	
	}
	@Override
	protected void update() {
	}

	@Override
	protected void show_() {
		super.show_();
	}

	@Override
	protected void hide_() {
		super.hide_();
	}

	@Override
	public void onClick(View v) {
	}
	
	 
	
	
	/**
	 * key holds x, y and a cursor in that order, each parsed from its string form; a null bookmark
	 * list leaves the panel unchanged.
	 */
	public void move(Object... key) {
		if (myWindow == null && myActivity!=null) {
			createControlPanel(myActivity, myRoot);
		}
		ArrayList<Bookmark> bookmarks = null;
		if (key!=null) {
			int cursor = Integer.valueOf(key[2].toString());
			bookmarks = getNoteNum(cursor);
			
			if (bookmarks == null) {
				return;
			}
		}
		
		
		FruitAdapter adapter = new FruitAdapter(myActivity, R.layout.note_list_item, bookmarks);
		noteListView.setAdapter(adapter);
		
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		int x = Integer.valueOf(key[0].toString());
		int y =Integer.valueOf(key[1].toString());
		int myMarginRight = 10;
		int p = ((View) myWindow.getParent()).getHeight();
		myMarginRight = 50;
		final int top = y;
		final int bottom = y + myMarginRight;
		final int topSpace = p-bottom;
		final int downSpace = top;
		int pop = myWindow.getHeight();
		// If the point is near the top and also leaves too little room below, the popup is
		// centered. Otherwise it goes 20 below bottom when more room lies below, or its own height
		// plus 50 above the point. Example: p=1000, popup 300 and y=200 give bottom 250 and room
		// 750 below against 200 above, so y=270.
		if (top <= pop+100 && bottom >p-myWindow.getHeight()) {
			y = (p-pop)/2;
		}else {
			if (topSpace > downSpace) {
				y = bottom+20;
			}else {
				y = top-pop-50;
			}
		}
		
		// Clamping keeps the popup on screen: a negative y becomes 50, and a y past p minus the
		// popup height is pulled up to fit.
		if (y<0) {
			y = 50;
		}else if (y>p-myWindow.getHeight()) {
			y = p - myWindow.getHeight();
		}
		layoutParams.topMargin = y;
		layoutParams.leftMargin = x;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		myWindow.setLayoutParams(layoutParams);		
			
		
	}
	/**
	 * Formats epoch milliseconds as a year-month-day string in the default time zone.
	 */
	public static String stringToDate(long time) {
		Date d = new Date(time);
		java.text.SimpleDateFormat sd = new java.text.SimpleDateFormat("yyyy-MM-dd");
		return sd.format(d);
	}
	/**
	 * Looks up the current book's bookmarks at the cursor; move treats null as nothing to show.
	 */
	public ArrayList<Bookmark> getNoteNum(int cursor){		
		return SQLiteBooksDatabase.Instance().getBookmarkList(LinksRerader.bookID, cursor,true);
	}
	
	public class FruitAdapter extends ArrayAdapter {
		private final int resourceId;		
		private Activity mContext;
		public FruitAdapter(Activity context, int textViewResourceId, List<Bookmark> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Bookmark bookmark = (Bookmark) getItem(position); // 获取当前项的Bookmark实例
			View view=LayoutInflater.from(getContext()).inflate(resourceId, null);
			TextView noteTextView= (TextView) view.findViewById(R.id.notetext);
			noteTextView.setText(bookmark.getText());	
			TextView originalTextView= (TextView) view.findViewById(R.id.orgtext);
			originalTextView.setText(bookmark.myOriginalText);	
			TextView createTimeView= (TextView) view.findViewById(R.id.createTime);
			createTimeView.setText(stringToDate(bookmark.CreationTimestamp));	
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LInksNoteEditActivity.LInksNoteEditActivity(mContext, bookmark, 0);
				}
			});
			return view;
		}
	}
}
