/*
 * Drop-down dialog that lists a Cover's pages through PageListViewAdapter, and a row tap makes the
 * ReaderActivity scroll before the dialog closes. The constructor captures the screen size, and
 * initliaze combines it with the top menu's height to place the window after onCreate sets the
 * content. The context must be a ReaderActivity, because the click handler casts it.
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
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PageTopMenu;

public class MenuDropDialog extends AlertDialog {
	private static final String TAG = "MenuDropDialog";
	private PageTopMenu mPageTopMenu;
	private Context mContext;
	private Cover mCover;
	private int mScreenWidth;
	private int mScreenHeight;

	private static final int MARGIN_Right = 350;

	protected MenuDropDialog(Context context) {
		super(context);
	}

	public MenuDropDialog(PageTopMenu ptm, Context context, Cover cover,
			int theme) {

		super(context, theme);

		mPageTopMenu = ptm;
		mContext = context;
		mCover = cover;
		// Index 0 holds the width and index 1 the height, read once here, so a later rotation does
		// not change them.
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(context);
		mScreenWidth = wAh[0];
		mScreenHeight = wAh[1];
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		// The row position indexes getTitlePageNum directly, and the stored number is treated as
		// 1-based: a stored 5 scrolls to page index 4.
		public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {

			((ReaderActivity)mContext).scrollPage(mCover.getTitlePageNum().get(i) - 1);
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
		listview.setBackgroundResource(R.drawable.slidbar);
		setContentView(listview);
		// Runs after setContentView, so the window placement is applied once the list is in place.
		initliaze();
	}

	public void initliaze() {
		int tDropDialogWidth = AndroidUtils.transform(300);
		int tDropDialogHeight = AndroidUtils.transform(500);
		Window win = getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = mScreenWidth - MARGIN_Right;
		// Gives menu height + half dialog height - half screen height: with values 80, 500 and
		// 800, y = 80 + 250 - 400 = -70. If y is measured from the screen centre, this puts the
		// dialog's top edge at the menu's bottom.
		params.y = mPageTopMenu.getHeight() + tDropDialogHeight / 2
				- mScreenHeight / 2;
		win.setAttributes(params);
		// Size is applied through setLayout after setAttributes, because the fresh params carry
		// only default width and height.
		win.setLayout(tDropDialogWidth, tDropDialogHeight);
		win.setBackgroundDrawableResource(R.drawable.window);
	}
}
