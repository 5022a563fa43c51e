/*
 * Page-list dialog like MenuDropDialog, but the target page comes from the ViewHolder that
 * PageListViewAdapter attached to the clicked row, so the jump matches the page number shown. On a
 * pad it is a fixed-size drop-down under the ReaderPageTopMenu. Otherwise it covers the full
 * screen on white. The context must be a ReaderActivity.
 */
package com.galvovex.dps.view.menu.outline;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.ReaderPageTopMenu;

public class MenuDropDialogNew extends AlertDialog {
	private static final String TAG = "MenuDropDialog";
	private ReaderPageTopMenu mPageTopMenu;
	private Context mContext;
	private Cover mCover;
	private int mScreenWidth;
	private int mScreenHeight;

	private static final int MARGIN_Right = 460;

	protected MenuDropDialogNew(Context context) {
		super(context);
	}

	public MenuDropDialogNew(ReaderPageTopMenu ptm, Context context, Cover cover,
			int theme) {

		super(context, theme);

		mPageTopMenu = ptm;
		mContext = context;
		mCover = cover;
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(context);
		mScreenWidth = wAh[0];
		mScreenHeight = wAh[1];
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
			// The tag was set in PageListViewAdapter.getView, and its pageNum is 1-based, so a row
			// showing page 12 scrolls to index 11.
			PageListViewAdapter.ViewHolder holder = (PageListViewAdapter.ViewHolder) view.getTag();
			int pageNum = holder.pageNum -1;
			// A holder that getView never filled keeps pageNum 0, which gives -1 here, so the tap
			// only closes the dialog.
			if(pageNum >= 0){
				((ReaderActivity)mContext).scrollPage(pageNum);
			}
			cancel();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ListView listview = new ListView(mContext);
		PageListViewAdapter pageListAdapter = new PageListViewAdapter(mContext,
				mCover);
		listview.setDividerHeight(2);
		listview.setAdapter(pageListAdapter);
		listview.setOnItemClickListener(listener);
		listview.setCacheColorHint(0);
		listview.setSelector(new ColorDrawable(0));
		listview.setScrollbarFadingEnabled(true);
		
		// The top padding leaves a gap above the first row, because no title view is added to this
		// list.
		listview.setPadding(0, AndroidUtils.transform(20), 0, 0);
		setContentView(listview);
		initliaze();
	}

	public void initliaze() {
		int tDropDialogWidth = AndroidUtils.transform(300);
		int tDropDialogHeight = AndroidUtils.transform(500);
		Window win = getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Here x is the transformed constant alone and does not depend on the screen width, unlike
		// in MenuDropDialog.
		params.x = AndroidUtils.transform(MARGIN_Right);
		params.y = mPageTopMenu.getHeight() + tDropDialogHeight / 2
				- mScreenHeight / 2;	
		
		params.width = tDropDialogWidth;
		params.height = tDropDialogHeight;
		// On phones the drop-down position and size computed above are replaced with origin 0,0
		// and the full screen size.
		if(!DPSApplication.isPad){
			params.x = 0;
			params.y = 0;
			int[] position =AndroidUtils.getScreenWidthAndHeight(mContext);
			params.width = position[0];
			params.height = position[1];
			win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		}
		win.setAttributes(params);

		// The background is chosen after the attributes are set: plain white on phones and the
		// drop-down drawable on pads.
		if (!DPSApplication.isPad) {
			win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		} else {
			win.setBackgroundDrawableResource(R.drawable.dropmenu_bg_new_1);
		}
	}
}
