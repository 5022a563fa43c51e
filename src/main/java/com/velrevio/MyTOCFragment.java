/*
 * Shows the open book's table of contents as an expandable tree and moves the reader to a chapter
 * when a node is tapped. onCreateView builds the adapter from the subtrees of the global
 * FBReaderApp model, so the model must already be loaded. The fragment must sit inside an FBReader
 * activity. TOCAdapter.convertView draws each row: it indents the row by level, picks an expand
 * icon and colours the current chapter red. refresh redraws the rows through that adapter.
 */
package com.velrevio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.tree.BaseAdapterEx3;
import com.velrevio.tree.NLevelTreeView;

import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.ui.android.R;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class MyTOCFragment extends Fragment implements NLevelTreeView.OnTreeNodeClickListener, Refresh{
    TOCAdapter myAdapter;
	private final static String TAG = "TOCFragment";
    private ZLTree<?> mySelectedItem;
    
	private static final int READ_BOOK_ITEM_ID = 1;
	private static final int PROCESS_TREE_ITEM_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
	}
	
    /**
     * Only entries with a reference can be opened. The text view moves to the referenced paragraph
     * at element 0, character 0, and the book text view is shown. Message code 10 then goes to the
     * activity's handler, and the view widget is reinitialised.
     */
    void openBookText(TOCTree tree) {
        final TOCTree.Reference reference = tree.getReference();
    	if (reference != null) {	
    		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
    		fbreader.Model.getTextModel().getParagraphsNumber();
        	// The cast requires the hosting activity to be FBReader.
        	final FBReader activity = (FBReader) getActivity();

              fbreader.BookTextView.gotoPosition(reference.ParagraphIndex,0,0);
              fbreader.showBookTextView();
            activity.getHandler().obtainMessage(10).sendToTarget();
        	
        	( (ZLAndroidWidget)fbreader.getViewWidget()).initView();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.mytoc, container, false);
	    NLevelTreeView list = (NLevelTreeView) content.findViewById(android.R.id.list);
		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
	    // The adapter receives the root's direct subtrees rather than the root node itself.
	    myAdapter = new TOCAdapter(getActivity(), R.layout.toc_tree_item, fbreader.Model.TOCTree.subtrees());
	    list.setAdapter(myAdapter);
		
		list.setOnTreeNodeClickListener(this);
		list.setOnTreeNodeExpandListener(new NLevelTreeView.OnTreeNodeExpandListener() {

			@Override
			public void onTreeNodeAfterExpand(NLevelTreeView treeView, List<TOCTree> expandedNodeList, TOCTree expandNode) {
			}

			@Override
			public void onTreeNodeBeforeExpand(NLevelTreeView treeView, List<TOCTree> expandedNodeList, TOCTree expandNode) {
			}
		});
		return content;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void refresh() {
		  myAdapter.refresh();
	}
	   @Override
	    public void onTreeNodeClick(NLevelTreeView treeView, TOCTree node) {
	    	openBookText(node);
	    }

	    /**
	     * A branch gets an open or closed group icon, depending on whether it is expanded; a leaf
	     * gets the empty icon. Left padding is 25 px per level below the first: Level 1 gets 0 and
	     * Level 3 gets 50. Top and bottom padding stay as they were.
	     */
	    protected final void setIcon(ImageView imageView, TOCTree tree) {
	        if (tree.hasChildren()) {
	            if (tree.getIsExpanded()) {
	            	imageView.setImageResource(R.drawable.ic_list_group_open);
	            } else {
	            	imageView.setImageResource(R.drawable.ic_list_group_closed);
	            }
	        } else { 
	        	imageView.setImageResource(R.drawable.ic_list_group_empty);
	        }
		    imageView.setPadding(25*(tree.Level-1), imageView.getPaddingTop(), 0, imageView.getPaddingBottom());
	    }
	    
	    private final class TOCAdapter extends NLevelTreeView.TOCTreeAdapter {
	    	public TOCAdapter(Context context, int resourceID, List<TOCTree> items) {
	    		super(context, resourceID, items);
	    	}
	        void openBookText(TOCTree tree) {
	            final TOCTree.Reference reference = tree.getReference();
	        	if (reference != null) {	
	        		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
	        		fbreader.Model.getTextModel().getParagraphsNumber();
	                final FBReader activity = (FBReader) getActivity();
	                activity.getHandler().obtainMessage(10).sendToTarget();	
	                fbreader.BookTextView.gotoPosition(reference.ParagraphIndex,0,0);
                    fbreader.showBookTextView();

	            }
	        }
	        @Override
	        public void convertView(BaseAdapterEx3.ViewHolder holder, TOCTree data){
	        	View view = holder.convertView;
	        	try{
	             setIcon((ImageView)view.findViewById(R.id.toc_tree_item_icon),data);
	            
	        	TextView tv = (TextView)view.findViewById(R.id.toc_tree_item_text);
	        	tv.setText(data.getText());
	    		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
	    		// Without a model, only the icon and title are filled in; the colour and percent
	    		// text stay as they were.
	    		if(fbreader.Model!=null){
					// A row counts as current when its paragraph index matches that of the current
					// TOC element; rows without a reference, or with no current element, stay
					// black.
					TOCTree treeToSelect = fbreader.getCurrentTOCElement();
		            if (treeToSelect != null) {
		            	
		            	if(treeToSelect.getReference() != null && data.getReference() != null
		            			&& treeToSelect.getReference().ParagraphIndex==data.getReference().ParagraphIndex){
		            		tv.setTextColor(Color.RED);//set colour
		            	}else{		 
		            		tv.setTextColor(Color.BLACK);//set colour
		            	}		 
		            } else {
		            	tv.setTextColor(Color.BLACK);//set colour
		            }
		            TextView tvNum = (TextView)view.findViewById(R.id.toc_tree_num_text);
		            tvNum.setText(data.getNumPercent());
	    		}
	        	}catch(Exception e){
		        	Log.e("links", e.getMessage());
	        	}

	        }

	    }
}
