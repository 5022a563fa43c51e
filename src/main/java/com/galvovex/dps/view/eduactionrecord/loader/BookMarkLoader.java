/*
 * Shows a bookmark tag on the page when the mark database holds any mark for the current user,
 * book and page taken from the shared RecordLoader. The tag is one ImageView added to the parent
 * on load and removed by clearRecord; refreshRecord and the other lifecycle calls do nothing.
 */
package com.galvovex.dps.view.eduactionrecord.loader;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.db.cf.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.listener.IReaderLayout;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordLoader;

import java.util.List;

public class BookMarkLoader implements IRecordLoader,IReaderLayout {
	private RecordLoader mRecordLoader;
	private ImageView mMarkView;
	private Context mContext;
	
	public BookMarkLoader(Context context,RecordLoader mRecordLoader){
		this.mRecordLoader = mRecordLoader;
		this.mContext = context;
		
	}
	@Override
	public void loadRecord() {
		// The database is opened for each load and closed right after the query, before the result
		// is used.
		MarkSQLiteDatabase db = new MarkSQLiteDatabase(mContext);
		List<EducationRecord> list = db.getPageMark(mRecordLoader.mUserid,
				mRecordLoader.mBookid, mRecordLoader.mPageNum);
		db.close();
		if (list != null && list.size() != 0){
			// The null check keeps repeated loads from adding a second tag to the parent.
			if(mMarkView == null){
				mMarkView = new ImageView(mContext);
				mMarkView.setImageResource(R.drawable.mark_tag);
				// In a FrameLayout parent, wrap-content size with Gravity.RIGHT places the tag at
				// the top-right corner, with zero margins.
				LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,Gravity.RIGHT);
				params.rightMargin = 0;
				params.topMargin = 0;
				mMarkView.setLayoutParams(params);
				mRecordLoader.mParent.addView(mMarkView);
			}
		}
	}

	@Override
	public void clearRecord() {
		// Removes the tag and forgets it, so the next loadRecord builds and adds a new one.
		mRecordLoader.mParent.removeView(mMarkView);
		mMarkView = null;
	}

	@Override
	public void refreshRecord() {
		
	}
	@Override
	public void initialize(Page page) {
		loadRecord();
	}
	@Override
	public void onRender() {
		
	}
	@Override
	public void onCreate() {
		
	}
	
	@Override
	public void destory() {
		
	}
	
	@Override
	public void onPause() {
		
	}
	@Override
	public void onResume() {
		
	}
	@Override
	public void releaseResource() {
		
	}
}
