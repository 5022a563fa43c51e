/*
 * Lets the user type feedback and send it to the server. The title bar's option view acts as the
 * Send button and routes to onClick. onClick checks the network, rejects blank text and refuses
 * while isSend is set, then starts SubmitAsyncTask. The task calls sendFeedbackMsg off the UI
 * thread and wraps the JSON reply under "ret". onPostExecute clears isSend, reads status and msg,
 * and closes the screen only when status is "1".
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener {
	private TextView optView;
	private EditText mFeedbackText;
	/**
	 * Set when a submission starts and cleared in onPostExecute, so a second tap while a request
	 * is pending only shows a toast; onClick and onPostExecute both run on the UI thread.
	 */
	boolean isSend=false;
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_feedback_activity);
		initTitle();
		StatusBarUtil.setColor(FeedbackActivity.this,getResources().getColor(R.color.my_title_bg),1);
	}

	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.my_title)).setText("意见反馈");
		// The title bar's option view is reused as the Send button, and this activity is its
		// listener, so taps reach the R.id.my_opt case in onClick.
		optView = (TextView) findViewById(R.id.my_opt);
		optView.setText("发送");
		optView.setVisibility(View.VISIBLE);
		optView.setOnClickListener(this);
		mFeedbackText = (EditText) findViewById(R.id.my_feedback_tv);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_opt:
			// The checks run in order: connectivity first, then empty input, then a send already
			// in progress.
			if (!HttpUtils.checkWiFiActive(this)) {
				Toast.makeText(this, "请检查网络设置!", Toast.LENGTH_SHORT).show();
			} else if (mFeedbackText.getText().length() == 0||mFeedbackText.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "请输入反馈意见!", Toast.LENGTH_SHORT).show();
			} else {
				if(isSend)
				{
					Toast.makeText(this, "数据正在发送中...", Toast.LENGTH_SHORT).show();
				}else
				{
					// The flag is set before execute so that a quick second tap sees it.
					isSend=true;
					// The raw untrimmed text becomes params[0] in doInBackground.
					new SubmitAsyncTask(this).execute(mFeedbackText.getText().toString());
				}
			}
			break;
		}
	}

	/**
	 * An inner, non-static class, so onPostExecute can reset isSend and call finish on the
	 * enclosing activity.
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
			HashMap<String, JSONObject> ret = null;
			JSONObject jsonObject = cloudPlatformsUtils.sendFeedbackMsg(msg);
			// A null reply yields a null map, which onPostExecute reports as a failure.
			if (jsonObject == null) {
				ret = null;
			} else {
				ret = new HashMap<String, JSONObject>();
				ret.put("ret", jsonObject);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(HashMap<String, JSONObject> result) {
			// Cleared before any outcome is handled, so success, failure and JSON errors all allow
			// sending again.
			isSend = false;
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = result.get("ret");
					// getString throws JSONException when a key is missing, and the catch below
					// treats that as a failure.
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");

					LogTag.i("status: " + status);
					LogTag.i("msg: " + msg);
					// Only the exact string "1" counts as success; "0" shows the failure toast and
					// leaves the screen open.
					if (status.equals("1")) {

						Toast.makeText(FeedbackActivity.this, "提交成功!",
								Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.finish();
					} else {
						Toast.makeText(FeedbackActivity.this, "提交失败!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, "提交失败!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(FeedbackActivity.this, "提交失败!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
