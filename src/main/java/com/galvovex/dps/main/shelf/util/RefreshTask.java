/*
 * Runs a shelf refresh off the UI thread. onPreExecute fetches the DownLoadBook instance and can
 * show the progress bar, doInBackground calls either refreshDetail or refresh on that instance,
 * and onPostExecute hides the bar, toasts any returned message and notifies the listener. The
 * listener must be set before the task finishes, or the callback is skipped.
 */
package com.galvovex.dps.main.shelf.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.main.shelf.impl.IRefreshOnClickCallBack;
import com.galvovex.dps.utils.MyAlertMessage;

public class RefreshTask extends AsyncTask<String, Integer, String> {
	private Context mContext;

	private DownLoadBook downloadbook;

	private ProgressBar mProgressBar;

	private boolean showProgressBar = false;

	private boolean mFrom = false;

	private int mGoodsType;

	private String textBookId;

	private IRefreshOnClickCallBack mRefreshOnClickCallBack;

	/**
	 * With this constructor mFrom keeps its default false and textBookId stays null, so
	 * doInBackground takes the refresh() path.
	 */
	public RefreshTask(Context context, boolean showProgressBar, ProgressBar progressBar, boolean from) {
		this.mContext = context;
		this.showProgressBar = showProgressBar;
		this.mProgressBar = progressBar;
	}

	public RefreshTask(Context context, boolean showProgressBar, ProgressBar progressBar, boolean from, int goodsType, String textBookId) {
		this.mContext = context;
		this.showProgressBar = showProgressBar;
		this.mProgressBar = progressBar;
		this.mGoodsType = goodsType;
		this.mFrom = from;
		this.textBookId = textBookId;
	}

	public void setOnRefreshListenr(IRefreshOnClickCallBack refreshCallBack) {
		mRefreshOnClickCallBack = refreshCallBack;
	}

	@Override
	protected void onPreExecute() {
		downloadbook = DownLoadBook.getInstance();
		if (showProgressBar) {
			showProgressBar = false;
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// When mFrom is true, the per-item refresh keyed by mGoodsType and textBookId runs
		// instead; in both paths the returned string becomes the toast text.
		if (mFrom) {
			String returnStr = downloadbook.refreshDetail(mGoodsType, textBookId);
			return returnStr;
		} else {
			String returnStr = downloadbook.refresh();
			return returnStr;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("", "refresh dismiss");
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (result != null) {
			MyAlertMessage.showToast(result, mContext);
		}
		if (mRefreshOnClickCallBack != null) {
			mRefreshOnClickCallBack.onRefresh();
		}
	}
}
