/*
 * Shows a search box in a Dialog placed near a given screen point and passes the typed query to
 * the hosting EpubActivity. The constructor stores the point and context, then builds the view and
 * the Dialog. showPopupWindow later positions the Dialog's window and shows it. Tapping the search
 * button sends the text to the activity's searchText and closes the dialog, so the activity
 * handles the results and the list in the layout stays hidden.
 */
package com.galvovex.dps.view.menu.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.EpubPageTopMenu;

public class EpubMenuSearchDialog {

	private EditText mSearchView;
	private Button search;
	private Dialog mDialog;
	private int searchX;
	private int searchY;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private ListView listview;
	private EpubPageTopMenu mPageTopMenu;
	public EpubMenuSearchDialog(EpubPageTopMenu pageTopMenu, int x,int y,
			Context context) {
		searchX = x;
		searchY = y;
		mContext = context;
		mPageTopMenu = pageTopMenu;
		initialize();
	}

	/**
	 * Inflates the layout with no parent, because the Dialog created in initDialog becomes its
	 * container. The click handler casts the context to EpubActivity, so the dialog works only
	 * when it is created from that activity.
	 */
	protected void initialize() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mGrouplayout;
		mGrouplayout = mInflater.inflate(R.layout.search_dialog, null);

		mSearchView = (EditText) mGrouplayout.findViewById(R.id.edit_search);
		search = (Button) mGrouplayout.findViewById(R.id.search);
		listview = (ListView) mGrouplayout.findViewById(com.syteria.readerx.R.id.list);
		listview.setVisibility(View.INVISIBLE);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setClickable(true);
				String queryText = mSearchView.getText().toString();
				((EpubActivity) mContext).searchText(queryText);
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		initDialog(mGrouplayout);
	}

	public void initDialog(View view) {
		mDialog = new Dialog(mContext, R.style.educationrecord);
		mDialog.setContentView(view);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 255);
		mDialog.setCanceledOnTouchOutside(true);
		// Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
		// appears.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mDialog.getWindow().setBackgroundDrawable(
				mContext.getResources().getDrawable(com.syteria.readerx.R.drawable.search_bg));
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog.dismiss();
			}
		});
	}

	public void showPopupWindow() {
		Log.d("epubmenusearch", "showNoteDialog x: " + searchX);
		Log.d("epubmenusearch", "showNoteDialog y: " + searchY);
		Window dialogWindow = mDialog.getWindow();
		// With top-left gravity, lp.x and lp.y count from the screen's top-left corner. The
		// dialog's left edge therefore sits transform(160) left of searchX, and its top sits
		// transform(40) below searchY.
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = searchX
				- AndroidUtils.transform(160);
		lp.y = searchY + AndroidUtils.transform(40);
		lp.width = AndroidUtils
				.transform(350);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		mDialog.show();
	}
}
