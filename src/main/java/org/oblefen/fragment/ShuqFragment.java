/*
 * Shows the book's bookmarks as a list and jumps to a bookmark's page when a row is tapped, with
 * mode 1. refrish takes the bookmark list from the activity's loading web view and the book's
 * table of contents, then redraws the list; it runs once the activity is created and again on
 * every resume. Each row shows a book-wide page number, the bookmark text or "图片" when it is
 * empty, and the formatted creation time. A chapter title is shown only for bookmarks whose
 * chapter index is 0.
 */
package org.oblefen.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.StringUtil;

import java.util.ArrayList;

import org.oblefen.BookMarkEntity;
import org.oblefen.LoadingWebView;
import org.oblefen.MainActivity;
import org.oblefen.epub.Book;
import org.oblefen.epub.ContentsState;
import org.oblefen.epub.NavPoint;
import org.oblefen.epub.TableOfContents;

public class ShuqFragment extends Fragment implements MenuFragment{ 
	
	EpubBookmarkAdapter mEpubBookMarkAdapter;
	/**
	 * Stays null until refrish finds a loading web view, and getCount reports 0 while it is null.
	 */
	private ArrayList<BookMarkEntity> mBookMarkList;
    private TableOfContents mToc;
  
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(container.getContext());
		listView.setDivider(null);
		mEpubBookMarkAdapter = new EpubBookmarkAdapter(container.getContext());
		listView.setOnItemClickListener(listener);
		listView.setAdapter(mEpubBookMarkAdapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(0);
	    return listView;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // onActivityCreated runs after onCreateView, so the adapter that refrish notifies already
	    // exists.
	    refrish();
    }

