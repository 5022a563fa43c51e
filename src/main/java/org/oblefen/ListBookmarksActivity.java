/*
 * Shows the bookmarks passed in the launching Intent as a list, labelling each row with a
 * table-of-contents title and a page number counted across the whole book. The table of contents
 * comes from the same Intent. Page numbers come from the static web view width, contents state,
 * font size and line height held by MainActivity, so those must be set before this list is shown.
 * Tapping a row returns that row's page number, as a string, in the result Intent and finishes the
 * activity.
 */
package org.oblefen;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.StringUtil;

import java.util.ArrayList;

import org.oblefen.epub.ContentsState;
import org.oblefen.epub.NavPoint;
import org.oblefen.epub.TableOfContents;

/**
 * list bookmarks in epub
 * 
 */
public class ListBookmarksActivity extends ListActivity{
	public static final String TAG = "ListBookmarksActivity";
	
	/**
	 * Result extra key; its value is the tapped row's page number as a String.
	 */
	public static final String BOOKMARKTAG_EXTRA = "BOOKMARKTAG_EXTRA";
	
	public static final String BOOKMARK_EXTRA = "BOOKMARK_EXTRA";
	
	/**
	 * Incoming extra key for the parcelable ArrayList of BookMarkEntity.
	 */
	public static final String BOOKMARKS_EXTRA = "BOOKMARKS_EXTRA";
	
	private EpubBookmarkAdapter mEpubBookMarkAdapter;
	
	private TableOfContents mToc;
	
	/**
	 * Stays null when the Intent lacks the extra; getCount then reports no rows.
	 */
	private ArrayList<BookMarkEntity> mBookMarkList;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Reads the chapter list from the launching Intent under the key "CHAPTERS_EXTRA".
		mToc = new TableOfContents(this.getIntent(), "CHAPTERS_EXTRA");
		Intent intent = getIntent();
		
