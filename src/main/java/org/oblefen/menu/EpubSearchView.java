/*
 * Full-screen search dialog: a keyboard search action stores the keyword and asks EpubActivity to
 * clear old results and search the whole text. Results arrive later through setSearchData, which
 * creates the list adapter on first use and passes it the hits with the last searched keyword.
 * Tapping a hit closes the dialog and sends the activity to the page number the adapter stored in
 * that row's ViewHolder. The back image and the cancel text both only dismiss the dialog.
 */
package org.oblefen.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.Vector;

public class EpubSearchView {
	private Context mContext;
	private RelativeLayout mRlContent;

	private ImageView mIvReutrn;
	private TextView mTvCancel;
	private EditText mEtSearch;
	private ListView mLvResult;
	private Dialog mDialog;
	private EpubSearchAdapter mEpubSearchAdapter;
	private Vector<EpubSearchEntity> mSearchResultList;
	private String mKeyWord;

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_topmenu_left_image:
				dismiss();
				break;

			case R.id.tv_topmenu_right:
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action starts a search; when StringUtil.isEmpty reports
			// the keyword empty, nothing further happens.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mEtSearch.clearFocus();
				String keyword = mEtSearch.getText().toString();
				if (!StringUtil.isEmpty(keyword)) {
					mRlContent.setBackgroundColor(Color
							.parseColor("#3c3c3c"));

					// The keyword is stored before searching so setSearchData can pass it to the
					// adapter for highlighting.
					mKeyWord = keyword;
					((EpubActivity) mContext).clearSearchData();
					((EpubActivity) mContext).searchAllText(keyword);
				}
			}
			// Returning false leaves the action unconsumed, so the editor's default handling of it
			// still runs.
			return false;
		}
	};

	AdapterView.OnItemClickListener mItemClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dismiss();

			// The tag is the ViewHolder set in EpubSearchAdapter.getView, whose pageNum was filled
			// for this row.
			EpubSearchAdapter.ViewHolder holder = (EpubSearchAdapter.ViewHolder) view
					.getTag();

			((EpubActivity) mContext).gotoBookPage(holder.pageNum);
		}
	};

	public EpubSearchView(View parent, Context context) {
		this.mContext = context;
		AndroidUtils.getScreenWidthAndHeight(context);
		initliaze();
	}

	private void initliaze() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.epub_search,
				null);

		mRlContent = (RelativeLayout) view.findViewById(R.id.rl_content);

		mIvReutrn = (ImageView) view.findViewById(R.id.iv_topmenu_left_image);
		mTvCancel = (TextView) view.findViewById(R.id.tv_topmenu_right);
		mEtSearch = (EditText) view.findViewById(R.id.et_topmenu_search);

		mLvResult = (ListView) view.findViewById(R.id.lv_result);
		mLvResult.setSelector(new ColorDrawable(0x00000000));
		mLvResult.setOnItemClickListener(mItemClicklistener);

		mIvReutrn.setOnClickListener(mClickListener);
		mTvCancel.setOnClickListener(mClickListener);
		mEtSearch.setOnEditorActionListener(editorActionListener);

		// The window is sized to match the screen and has its fullscreen flag cleared so the
		// status bar can show, tinted by StatusBarUtil.
		mDialog = new Dialog(mContext, R.style.customdialog);
		Window window = mDialog.getWindow();

		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		mDialog.setFeatureDrawableAlpha(0, 0);
		mDialog.setCanceledOnTouchOutside(true);

		mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StatusBarUtil.setColor(mDialog.getWindow(),
				Color.parseColor("#3c3c3c"), 1);

		mDialog.setContentView(view);

	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Synchronized so concurrent result deliveries can't both create an adapter; the first call
	 * attaches the adapter to the list view, later calls only replace its data.
	 */
	public synchronized void setSearchData(Vector<EpubSearchEntity> entities) {
		if (mEpubSearchAdapter == null) {
			mEpubSearchAdapter = new EpubSearchAdapter(mContext);
			mLvResult.setAdapter(mEpubSearchAdapter);
		}

		mEpubSearchAdapter.setData(entities, mKeyWord);
	}
}
