/*
 * Shows the open book's table of contents as a two-level expandable list and lets the reader jump
 * to an entry. updateCatalog turns the host EpubActivity's nav points into GroupItem and ChildItem
 * rows, each holding its nav-point index and a page number. ExampleAdapter renders those rows and
 * stores the index in a Holder tag, which the click listeners read back to call jump.
 * mHighLightPos is the nav-point index of the entry to colour. getHighLightPos sets it from the
 * bookmark page, getHighLightPosition sets it from a URL, and both row views read it. The host
 * must be an EpubActivity, and onCreateView must run before refrish, which uses list and adapter.
 */
package org.oblefen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.afzkl.colorpicker.views.AnimatedExpandableListView;
import org.oblefen.epub.Book;
import org.oblefen.epub.NavPoint;
import org.oblefen.epub.TableOfContents;

/**
 * 章节列表
 */
public class CatalogFragment extends Fragment implements MenuFragment {

    /**
     * A top-level row; current is its index in the nav-point list and is what jump and the
     * highlight compare against.
     */
    public static class GroupItem {
		public String title;
		public int current;
		public int pageNo;
		public List<ChildItem> items = new ArrayList<ChildItem>();
	}

	public static class ChildItem {
		public String title;
		public int current;
		public int pageNo;
	}
	
