/*
 * Shows the questions of a paper as grids of numbered cells grouped under each question-type
 * title, and returns the chosen question's running number to the caller. onCreate starts a worker
 * thread that reads the paper ID and question list from the intent extras, fetches the titles from
 * the data provider and builds the whole view tree. A handler message then closes the progress
 * dialog and installs that tree through initView on the main thread. Each cell is coloured by
 * whether its question has an answer, and tapping a cell finishes the activity with RESULT_OK.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionTableActivity extends Activity {
	/**
	 * Both fields are filled from the intent extras on the worker thread.
	 */
	private String paperid;
	private ArrayList<Question> questionList;

	private LinearLayout parentLayout;
	private Button closeButton;
	private ScrollView containerView;
	private ProgressDialog progressDialog = null;

	/**
	 * Runs on the main thread after the worker has finished; initView attaches containerView, so
	 * it must not run before the build is complete.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			initView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// The progress dialog (id 0) from onCreateDialog stays up until the handler dismisses it.
		showDialog(0);
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = QuestionTableActivity.this.getIntent().getExtras();
				paperid = bundle.getString("paperid");
				questionList = (ArrayList<Question>) bundle.getSerializable("questionList");

				DataProvider dataProvider = DaoFactory.getDataProvider();
				ArrayList<QTypeTitle> titles = dataProvider.getPaperTitles(paperid);
				containerView = new ScrollView(QuestionTableActivity.this);
				LinearLayout sub = new LinearLayout(QuestionTableActivity.this);
				sub.setOrientation(LinearLayout.VERTICAL);
				// Running number across all titles, not per title: if the first title has 3
				// questions they get 0, 1 and 2, and the next title starts at 3.
				int no = 0;

				for (QTypeTitle title : titles) {
					TextView tv = new TextView(QuestionTableActivity.this);
					tv.setText(title.getTitleName());

					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					for (Question question : questionList) {
						// A question is placed under the title whose ID matches; a question
						// matching no title gets no cell.
						if (question.getTitleId() == title.getTitleId()) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("qstId", question.getQstId());
							item.put("orderId",question.getOrderid());
							item.put("no", no++);
							// Any answer other than the empty string, including null, marks the
							// cell as answered.
							if (!"".equals(question.getUserAnswer())) {
								item.put("checked", "true");
							} else {
								item.put("checked", "false");
							}
							items.add(item);
						}
					}

					BaseAdapter adapter = new QuestionListAdapter(
							QuestionTableActivity.this, items);
					GridView mGridView = new MyGridView(QuestionTableActivity.this);
					mGridView.setAdapter(adapter);
					// Columns are at least 60 px wide; as many as fit are used, and they stretch
					// to fill the row.
					mGridView.setColumnWidth(60);
					mGridView.setNumColumns(GridView.AUTO_FIT);
					mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					mGridView.setHorizontalSpacing(12);
					mGridView.setVerticalSpacing(12);
					mGridView.setOnItemClickListener(new ItemClickLinstener());

					sub.addView(tv);
					sub.addView(mGridView);
				}
				containerView.addView(sub);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void initView() {
		parentLayout = new LinearLayout(this);
		parentLayout.setBackgroundColor(this.getResources().getColor(
				R.color.white));
		parentLayout.setOrientation(LinearLayout.VERTICAL);

		closeButton = new Button(this);
		closeButton.setText("关闭列表");
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeButton.setLayoutParams(params);

		parentLayout.addView(closeButton);
		parentLayout.addView(containerView);

		setContentView(parentLayout);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionTableActivity.this.finish();
			}
		});
	}

	/**
	 * Returns the tapped item's running number to the caller as the "no" extra and closes the list.
	 */
	class ItemClickLinstener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("mobile study","click");
			// The tag is the holder bound in getView, so holder.no is the running number of the
			// tapped cell.
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			Log.d("mobile study","orderid:" + holder.no);
			setResult(RESULT_OK, new Intent().putExtra("no", holder.no));
			QuestionTableActivity.this.finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	/**
	 * Per-cell holder stored as the view's tag; every field except qst is rebound on each getView
	 * call.
	 */
	public class ItemViewHolder {
		public TextView qst;
		public String id;
		public int no;
		public String orderid;
	}

	/**
	 * Adapts one title's item maps, which carry the keys qstId, orderId, no and checked, to grid
	 * cells.
	 */
	class QuestionListAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;

		public QuestionListAdapter(Context context,
				List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewHolder viewHolder;

			// A new view is inflated only when no recycled view is offered, and its holder keeps
			// the text view lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.question_table_item,
						null);
				viewHolder = new ItemViewHolder();
				viewHolder.qst = (TextView) convertView
						.findViewById(R.id.question_no_text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			// 复用的视图也要绑定当前位置的数据
			viewHolder.id = list.get(position).get("qstId").toString();
			viewHolder.orderid  = list.get(position).get("orderId").toString();
			viewHolder.no = (ConvertUtils.getInt(list.get(position).get("no").toString()));

			// The cell shows the question's order ID: blue means answered, orange means
			// unanswered.
			viewHolder.qst.setText(String.valueOf(viewHolder.orderid));

			if ("true".equals((list.get(position).get("checked").toString()))) {
				viewHolder.qst.setTextColor(QuestionTableActivity.this.getResources().getColor(R.color.blue));
			} else {
				viewHolder.qst.setTextColor(QuestionTableActivity.this.getResources().getColor(R.color.orange));
			}

			return convertView;
		}
	}
}
