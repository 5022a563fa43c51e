/*
 * Search popup for the reader that queries the JournalService off the UI thread, lists the matches
 * and highlights them on the page with DrawView overlays. On phones (DPSApplication.isPad false)
 * the popup takes the screen size and is centered; on pads it is a fixed-width dropdown under the
 * top menu. Each search first removes the previous search's highlights from the current page. It
 * then runs a SearchTask that rebuilds searchResultData and resultList and draws highlights for
 * the page in currentPageNum. Tapping a result scrolls to its page, records it as currentPageNum
 * and draws its highlights once the scroll finishes. Highlights are inserted at the front of the
 * reader layout so the next search can remove them by index.
 */
package com.galvovex.dps.view.menu.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.adapter.ScrollPageCallBack;
import com.galvovex.dps.view.menu.ReaderPageTopMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MenuSearchDialogNew {
	private EditText mSearchView;
	private Button search;
	private int searchX;
	private int searchY;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private ListView listview;
	private ReaderPageTopMenu mPageTopMenu;

	private SearchListViewAdapter pageListAdapter;

	private JournalService journalService;
	private HashMap<Integer, ArrayList<Search>> searchResultData;

	private ArrayList<Search> resultList = new ArrayList<Search>();

	private boolean isPortrait = true;
	private int sdkVersion;

	private Cover mCover;
	/**
	 * Zero-based page whose highlights are drawn after a search and removed before the next one.
	 * It is set from the activity in the constructor and on each search tap, and from the result
	 * on each result tap.
	 */
	private int currentPageNum;
	public MenuSearchDialogNew(ReaderPageTopMenu pageTopMenu, int x, int y,Context context,Cover cover) {
		searchX = x;
		searchY = y;
		mContext = context;
		mPageTopMenu = pageTopMenu;
		initliaze();
		
		mCover = cover;
		currentPageNum = ((ReaderActivity)context).getCurrentPagerIndex();
	}

	protected void initliaze() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mGrouplayout;
		mGrouplayout = mInflater.inflate(R.layout.search_dpub_dialog, null);
		sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
		journalService = DPSApplication.engine.getJournalService();

		mSearchView = (EditText) mGrouplayout.findViewById(R.id.edit_search);
		search = (Button) mGrouplayout.findViewById(R.id.search);
		listview = (ListView) mGrouplayout.findViewById(com.syteria.readerx.R.id.list);
		listview.setVisibility(View.INVISIBLE);
		// Uses a one-pixel drawable divider. A cache color hint of 0 and a transparent selector
		// leave no colored background while scrolling or on tap.
		listview.setDividerHeight(1);
		listview.setDivider(mContext.getResources().getDrawable(R.drawable.listview_divider));
		listview.setCacheColorHint(0);
		listview.setSelector(new ColorDrawable(0));
		listview.setScrollbarFadingEnabled(true);
		if (AndroidUtils.isOrientationLandscape(mContext)) {
			isPortrait = false;
		} else if (AndroidUtils.isOrientationPortrait(mContext)) {
			isPortrait = true;
		}

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// remove highlights of the previous search from the current page
				if(searchResultData!=null){
					// Re-reads the page index because the reader may have moved since the last
					// search or result tap, so removal applies to the page now shown.
					currentPageNum = ((ReaderActivity)mContext).getCurrentPagerIndex();
					ArrayList<Search> pageList = new ArrayList<Search>();
					if(searchResultData.containsKey(currentPageNum+1)){
						pageList.addAll(searchResultData.get(currentPageNum+1));
					}
					for(int j=0;j<pageList.size();j++){
						ArrayList<Box> list = pageList.get(j).getBoxList();
						for(int i=0;i<list.size();i++){
							// Removal goes by child index. Highlights are inserted at indices 0,
							// 1, … for each result (addView(drawView, i)), so the first children
							// of the layout are treated as the previous highlights. Child 0 is
							// removed each time because the rest shift down. The null check
							// stops at the end of the children.
							if(((ReaderActivity)mContext).getReaderPageView().getCurrentReaderLayout().getChildAt(0)!=null){
								((ReaderActivity)mContext).getReaderPageView().getCurrentReaderLayout().removeViewAt(0);
							}
						}
					}
				}
				((ReaderActivity)mContext).getReaderPageView().getCurrentReaderLayout().clearFocus();
				
				// Re-enabled in onPostExecute, which blocks a second search while one is running.
				search.setClickable(false);
				String queryText = mSearchView.getText().toString();

				String[] params = new String[] { String.valueOf(isPortrait),
						String.valueOf(sdkVersion), queryText };

				SearchTask searchTask = new SearchTask();
				searchTask.execute(params);
			}
		});
		// Phones get the full screen width and height and a white background; pads keep width
		// transform(350), wrap-content height and the drawable background.
		int width = AndroidUtils.transform(350);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if(!DPSApplication.isPad){
			int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
			width = wAh[0];
			height = wAh[1];
		}
		mPopupWindow = new PopupWindow(mGrouplayout,
				width, height, false);
		if(!DPSApplication.isPad){
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}else{
			mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.search_dpub_dialog_bg));
		}
		
	}

	public void showPopupWindow() {

		mSearchView.hasWindowFocus();
		if(!DPSApplication.isPad){
			// Centered on screen; the top menu only supplies the window the popup attaches to.
			mPopupWindow.showAtLocation(mPageTopMenu, Gravity.CENTER,0, 0);
			
		}else{
			// The offset is searchX minus half of transform(310), because division binds first.
			mPopupWindow.showAsDropDown(mPageTopMenu,
					searchX
					- AndroidUtils
					.transform(310) / 2,
					0);
		}
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mPopupWindow.dismiss();
			}
		});
	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {  
        
        @Override  
        public void onItemClick(AdapterView<?> parent, View view,  
                final int position, long id) {  
        	
        	// Only entries with a non-null page number act. A four-character page string whose
        	// middle two characters are 12 parses to 12, so pageNum is 11 and the map key is 12.
        	if(resultList!=null&&resultList.get(position)!=null){
        		if(resultList.get(position).getPageNume()!=null){
        			// page number is wrapped in one character on each side; strip them and make it zero-based
		        	final int pageNum = Integer.valueOf(resultList.get(position).getPageNume()
							.substring(1,
									resultList.get(position).getPageNume().length() - 1))-1;
		        	// Recorded so the next search tap removes highlights from this page and the
		        	// next search result draws on it.
		        	currentPageNum = pageNum;
		        	((ReaderActivity)mContext).scrollPageCallBack(pageNum, new ScrollPageCallBack() {
						
						@Override
						public void finish() {
							// After the scroll, each Box of every match on that page gets a
							// DrawView inserted at index i of the reader layout, which keeps the
							// highlights among the first children.
							ArrayList<Search> pageList = new ArrayList<Search>();
							if(searchResultData.containsKey(pageNum+1)){
								pageList.addAll(searchResultData.get(pageNum+1));
							}
							for(int j=0;j<pageList.size();j++){
								ArrayList<Box> list = pageList.get(j).getBoxList();
								for(int i=0;i<list.size();i++){
									DrawView drawView = new DrawView((ReaderActivity)mContext, list.get(i));
									((ReaderActivity)mContext).getReaderPageView().getCurrentReaderLayout().addView(drawView,i);
								}
							}
						}
					});
		        	
                
		            mPopupWindow.dismiss();
        		}
        	}
        }  
    };
    

	
	class SearchTask extends AsyncTask<String, Integer, Boolean>{
		private ProgressDialog dialog;
		String deviceID;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the search and empties the old map so no stale page
			// entries remain.
			if(searchResultData!=null){
				searchResultData.clear();
			}
			
			dialog = new ProgressDialog((ReaderActivity)mContext);
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			searchResultData = journalService.searchPageData(Boolean.valueOf(params[0]),
					Integer.valueOf(params[1]), params[2]);

			if(resultList!=null){
				resultList.clear();
			}
			
			List<Integer> lists = new ArrayList<Integer>();
			// Keys are sorted so resultList holds the matches page by page in ascending order.
			for (int pageNum : searchResultData.keySet()) {
				lists.add(pageNum);
			}
			
			Collections.sort(lists);
			
			for(int key:lists){
				resultList.addAll(searchResultData.get(key));
			}
			// The count is taken before this summary entry is appended: three matches make a list
			// of four whose text reports three.
			Search result = new Search();
			result.setText("共找到"+resultList.size()+"个匹配的搜索结果");
			resultList.add(result);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The adapter and item listener are created once; later searches refill the same
			// adapter.
			if (pageListAdapter == null) {
				pageListAdapter = new SearchListViewAdapter(
						(ReaderActivity)mContext, resultList);
				listview.setAdapter(pageListAdapter);
				listview.setOnItemClickListener(listener);
			} else {
				pageListAdapter.reflashItemList(resultList);
			}
			listview.setVisibility(View.VISIBLE);
			mPopupWindow.update();
			search.setClickable(true);
			
			// highlight the matches on the page currently shown
			for(int i=0;i<resultList.size();i++){
				if(resultList!=null&&resultList.get(i)!=null){
					if(resultList.get(i).getPageNume()!=null){
						int pageNum = Integer.valueOf(resultList.get(i).getPageNume()
								.substring(1,
										resultList.get(i).getPageNume().length() - 1))-1;
						if(pageNum==currentPageNum){
							ArrayList<Search> pageList = new ArrayList<Search>();
							if(searchResultData.containsKey(pageNum+1)){
								pageList.addAll(searchResultData.get(pageNum+1));
							}
							for(int j=0;j<pageList.size();j++){
								ArrayList<Box> list = pageList.get(j).getBoxList();
								for(int m=0;m<list.size();m++){
									// Inserting at index m puts the overlays among the layout's
									// first children, where the next search's removal looks for
									// them.
									DrawView drawView = new DrawView((ReaderActivity)mContext, list.get(m));
									((ReaderActivity)mContext).getReaderPageView().getCurrentReaderLayout().addView(drawView,m);
								}
							}
							break;
						}
					}
				}
			}
		}
	}

}
