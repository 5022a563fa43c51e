/*
 * Collects a free-text feedback message and sends it to the server through CloudPlatformsUtils on
 * a background AsyncTask. onCreate picks the pad or phone layout, and one shared click listener
 * handles both the return and submit buttons. Submit checks the text, then starts SubmitAsyncTask.
 * Its onPostExecute closes the page once the reply carries status "1".
 */
package com.galvovex.dps.base.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FeedbackActivity extends Activity {

	private ImageView mBtnReturn;
	private EditText mFeedbackText;
	private Button mBtnSubmit;
	/**
	 * Holds the last submit task. A new one starts only when this is null or FINISHED, so taps
	 * while a request is running are ignored.
	 */
	private SubmitAsyncTask mSubmitTask;

	// SharedPreferences
	private SharedPreferences mSp;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Both layouts must provide the btn_return, feedback_text and submit_btn ids that
		// initViews looks up.
		if (DPSApplication.isPad) {
			setContentView(R.layout.feedback_layout);
		} else {
			setContentView(R.layout.feedback_phone_layout);
		}
		mSp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Keeps the soft keyboard closed when the page opens; it appears only when the user taps
		// the text field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 初始化页面相关View
	 */
	private void initViews() {
		mBtnReturn = (ImageView) findViewById(R.id.btn_return);
		mFeedbackText = (EditText) findViewById(R.id.feedback_text);
		mBtnSubmit = (Button) findViewById(R.id.submit_btn);

		mBtnReturn.setOnClickListener(mViewClickListener);
		mBtnSubmit.setOnClickListener(mViewClickListener);
	}

	private void exit() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键退出当前页
			exit();
		}
		// Returning false reports the key as unhandled; for Back the page is already finishing
		// through exit().
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exit();
	}

	View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回按钮退出
			case R.id.btn_return:
				exit();
				break;
			// 提交
			case R.id.submit_btn:
				// The two checks together reject empty input and whitespace-only input such as "
				// ", which shows the prompt toast instead of sending.
				if (mFeedbackText.getText().length() == 0
						|| mFeedbackText.getText().toString().trim().isEmpty()) {
					MyAlertMessage.showToast("请输入反馈意见!", mContext);
				} else {
					// 提交反馈信息到服务器
					if (mSubmitTask == null
							|| mSubmitTask.getStatus() == AsyncTask.Status.FINISHED) {
						mSubmitTask = new SubmitAsyncTask(mContext);
						mSubmitTask.execute(mFeedbackText.getText().toString());
					}
				}
				break;
			}
		}
	};

	/**
	 * 启动反馈页
	 * 
	 * @param context
	 */
	public static void startActivity(Context context) {
		Intent i = new Intent(context, FeedbackActivity.class);
		context.startActivity(i);
	}

	/**
	 * doInBackground wraps the JSON reply under the key "ret", and onPostExecute reads it back on
	 * the main thread.
	 */
	public class SubmitAsyncTask extends
			AsyncTask<String, Void, HashMap<String, JSONObject>> {
		private CloudPlatformsUtils cloudPlatformsUtils = null;

		public SubmitAsyncTask(Context context) {
			if (cloudPlatformsUtils == null) {
				cloudPlatformsUtils = new CloudPlatformsUtils(context);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HashMap<String, JSONObject> doInBackground(String... params) {
			String msg = params[0];
			// The call blocks this worker thread, and its reply must be non-null because toString
			// is called on it at once.
			JSONObject ret = cloudPlatformsUtils.sendFeedbackMsg(msg);
			HashMap<String, JSONObject> result = new HashMap<String, JSONObject>();
			LogTag.i("ret: " + ret.toString());
			result.put("ret", ret);
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, JSONObject> result) {
			if (result != null) {
				try {
					JSONObject ret = result.get("ret");
					String status = ret.getString("status");
					String msg = ret.getString("msg");
					LogTag.i("status: " + status);
					LogTag.i("msg: " + msg);
					// Only status "1" counts as success: it shows a toast and closes the page. Any
					// other status leaves the page open with the text kept, and a reply missing
					// "status" or "msg" ends in the JSONException branch.
					if (status.equals("1")) {
						MyAlertMessage.showToast("提交成功", mContext);
						FeedbackActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * cancel(true) lets AsyncTask interrupt the worker, and a cancelled task skips
		 * onPostExecute, so no toast or finish follows.
		 */
		private void destroy() {
			if (cloudPlatformsUtils != null) {
				cloudPlatformsUtils = null;
			}
			cancel(true);
		}
	}
}
