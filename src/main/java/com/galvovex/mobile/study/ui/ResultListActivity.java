/*
 * Lists the user's exam results and opens the chosen one in PaperViewActivity. A worker thread
 * loads the results from the data provider, turns each one into a row map and builds a
 * SimpleAdapter. The handler then attaches that adapter on the main thread, or shows the
 * empty-score text when there are no results. Row maps also carry the paper ID and the result
 * content, which are not displayed but are passed on when a row is tapped.
 */
package com.galvovex.mobile.study.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.entity.ExamResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private final String LOGTAG = ResultListActivity.class.getSimpleName();

	/**
	 * Set by loadResultList on the worker thread; the handler reads it to choose between the
	 * adapter and the empty text.
	 */
	ArrayList<ExamResult> resultList = null;
	private ListView resultListView;
	private TextView empty;
	private SimpleAdapter adapter;
	private Button backHomeButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null or empty list clears the adapter, so the empty view set in onCreate shows the
			// empty-score text.
			if (resultList == null || resultList.size() == 0) {
				empty.setText(getResources().getString(
						R.string.empty_score_text));
				resultListView.setAdapter(null);
			} else {
				resultListView.setAdapter(adapter);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_list_activity);

		resultListView = (ListView) findViewById(R.id.result_list_view);
		empty = (TextView) findViewById(android.R.id.empty);
		resultListView.setEmptyView(empty);

		backHomeButton = (Button) findViewById(R.id.btn_back);
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResultListActivity.this.finish();
			}
		});
		updatePaperList();
		resultListView.setOnItemClickListener(ResultListActivity.this);
	}

	private void updatePaperList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The adapter and resultList are both assigned before the message is sent, so the
				// handler acts on finished data.
				ArrayList<HashMap<String, Object>> data = loadResultList();
				adapter = new SimpleAdapter(ResultListActivity.this.getApplicationContext(), data,
						R.layout.result_list_item, new String[] { "icon", "title",
						"userScore", "score", "examTime" }, new int[] {
						R.id.paperIcon, R.id.paperTitle, R.id.paperUserScore,
						R.id.paperScore, R.id.paperExamTime });
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private ArrayList<HashMap<String, Object>> loadResultList() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		DataProvider dataProvider = DaoFactory.getDataProvider();
		resultList = dataProvider.getResultList();

		// Only icon, title, userScore, score and examTime are bound to row views; paperid and
		// resultContent ride along for onItemClick.
		for (ExamResult result : resultList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("paperid", result.paperId);
			map.put("icon", R.drawable.paper_list_right_arrow);
			map.put("title", result.paperTitle);
			// Each display string comes from a resource format pattern filled with the result's
			// value.
			map.put("examTime", String.format(getResources().getString(R.string.paperExamTime), result.examDatetime));
			map.put("userScore", String.format(getResources().getString(R.string.paperUserScore), result.userScore));
			map.put("score", String.format(getResources().getString(R.string.paperScore), result.paperScore));
			map.put("resultContent", result.resultContent);
			data.add(map);

		}
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) resultListView
				.getItemAtPosition(position);
		// getItemAtPosition returns the row map built in loadResultList, whose paper ID and result
		// content are sent on to PaperViewActivity.
		String resultContent = map.get("resultContent").toString();
		Log.v(LOGTAG, "resultContent:" + resultContent);

		Intent intent = new Intent(ResultListActivity.this,
				PaperViewActivity.class);
		intent.putExtra("paperid", map.get("paperid").toString());
		intent.putExtra("resultContent", resultContent);
		intent.putExtra("examMode", 2);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes and pauses the analytics session in step with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