		if (intent != null) {
			mBookMarkList = intent.getParcelableArrayListExtra(BOOKMARKS_EXTRA);
		}
		
		
		mEpubBookMarkAdapter = new EpubBookmarkAdapter(this);
		getListView().setAdapter(mEpubBookMarkAdapter);
		getListView().setBackgroundColor(Color.WHITE);
		// A cache colour hint of 0 (transparent) turns off the solid-colour scrolling cache, so
		// rows keep drawing over the white background.
		getListView().setCacheColorHint(0);
	}

	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/**
	 * Finds the label of the TOC entry whose content URI, without fragment, equals the bookmark's
	 * resource. It first tries entries that carry a fragment tag, then grade-1 entries. Labels
	 * over 15 characters are cut to 15 plus "...", so a 20-character label becomes 18 characters.
	 * It returns "" for empty input, an empty TOC or no match.
	 */
	public String getNavLabel(String bookContent) {
		if (StringUtil.isEmpty(bookContent)) {
			return "";
		}
		
		String tocRet = "";
		if (mToc != null && mToc.size() > 0) {
			for(int i=0; i<mToc.size(); i++){
				NavPoint n = mToc.get(i);
				if(n.getContentWithoutTag().equals(Uri.parse(bookContent)) && n.getContentTag() != null){
					tocRet = n.getNavLabel();
					if(n.getNavLabel().length()>15){
						tocRet = n.getNavLabel().substring(0, 15) + "...";
					}
					
					return tocRet;
				}
			}
			
			if(TextUtils.isEmpty(tocRet)){
				// This second pass is reached only when no tagged entry matched.
				for(int i=0; i<mToc.size(); i++){
					NavPoint n = mToc.get(i);
					if(n.getContentWithoutTag().equals(Uri.parse(bookContent)) && n.getGrade()==1){
						tocRet = n.getNavLabel();
						if(n.getNavLabel().length()>15){
							tocRet = n.getNavLabel().substring(0, 15) + "...";
						}
						return tocRet;
					}
				}
			}
		}
		return tocRet;
	}	
	
	/**
	 * Turns a bookmark's horizontal offset into a book-wide page number: the in-chapter page,
	 * rounded up, plus the page counts of all earlier chapters.
	 */
	public int getPageNum(BookMarkEntity bookMark){
		boolean landscape = judgeTheORIENTATION();
		
		int width = MainActivity.getWebViewWidth();
		Log.i(TAG, "[getPageNum] width=" + width);
		
		// Float.parseFloat throws if the stored offset is null or not numeric.
		float left = Float.parseFloat(bookMark.getLeft());
		int pageNum = (int) (left / width);
		// The remainder is cast to int, so a fractional remainder below 1 does not add a page.
		// With width 1000: left 2500 gives 2, remainder 500, so page 3; left 2000 gives page 2;
		// left 2000.5 also gives page 2.
		int remainder = (int) (left % width);
		Log.i(TAG, "[getPageNum] remain: " + remainder);
		
		if (remainder > 0) {
			pageNum++;
		}
		
		Log.i(TAG, "[getPageNum] totalPage: " + pageNum);
		
		int singleTotalPage = 0;
		// Without a resource URI, only the in-chapter page is returned.
		int totalPage = pageNum;
		
		ContentsState bookContentsState = MainActivity.getBookContentsState();

		if (!StringUtil.isEmpty(bookMark.getResourceUri())) {
			
			// The bookmark's chapter index; a value of 0 or below makes the loop add nothing.
			int page = bookContentsState.find(Uri.parse(bookMark.getResourceUri()));

			Log.i(TAG, "[getPageNum] uri " + bookMark.getResourceUri());
			Log.i(TAG, "[getPageNum] pageNum " + pageNum);
			Log.i(TAG, "[getPageNum] pageIndex" + page);
			
			for (int i = 0; i < page; i++) {
				// Page counts depend on orientation, font size and line height, so the same
				// bookmark can map to different pages after those change.
				int curPageCount = bookContentsState.getPageCount(landscape, bookContentsState.getResourceUri(i), MainActivity.mCurFontSize, MainActivity.mCurLineHeight);
				Log.i(TAG, "[getPageNum] cnt[" + i + "]=" + curPageCount);
				singleTotalPage += curPageCount;
			}
			
			//page -1表示前面i个章节的总页数之和。0～page-1
			 
			Log.i(TAG, "[getPageNum] book page num " + singleTotalPage + pageNum);
			// For example, earlier chapters totalling 40 pages plus in-chapter page 3 give 43.
			totalPage = singleTotalPage + pageNum;
		}
		
		return totalPage;
	}
   
	// true for every orientation except portrait
	public boolean judgeTheORIENTATION(){
		boolean landscape = true;
		int orientation = this.getResources().getConfiguration().orientation;
	    switch (orientation) {
		    case Configuration.ORIENTATION_PORTRAIT:
		        landscape = false;
		    break;
		    default:
		        landscape = true;
	    }
	    return landscape;  
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent intent = new Intent();
		// The holder's pageNum was stored by getView when this row was bound.
		ViewHolder holder = (ViewHolder)v.getTag();
		String mPageNum = String.valueOf(holder.pageNum);
		intent.putExtra(ListBookmarksActivity.BOOKMARKTAG_EXTRA, mPageNum);
		// When this activity is embedded in a parent activity, the result is set on the parent
		// instead.
		if (getParent() == null) {
			ListBookmarksActivity.this.setResult(RESULT_OK, intent);
        } else {
        	ListBookmarksActivity.this.getParent().setResult(RESULT_OK, intent);
        }
		this.finish();
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder{
		public TextView textView;
		public TextView pageNumTv;
		public NavPoint bookmark;
		public int pageNum;
		public ImageView imageView;
		public View spaceView;
	}

	private class EpubBookmarkAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public EpubBookmarkAdapter(Context context){
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.outline_item, null);
				holder = new ViewHolder();
				holder.spaceView = convertView.findViewById(R.id.outline_space);
				holder.textView = (TextView)convertView.findViewById(R.id.outline_title);
				holder.pageNumTv = (TextView)convertView.findViewById(R.id.outline_pagenum);
				holder.imageView = (ImageView)convertView.findViewById(R.id.outline_collapse);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The page number is recomputed each time a row is bound, including recycled rows.
			final int PageNum = getPageNum(mBookMarkList.get(position));
			holder.pageNum = PageNum;
			
			StringBuilder sb = new StringBuilder();
			// Row text is the shortened label, three spaces, then "第N页", Chinese for "page N".
			sb.append(getNavLabel(mBookMarkList.get(position).getResourceUri())).append("   ").append("第").append(PageNum).append("页");
			holder.textView.setText(sb.toString());
			
			return convertView;
		}
		
		
		public int getCount() {
			return (mBookMarkList != null && mBookMarkList.size() > 0) ? mBookMarkList.size() : 0;
		}

		public Object getItem(int position) {
			return mBookMarkList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply list positions.
			return position;
		}
		
		
	}
}
