/*
 * Turns a Cover's grouped page numbers into list rows. The constructor flattens the nested groups
 * into one list of page-number strings, one row per entry. For each row, getView looks up the
 * title in structInfos and the channel in pageNavNumMap by the parsed page number, and takes the
 * thumbnail from the group that contains the page. The parsed number is stored in the row's
 * ViewHolder, where MenuDropDialogNew reads it on click. The context must be a ReaderActivity
 * because of the cast.
 */
package com.galvovex.dps.view.menu.outline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PageListViewAdapter extends BaseAdapter {

	private Context mContext;

	private Cover mCover;

	private final LayoutInflater mInflater;

	private ArrayList<String> titleNames;

	private ArrayList<String> titleImages;

	private ReaderActivity readerActivity;

	private ArrayList<Integer> pageIndexs;
	
	private HashMap<Integer, String> structInfosMap;
	
	private HashMap<Integer, String> pageNavNumMap;

	private ArrayList<ArrayList>  pageNumList;
	
	private ArrayList<String> pageNums;

	public PageListViewAdapter(Context context, Cover cover) {

		mContext = context;
		mCover = cover;
		mInflater = LayoutInflater.from(mContext);

		titleNames = mCover.getTitleNames();
		titleImages = mCover.getTitleImages();
		pageIndexs = mCover.getTitlePageNum();
		structInfosMap = mCover.getStructInfos();
		pageNavNumMap = mCover.getPageNavNumMap();
		pageNumList = mCover.getPageNums();
		// Must come after pageNumList is assigned, since getPageNums reads it.
		pageNums = getPageNums();
		readerActivity = (ReaderActivity) mContext;
	}	

	
	
	//获取所有页数（pageNums）总合
	public ArrayList<String>    getPageNums() {
		// Order is kept, group by group and then entry by entry: [["1","2"],["3"]] gives
		// ["1","2","3"], and a page listed in two groups gives two rows.
		ArrayList<String> pageNums = new ArrayList<String>();
		for(ArrayList<String> list : pageNumList){
			for(String pageNumItem : list){
				pageNums.add(pageNumItem);
			}
		}
		return pageNums;
	}

	
	
	
	/*获取索引
	 是获取到左侧树的索引
	 */

	public int getTitleIndex(String pageNum) {
		ArrayList<String> pageNums = new ArrayList<String>();
		// Counts groups up to the first one holding the page string: "3" in [["1","2"],["3"]]
		// gives 1. A page found in no group falls back to 0, and the result picks the titleImages
		// path.
		int i = 0 ;
		for(ArrayList<String> list : pageNumList){
			if(list.contains(pageNum)){
				return i;
			}
			i++;
		}
		return 0;
	}
	public int getCount() {
		return pageNums.size();
	}

	public Object getItem(int position) {
		// Returns the position itself and not row data; callers read row data from the ViewHolder
		// tag instead.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder item = new ViewHolder();

		// A row view is inflated only when none is recycled. A recycled view brings back its
		// holder from the tag, and the code below overwrites that holder's contents for the new
		// position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.page_list_item_new, null);
			// 获取到Item中的各个组件
			item.imageView = (ImageView) convertView.findViewById(R.id.im);
		item.tvPageNum = (TextView) convertView.findViewById(R.id.tv_pagenum);
		item.tvChannel = (TextView) convertView.findViewById(R.id.tv_channel);
		item.tvTitle = (TextView) convertView.findViewById(com.syteria.readerx.R.id.tv_title);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}

		// Positions past the flattened list leave the view and its holder as they were.
		if (position < pageNums.size()) {
			String pageNum =  pageNums.get(position);
			//标题名称
			String articleTitle =  structInfosMap.get(Integer.parseInt(pageNum));
			//导航栏名称（左侧树）
			String articleChannel =  pageNavNumMap.get(Integer.parseInt(pageNum));
			int titleIndex = getTitleIndex(pageNum);

			// The thumbnail is decoded from its file path on every getView call, with both target
			// sizes taken from transform(70).
			item.imageView
					.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFile(
							titleImages.get(titleIndex), AndroidUtils.transform(70),
							AndroidUtils.transform(70)));
			item.tvPageNum.setText("第"+pageNum + "页");
			item.tvChannel.setText(articleChannel);
			item.tvTitle.setText(articleTitle);
			
			try{
				// This is the 1-based number that MenuDropDialogNew turns into a scroll index. A
				// string that fails to parse falls back to 1, which means the first page.
				item.pageNum = Integer.parseInt(pageNum);
			}
			catch(Exception e){
				item.pageNum = 1;
			}

		}

		return convertView;
	}

	/**
	 * Caches the row's child views, and pageNum stays 0 until getView fills it for a position.
	 */
	public class ViewHolder {
		ImageView imageView = null;
		TextView tvPageNum = null;
		TextView tvChannel = null;
		TextView tvTitle = null;
		int pageNum;
	}
}