	@Override
    public void onResume() {
	    super.onResume();
	    // Reloads on each resume so the rows match the web view's current bookmarks.
	    refrish();
    }

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			ViewHolder mHolder = (ViewHolder) v.getTag();
			EpubActivity act = (EpubActivity)getActivity();
			act.jump(null, mHolder.pageNum+"", 1);
		}
	};

	private class EpubBookmarkAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public EpubBookmarkAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mBookMarkList != null && mBookMarkList.size() > 0 ? mBookMarkList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mBookMarkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.shuqian_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(com.syteria.readerx.R.id.title);
				viewHolder.page = (TextView)convertView.findViewById(R.id.page_num);
				viewHolder.content = (TextView)convertView.findViewById(com.syteria.readerx.R.id.content);
				viewHolder.date = (TextView)convertView.findViewById(R.id.date);
				viewHolder.time = (TextView)convertView.findViewById(R.id.time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The page is computed on each bind and cached for the click listener.
			viewHolder.pageNum = getPageNum(mBookMarkList.get(position));
			// INVISIBLE hides the title but keeps its space, so rows keep one layout height.
			if (mBookMarkList.get(position).getChapterIndex() == 0) {
				viewHolder.title.setVisibility(View.VISIBLE);
				EpubActivity act = (EpubActivity)getActivity();
				viewHolder.title.setText(act.getChapterTitle(viewHolder.pageNum));
			} else {
				viewHolder.title.setVisibility(View.INVISIBLE);
			}
			viewHolder.page.setText(viewHolder.pageNum + "");
			if (StringUtil.isEmpty(mBookMarkList.get(position).getContent())) {
				viewHolder.content.setText("图片");
			} else {
				viewHolder.content.setText(mBookMarkList.get(position).getContent());
			}
			// A missing or non-numeric createtime makes parseLong throw, and the catch leaves the
			// date blank instead.
			try {
				viewHolder.date.setText(Formater.getTimeFormat1(Long
						.parseLong(mBookMarkList.get(position).getCreatetime())));
			} catch (Exception e) {
				viewHolder.date.setText("");
			}
			return convertView;
		}
	}
	
	private static class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView time;
		public TextView page;
		public TextView content;
		public int pageNum;
	}

	@Override
	public void refrish() {
		EpubActivity act = (EpubActivity)getActivity();
		Book book = act.getBook();
		LoadingWebView loadingWebView = act.getLoadingWebView();
		if (loadingWebView != null) {
			// When the web view is absent, the previous list is kept.
			mBookMarkList = loadingWebView.getAllBookMarks();
		}
		mToc = book.getTableOfContents();
		mEpubBookMarkAdapter.notifyDataSetChanged();
	}

	/**
	 * The first pass takes the first entry with a matching URI and a content tag; the second takes
	 * the first matching entry of grade 1. Labels longer than 15 characters are cut to 15 plus
	 * "...". An empty uri, an empty table or no match gives "".
	 */
	public String getNavLabel(String uri) {
		if (StringUtil.isEmpty(uri)) {
			return "";
		}
		if (mToc != null && mToc.size() > 0) {
			NavPoint np;
			String title = "";
			for (int i = 0; i < mToc.size(); i++) {
				np = mToc.get(i);
				if (np.getContentWithoutTag().equals(Uri.parse(uri))
						&& np.getContentTag() != null) {
					title = np.getNavLabel();
					if(np.getNavLabel().length()>15){
						title=np.getNavLabel().substring(0, 15)+"...";
					}
					return title;
				} 
			}
			// Reached only when the first pass found no match, so title is still empty here.
			if (TextUtils.isEmpty(title)) {
				for (int i = 0; i < mToc.size(); i++) {
					np = mToc.get(i);
					if (np.getContentWithoutTag().equals(Uri.parse(uri))
							&& np.getGrade() == 1) {
						title = np.getNavLabel();
						if(np.getNavLabel().length()>15){
							title=np.getNavLabel().substring(0, 15)+"...";
						}
						return title;
					}
				}
			}
		}
		return "";
	}
	
	 /**
	  * The page is the offset divided by the web view width, rounded up on any remainder, plus the
	  * page counts of all earlier resources. Example: left 1500 and width 1000 give page 2.
	  * getLeft is parsed directly, so it must hold a number. A blank resource URI skips the
	  * earlier-resource sum, leaving the page within its own resource.
	  */
	 public int getPageNum(BookMarkEntity bookMark) {
		 	int totalpage=0;
		 	int cnt;
	 		float left;
	 		boolean land = judgeTheORIENTATION();
	 		int width = MainActivity.getWebViewWidth();
	 		Log.i("ShuqFragment", "[getPageNum] width=" + width);
	 		
	 		left = Float.parseFloat(bookMark.getLeft());
	 		int pageNum = (int) (left / width);
	 		int remainder = (int) (left % width);
	         Log.i("ShuqFragment", "[getPageNum] remain: " + remainder);
	         if (remainder > 0)
	             pageNum = pageNum + 1;
	 		Log.i("ShuqFragment", "[getPageNum] totalPage: " + pageNum);
	 		
	 		int jumpIndex=0;
	 		//获取目录的章节的某一页信息
	 		ContentsState mContentsState = MainActivity.getBookContentsState();
	 		if(!StringUtil.isEmpty(bookMark.getResourceUri())){
	 			int resourceIndex = mContentsState.find(Uri.parse(bookMark.getResourceUri()));
	 			for (int i = 0; i < resourceIndex; i++) {
			       cnt = mContentsState.getPageCount(land, mContentsState.getResourceUri(i), MainActivity.mCurFontSize,MainActivity.mCurLineHeight);
			       Log.i("ShuqFragment", "[getPageNum] cnt[" + i + "]=" + cnt);
			       jumpIndex += cnt;
	 		}
		       Log.i("ShuqFragment", "[getPageNum] book page num " +jumpIndex+ pageNum);	 		   
	 		}
	 		 totalpage=jumpIndex+pageNum;
	     	
	     	return totalpage;
	     }
	    
	     /**
	      * Any orientation other than portrait counts as landscape, which selects the landscape
	      * page counts in getPageNum.
	      */
	     public boolean judgeTheORIENTATION(){
	 		boolean land;
	 		int ori = getResources().getConfiguration().orientation;		
	 		if(ori == Configuration.ORIENTATION_LANDSCAPE){
	 			land =true;  //横屏
	 		}else if (ori == Configuration.ORIENTATION_PORTRAIT){
	 			land = false; //竖屏
	 		}else{
	 			land =true; //默认横屏
	 		}
	 		return land;
	 	}
	     
	     
}