	/**
	 * View cache shared by group and child rows, which inflate the same layout and differ only in
	 * which title is visible. number keeps the row's nav-point index, and childSize keeps the
	 * group's child count, for the click listeners.
	 */
	private static class Holder {
		public TextView Num;
		public int childSize;
		public TextView firshTitle;
		public TextView secondTitle;
		public int number;
		public ImageView groupTab;
	}
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater inflater; 
		private List<GroupItem> items;

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		
		/**
		 * Keeps a reference rather than a copy, so the clear-and-refill done in updateCatalog
		 * reaches the adapter once notifyDataSetChanged is called.
		 */
		public void setData(List<GroupItem> items) {
			this.items = items;
		}		
		
		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			return  items.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildItem item =  getChild(groupPosition, childPosition);
			
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_calaog, parent, false);				
				holder.secondTitle = (TextView) convertView.findViewById(R.id.title_second);
				holder.firshTitle =  (TextView) convertView.findViewById(R.id.title_first);
				holder.Num = (TextView) convertView.findViewById(R.id.size);
				holder.groupTab = (ImageView)convertView.findViewById(R.id.group_tab);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Child rows hide the arrow and first-level title and show the second title. Its
			// colour switches to the step colour only when this child's nav index equals
			// mHighLightPos.
			holder.number = item.current;
			holder. groupTab.setVisibility(View.GONE);
			holder.firshTitle.setVisibility(View.GONE);
			
			holder.secondTitle.setVisibility(View.VISIBLE);
			holder.secondTitle.setText(item.title);
			holder.Num.setText(item.pageNo+"");
			if(item.current == mHighLightPos) {
				holder.secondTitle.setTextColor(getResources().getColor(R.color.step));
			} else {
				holder.secondTitle.setTextColor(getResources().getColor(R.color.half_transparent));
			}
			
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return items.get(groupPosition).items.size();
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupItem item = getGroup(groupPosition);
			System.out.println(mHighLightPos + "=========开始执行Grop==================" +" current=" + item.current+"====" +item.title);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_calaog, parent, false);
				
				holder.secondTitle = (TextView) convertView.findViewById(R.id.title_second);
				holder.firshTitle =  (TextView) convertView.findViewById(R.id.title_first);
				holder.Num = (TextView) convertView.findViewById(R.id.size);	
				holder.groupTab = (ImageView)convertView.findViewById(R.id.group_tab);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.number = item.current;
			holder.firshTitle.setText(item.title);
			holder.secondTitle.setVisibility(View.GONE);
			holder.firshTitle.setVisibility(View.VISIBLE);
			holder.Num.setVisibility(View.VISIBLE);	
			int size = item.items.size();
			// Groups without children get no arrow, and the group click listener treats them as
			// direct links.
			if(size == 0) {
				holder.groupTab.setVisibility(View.GONE);
			} else {
				holder.groupTab.setVisibility(View.VISIBLE);
				//处理展开
				if(expandGroupIndex != -1) {
					if(expandGroupIndex == groupPosition) {
						holder.groupTab.setImageDrawable(getResources().getDrawable(R.drawable.group_on));
						expandGroupIndex = -1;
					} else {
						holder.groupTab.setImageDrawable(getResources().getDrawable(isExpanded ? R.drawable.group_on : R.drawable.group_off));
					}
				} else {
					holder.groupTab.setImageDrawable(getResources().getDrawable(isExpanded ? R.drawable.group_on : R.drawable.group_off));
				}
			}
			holder.childSize = size;
			holder.Num.setText(item.pageNo+"");			
			
			if(item.current == mHighLightPos) {
				holder.firshTitle.setTextColor(getResources().getColor(R.color.step));
				holder.Num.setTextColor(getResources().getColor(R.color.step));
			} else {
				holder.firshTitle.setTextColor(getResources().getColor(R.color.half_transparent));
				holder.Num.setTextColor(getResources().getColor(R.color.half_transparent));
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}
	
	AnimatedExpandableListView list;
	List<GroupItem> items;
	ExampleAdapter adapter;
    /**
     * Nav-point index of the highlighted entry, or -1 when none is highlighted.
     */
    private int mHighLightPos = -1;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new AnimatedExpandableListView(container.getContext());
		items = new ArrayList<GroupItem>();

		
		adapter = new ExampleAdapter(getActivity());
		adapter.setData(items);
		list.setAdapter(adapter);
		list.setDivider(null);	
		list.setGroupIndicator(null);
		list.setOnChildClickListener(onChildClickListener);
		list.setOnGroupClickListener(grouplistener);
		
		return list;
	}
	
	/**
	 * Group position just expanded by refrish, or -1 once getGroupView has consumed it.
	 */
	int expandGroupIndex = -1;
	ExpandableListView.OnGroupClickListener grouplistener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			boolean  isNotChapter = false;
			// The tag is the Holder set in getGroupView, so childSize and number describe the
			// clicked row.
			Holder holder = (Holder) v.getTag();
			int size = holder.childSize;
			// A childless group jumps straight to its nav point at offset 0 and returns true. That
			// consumes the click, so the list does not try to expand it.
			if(size == 0) {
				//没有章节点击处理
				EpubActivity epubActivity = (EpubActivity) getActivity(); 
				Book book = epubActivity.getBook();
				TableOfContents mToc = book.getTableOfContents();
				NavPoint navPoint = mToc.get(holder.number);
				epubActivity.jump(navPoint.getContentWithoutTag(), navPoint.getContentTag(), 0);
				isNotChapter = true;
			} else {
				// Groups with children return false, so the list toggles them itself. The icon is
				// set to the opposite of the current state because this listener runs before that
				// toggle.
				if (parent.isGroupExpanded(groupPosition)) {	

					holder.groupTab.setImageDrawable(getResources().getDrawable(R.drawable.group_off));			
				} else {
					holder.groupTab.setImageDrawable(getResources().getDrawable(R.drawable.group_on));					
				}
			}
			return isNotChapter;
		}
	};
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			// Uses the nav index stored in the child row's Holder, then returns true to mark the
			// click handled.
			Holder holder = (Holder) v.getTag();
            EpubActivity epubActivity = (EpubActivity) getActivity(); 
            Book book = epubActivity.getBook();
            TableOfContents mToc = book.getTableOfContents();
            NavPoint navPoint = mToc.get(holder.number);
            epubActivity.jump(navPoint.getContentWithoutTag(), navPoint.getContentTag(), 0);
 
			return true;
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because the catalog is read from the host activity's Book.
		updateCatalog();		
	}
	
	
	public void updateCatalog(){
		// Clearing in place keeps the list instance that onCreateView handed to the adapter.
		if(items != null){
			items.clear();
		}else{
			items = new ArrayList<GroupItem>();		
		}
		EpubActivity epubActivity = (EpubActivity)getActivity();
		Book book = epubActivity.getBook();
		TableOfContents toc = book.getTableOfContents();
		if(toc==null||toc.getNavPoint()==null) return;
		for (int i = 0; i < toc.getNavPoint().size(); i++) {
			GroupItem item = null;
			// Only grade 0 and 1 entries open a group. Any other entry reached here leaves item
			// null and is not added.
			if((toc.getNavPoint().get(i).getGrade()==0)||(toc.getNavPoint().get(i).getGrade()==1)){ 
				item = new GroupItem();
				item.title = toc.getNavPoint().get(i).getNavLabel();		
				item.current = i;
				// Group page numbers add 1 to getPageNum. Child page numbers in the inner loop do
				// the same.
				item.pageNo = epubActivity.getPageNum(toc.getNavPoint().get(i).getContentWithoutTag().toString(), toc.getNavPoint().get(i).getPos()) + 1;
			}
			
            // Only a grade-1 entry ends the run, so entries of any other grade, including 0,
            // become children. For example, with grades [1, 2, 2, 1], i=0 makes a group and takes
            // 1 and 2 as children. It stops at 3, so the outer loop starts the next group there.
            if(i < toc.getNavPoint().size() - 1) {
            	// collect following entries as children until the next grade-1 entry; step back so the loop revisits it
            	while(true) {
            		if(toc.getNavPoint().get(++i).getGrade() != 1) {
            			ChildItem childItem = new ChildItem();
            			childItem.title = toc.getNavPoint().get(i).getNavLabel();
            			childItem.current = i;
            			childItem.pageNo = epubActivity.getPageNum(toc.getNavPoint().get(i).getContentWithoutTag().toString(), toc.getNavPoint().get(i).getPos()) + 1;
            			item.items.add(childItem);
            			if(i < toc.getNavPoint().size() - 1)
            				continue;
            		}
            		// When the run reaches the last entry, stepping back makes the outer loop
            		// revisit it. Being a child grade, it opens no group and is not added twice.
            		i--;
            		break;
            	}
            }
			if(item != null){
				items.add(item);
			}
		}
		
		getHighLightPos();
	}
	
    /**
     * Finds the group whose page range holds the bookmark page, then narrows to a child. For
     * example, with groups at pages 1, 10 and 20 and bookmark 12, the group at 10 is chosen. If
     * its children start at 11 and 15, the child at 11 is highlighted. The ranges only match when
     * page numbers ascend.
     */
    public void getHighLightPos() {
    	EpubActivity epubActivity = (EpubActivity)getActivity();
    	int pageMarkNo = epubActivity.getBookPageMark();
    	mHighLightPos = -1;
    	if(items != null && items.size() > 0) {
    		
        	//如果小于所有第一层的目录
        	if(pageMarkNo < items.get(0).pageNo){
        		mHighLightPos = -1;
        		return;
        	}

    		//小于最后一个
        	if(pageMarkNo < items.get(items.size() - 1).pageNo){
            	for(int i = 0; i < items.size() -1; i++) {	    		
            		if(pageMarkNo >= items.get(i).pageNo && pageMarkNo < items.get(i + 1).pageNo){
            			mHighLightPos = items.get(i).current;
                    	if(items.get(i).items != null && items.get(i).items.size() > 0){
                    		int childSize = items.get(i).items.size();
                    		// At or past the last child's page, the last child wins. Otherwise a
                    		// child is picked only if the page lies within its range, and a page
                    		// before the first child leaves the group itself highlighted.
                    		if(pageMarkNo >= items.get(i).items.get(childSize - 1).pageNo) {
                    			mHighLightPos = items.get(i).items.get(childSize - 1).current;
                    			return;
                    		}
                    		for(int j = 0; j < childSize - 1; j++){
                    			if(pageMarkNo >= items.get(i).items.get(j).pageNo && pageMarkNo < items.get(i).items.get(j + 1).pageNo) {
                    				mHighLightPos = items.get(i).items.get(j).current;
                    				return;
                    			}
                    		}
                    	}  
            			break;
            		}
            		
            	}
        	} else {
        		// At or past the last group's page, the last group is highlighted, or one of its
        		// children chosen by the same rules.
        		mHighLightPos = items.get(items.size() - 1).current;
        		if(items.get(items.size() - 1).items != null && items.get(items.size() - 1).items.size() > 0){
            		int childSize = items.get(items.size() - 1).items.size();
            		if(pageMarkNo >= items.get(items.size() - 1).items.get(childSize - 1).pageNo) {
            			mHighLightPos = items.get(items.size() - 1).items.get(childSize -1).current;
            			return;
            		}
            		for(int j = 0; j < childSize - 1; j++){
            			if(pageMarkNo >= items.get(items.size() - 1).items.get(j).pageNo && pageMarkNo < items.get(items.size() - 1).items.get(j + 1).pageNo) {
            				mHighLightPos = items.get(items.size() - 1).items.get(j).current;
            				return;
            			}
            		}
            	}            
        	}    		
    	}
    }
    
	/**
	 * Sets mHighLightPos to the nav-point index whose content matches url. The first pass compares
	 * the url from its "OEBPS" segment on with getContent, and the second compares the whole url
	 * with getContentWithoutTag. It returns early for an empty url, an empty table or a url
	 * without "OEBPS", and leaves the value unchanged when nothing matches.
	 */
	public void getHighLightPosition(String url, TableOfContents mToc) {
		if(StringUtil.isEmpty(url))
			return;
		int index = url.indexOf("OEBPS");
		if(mToc == null || mToc.size() <= 0 )
			return;
		if(index <= -1)
			return;
		String urlSplit = url.substring(index);
		int i = 0;
		for(; i < mToc.size(); i++){
			NavPoint np = mToc.get(i);
			String SplitHref = urlSplit;
			if(SplitHref.equals(np.getContent())){
				mHighLightPos = i;
				break;  
			}
		}

		// i equals the size only when the first pass found no match.
		if (i == mToc.size()){
			for(i = 0; i < mToc.size(); i++){
				NavPoint np = mToc.get(i);
				
				if(url.equals(np.getContentWithoutTag().toString())){
					mHighLightPos = i;
					break;  
				}
			}
		}
	}


	/**
	 * Rebuilds the rows, recomputes the highlight and expands the group owning the highlighted
	 * child. It then redraws so row colours and arrows reflect the new state.
	 */
	public void refrish() {
		updateCatalog();
		getHighLightPos();
		
		//执行展开组
		for(int i = 0; i < items.size(); i++){
			List<ChildItem> childList = items.get(i).items;
			Iterator<ChildItem> iterator = childList.iterator();
			while(iterator.hasNext()) {
				ChildItem childItem = iterator.next();
				if(childItem.current == mHighLightPos) {
					// Recording the group here makes getGroupView draw its open arrow on the next
					// render.
					list.expandGroup(i);
					expandGroupIndex = i;
				}
			}
		}
		 
		adapter.notifyDataSetChanged();
	
	}

}
