/*
 * Shows a search popup whose text field and button send the typed query to the hosting
 * ViewerActivity, keeping the last query in the static searchText. The constructor stores the
 * anchor menu and context and then calls initliaze, which builds the views and creates
 * mPopupWindow. showPopupWindow can only run after that, since it uses mPopupWindow.
 * DPSApplication.isPad picks between two layouts: on phones a full-screen popup with its own title
 * bar, on pads a small drop-down under the top menu.
 */
package com.galvovex.dps.view.menu.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PdfPageTopMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PdfMenuSearchDialog {

	private PopupWindow mPopupWindow;
	private Button search;
	private ListView listview;
	private SearchListViewAdapter pageListAdapter;
	private int sdkVersion;
	private JournalService journalService;
	private HashMap<Integer, ArrayList<Search>> searchResultData;
	private ArrayList<Search> resultList = new ArrayList<Search>();
	private PdfPageTopMenu mPageTopMenu;
	private EditText mSearchView;
	private int searchX;
	private int searchY;
	private Context mContext;
	// 根据屏幕方向记录是否为竖屏
	private boolean isPortrait = true;
	/**
	 * Static, so the last query submitted from any instance stays readable by other classes after
	 * the popup closes; it is overwritten on every search click.
	 */
	public static String searchText = null;
	public static boolean isSearched = false;

	public PdfMenuSearchDialog(PdfPageTopMenu pdfPageTopMenu, int x, int y,
			Context context) {
		this.searchX = x;
		this.searchY = y;
		this.mContext = context;
		this.mPageTopMenu = pdfPageTopMenu;
		initliaze();
	}

	/**
	 * Runs once from the constructor. It inflates search_dialog and finds its views, then uses the
	 * isPad flag twice: once to build the phone-only wrapper and once to create the popup with the
	 * matching content and size.
	 */
	protected void initliaze() {
		LayoutInflater layout = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mGrouplayout = layout.inflate(R.layout.search_dialog, null);
		sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
		journalService = DPSApplication.engine.getJournalService();
		mSearchView = (EditText) mGrouplayout.findViewById(R.id.edit_search);
		search = (Button) mGrouplayout.findViewById(R.id.search);
		listview = (ListView) mGrouplayout.findViewById(com.syteria.readerx.R.id.list);
		listview.setVisibility(View.INVISIBLE);

		// If neither orientation check matches, isPortrait keeps its initial value of true.
		if (AndroidUtils.isOrientationLandscape(mContext)) {
			isPortrait = false;
		} else if (AndroidUtils.isOrientationPortrait(mContext)) {
			isPortrait = true;
		}
		/**  搜索事件监听 */
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				search.setClickable(true);
				// The text is taken as typed, so an empty field still sends an empty query.
				String query = mSearchView.getText().toString();
				searchText = query;
				// The context is cast to ViewerActivity, so the dialog must be built with that
				// activity as its context or the click throws ClassCastException.
				if(searchText!=null){
					((ViewerActivity)mContext).SearchText(searchText, "true");
				}
				// On phones the full-screen popup closes after a search; on pads it stays open
				// under the menu.
				if (!DPSApplication.isPad) {
					mPopupWindow.dismiss();
				}
			}
		});
		// These are the pad dimensions, passed through AndroidUtils.transform; the phone branch
		// below replaces them with the full screen width and height.
		int width = AndroidUtils.transform(350);
		int height = AndroidUtils.transform(50);
		LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout parentLayout = new LinearLayout(mContext);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams(rparams);
		// Phone layout: a title bar 48 units high with a back image at the left and a white
		// centred title, with the inflated search layout stacked below it in a vertical parent.
		if (!DPSApplication.isPad) {
			int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
			width = wAh[0];
			height = wAh[1];
			mSearchView.getLayoutParams().width = width;
			mSearchView.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.edit_btn_style));
			LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
					AndroidUtils.transform(40), AndroidUtils.transform(40));
			// The negative left margin of 50 pulls the 40-unit button back over the right end of
			// the full-width edit field, so it sits inside the field 10 units from the top.
			sp.leftMargin = -AndroidUtils.transform(50);
			sp.topMargin = AndroidUtils.transform(10);
			search.setLayoutParams(sp);

			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					AndroidUtils.transform(48));
			RelativeLayout lLayout = new RelativeLayout(mContext);
			lLayout.setLayoutParams(lparams);
			lLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.kernel_bar_bg_h_new));
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.topmenu_returnshelf_selector));
			lLayout.addView(imageView);
			RelativeLayout.LayoutParams lparams1 = new RelativeLayout.LayoutParams(
					AndroidUtils.transform(40), AndroidUtils.transform(40));
			lparams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			imageView.setLayoutParams(lparams1);
			// Tapping the back image in the title bar only dismisses the popup.
			imageView.setOnClickListener(mImageClickListener);

			RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lparams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView textView = new TextView(mContext);
			textView.setText("搜 索");
			textView.setTextSize(25f);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(lparams2);
			textView.setTextColor(Color.WHITE);
			lLayout.addView(textView);
			parentLayout.addView(lLayout);
			parentLayout.addView(mGrouplayout);
		}
		// On pads the bare inflated layout becomes the popup content, because parentLayout only
		// gets children in the phone branch.
		if (!DPSApplication.isPad) {
			// The popup is created non-focusable; showPopupWindow makes it focusable before
			// showing it, so the edit field can take keyboard input.
			mPopupWindow = new PopupWindow(parentLayout, width, height, false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		} else {
			mPopupWindow = new PopupWindow(mGrouplayout, width, height, false);
			mPopupWindow.setBackgroundDrawable(mContext.getResources()
					.getDrawable(com.syteria.readerx.R.drawable.search_bg));
		}
	}

	View.OnClickListener mImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
		}
	};

	/**
	 * x is used only on pads, as the horizontal drop-down offset from mPageTopMenu: for example x
	 * = 400 gives an offset of 400 minus transform(160). On phones x is ignored.
	 */
	public void showPopupWindow(int x) {
		mSearchView.hasWindowFocus();
		int[] wAh1 = AndroidUtils.getScreenWidthAndHeight(mContext);
		// These flags are set before each show, so they apply to the window about to appear.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		if (!DPSApplication.isPad) {
			// On phones the popup is centred in the window that holds mPageTopMenu, then resized
			// to the current screen width and height.
			mPopupWindow.showAtLocation(mPageTopMenu, Gravity.CENTER, 0, 0);
			mPopupWindow.update(wAh1[0], wAh1[1]);
		} else {
			mPopupWindow.showAsDropDown(mPageTopMenu,
					x - AndroidUtils.transform(160), 0);
			mPopupWindow.update();
		}
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mPopupWindow.dismiss();
			}
		});
	}
}
