/*
 * Shows a search box in a PopupWindow under the reader's top menu, runs the query through the
 * JournalService in the background and lists the matches in the popup. A button tap starts a
 * SearchTask, which fills the shared searchResultData map (page number to matches) and the flat
 * resultList and then binds resultList to the list view. Tapping a result scrolls the
 * ReaderActivity to that page. Once the scroll finishes, it draws a DrawView for each box of every
 * match on that page. The context must be a ReaderActivity, because each of these steps casts it.
 */
package com.galvovex.dps.view.menu.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import com.galvovex.dps.view.menu.PageTopMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MenuSearchDialog {
	private EditText mSearchView;
	private Button search;
	private int searchX;
	private int searchY;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private ListView listview;
	private PageTopMenu mPageTopMenu;

	private SearchListViewAdapter pageListAdapter;

	private JournalService journalService;
	/**
	 * Matches keyed by page number, as returned by searchPageData; lookups use the zero-based page
	 * plus one.
	 */
	private HashMap<Integer, ArrayList<Search>> searchResultData;

	/**
	 * Flat list shown by the adapter: matches in ascending page order, then one summary entry.
	 * Each search clears and refills the same instance.
	 */
	private ArrayList<Search> resultList = new ArrayList<Search>();

	private boolean isPortrait = true;
	private int sdkVersion;

	public MenuSearchDialog(PageTopMenu pageTopMenu, int x, int y,Context context,Cover cover) {
		searchX = x;
		searchY = y;
		mContext = context;
		mPageTopMenu = pageTopMenu;
		initliaze();
	}

	protected void initliaze() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mGrouplayout;
		mGrouplayout = mInflater.inflate(R.layout.search_dialog, null);
		sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
		journalService = DPSApplication.engine.getJournalService();

		mSearchView = (EditText) mGrouplayout.findViewById(R.id.edit_search);
		search = (Button) mGrouplayout.findViewById(R.id.search);
		listview = (ListView) mGrouplayout.findViewById(com.syteria.readerx.R.id.list);
		listview.setVisibility(View.INVISIBLE);

		// If neither orientation check holds, isPortrait keeps its default of true.
		if (AndroidUtils.isOrientationLandscape(mContext)) {
			isPortrait = false;
		} else if (AndroidUtils.isOrientationPortrait(mContext)) {
			isPortrait = true;
		}

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until onPostExecute re-enables it, so a second tap cannot start
				// an overlapping search.
				search.setClickable(false);
				String queryText = mSearchView.getText().toString();

				// The task parameters travel as strings, and doInBackground parses them back with
				// Boolean.valueOf and Integer.valueOf.
				String[] params = new String[] { String.valueOf(isPortrait),
						String.valueOf(sdkVersion), queryText };

				SearchTask searchTask = new SearchTask();
				searchTask.execute(params);
			}
		});

		mPopupWindow = new PopupWindow(mGrouplayout,
				AndroidUtils.transform(350), ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.contents_midd_bg));
	}

	public void showPopupWindow() {

		mSearchView.hasWindowFocus();
		// Division binds first, so the x offset is searchX minus half of transform(310). If
		// transform(310) returned 310, a searchX of 400 would give 400 - 155 = 245.
		mPopupWindow.showAsDropDown(mPageTopMenu,
				searchX
						- AndroidUtils
								.transform(310) / 2,
				0);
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
        	// middle two characters are 12 parses to 12, so pageNum is 11 and the map lookup uses
        	// key 12.
        	if(resultList!=null&&resultList.get(position)!=null){
        		if(resultList.get(position).getPageNume()!=null){
        			// page number is wrapped in one character on each side; strip them and make it zero-based
		        	int pageNum = Integer.valueOf(resultList.get(position).getPageNume()
							.substring(1,
									resultList.get(position).getPageNume().length() - 1))-1;
		        	((ReaderActivity)mContext).scrollPageCallBack(pageNum, new ScrollPageCallBack() {
						
						@Override
						public void finish() {
							// Runs after the scroll. Each DrawView is appended on top of the
							// current reader layout, one per Box of every match on the target
							// page.
							ArrayList<Search> pageList = new ArrayList<Search>();
							if(searchResultData.containsKey(pageNum+1)){
								pageList.addAll(searchResultData.get(pageNum+1));
							}
							for(int j=0;j<pageList.size();j++){
								ArrayList<Box> list = pageList.get(j).getBoxList();
								for(int i=0;i<list.size();i++){
									DrawView drawView = new DrawView((ReaderActivity)mContext, list.get(i));
									((ReaderActivity)mContext).getReaderPageView().getCurrentReaderLayout().addView(drawView);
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
			// Runs on the UI thread before doInBackground and empties the old map before the new
			// search replaces it.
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
			// Keys are copied and sorted so results come out in ascending page order, whatever
			// order the HashMap iterates in.
			for (int pageNum : searchResultData.keySet()) {
				lists.add(pageNum);
			}
			
			Collections.sort(lists);
			
			for(int key:lists){
				resultList.addAll(searchResultData.get(key));
			}
			// The count is taken before this summary entry is added, so three matches give a list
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
			// adapter from resultList.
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
		}
	}

}
