/*
 * Shows the result of a finished exam from two objects passed in the intent extras: an ExamResult
 * under "examResultEntity" and a Paper under "paper". onCreate sets the title and back button,
 * then updateView fills the right and wrong counts, two percentage bars, the score summary, an
 * icon and comment chosen by the score rate, and a numbered list of weak knowledge points.
 * Clicking the answer button closes this screen and opens the paper view in mode 2 with the paper
 * id. onResume and onPause report the screen to the analytics agent.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.entity.Category;
import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.Paper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测评成绩展示界面，显示内容包括：
 * 1.得分情况 2.错题数 3.正确率 4.用时 5.知识点得分
 * 6.提供入口查看试题及答案解析
 */
public class ExamResultActivity extends Activity implements View.OnClickListener {

	private ListView categoryListView;
	private Button backHomeButton;
	private TextView itemTitleTextView;
	private ImageView iconImageView;
	private TextView resultScoreInfoTextView;
	private TextView commentTextView;
	private Button showAnswerButton;
	
	/**
	 * Kept from the extras so onClick can pass its id on.
	 */
	private Paper p;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_result_activity);

		// 知识点列表
		categoryListView = (ListView) findViewById(R.id.categoryList);

		setUpTitle();

		backHomeButton = (Button) findViewById(R.id.btn_back);
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ExamResultActivity.this.finish();
			}
		});

		updateView();
	}

	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent can time the visit.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	private void setUpTitle() {
		itemTitleTextView = (TextView) findViewById(R.id.item_title);
		itemTitleTextView.setText(getString(R.string.exam_result_view_title));
	}

	private void updateView() {
		iconImageView = (ImageView) findViewById(R.id.exam_result_icon);
		resultScoreInfoTextView = (TextView) findViewById(R.id.exam_result_score_info);
		commentTextView = (TextView) findViewById(R.id.exam_result_comment);
		showAnswerButton = (Button) findViewById(R.id.exam_result_show_answer);

		TextView rView = (TextView) findViewById(R.id.scoreRightCount);
		TextView wView = (TextView) findViewById(R.id.scoreWrongCount);
		ProgressBar prb = (ProgressBar) findViewById(R.id.profileRightProgress);
		ProgressBar pwb = (ProgressBar) findViewById(R.id.profileWrongProgress);
		Bundle b = getIntent().getExtras();
		// Both serializable extras must be present, since their fields are read without null
		// checks.
		ExamResult r = (ExamResult) b.getSerializable("examResultEntity");
		
		p = (Paper)b.getSerializable("paper");
		// 设置相关值
		rView.setText(r.rightCount + "");
		wView.setText(r.wrongCount + "");
		// Example: 7 right out of 10 gives a right bar at 70 and, with 3 wrong, a wrong bar at 30.
		prb.setProgress(updateProgress(r.rightCount, r.totalCount));
		pwb.setProgress(updateProgress(r.wrongCount, r.totalCount));

		// 总分、用户得分、用时
		String scoreInfo = String.format(getResources().getString(R.string.exam_result_score_info), p.getScore() == 0 ? "_"
				: p.getScore(), r.userScore, r.useTime );
		Log.v("mobile study", "得分率：" + r.rate);
		resultScoreInfoTextView.setText(scoreInfo);
		
		// A rate below 0.6 picks the bad icon and comment; 0.6 and above picks the good ones.
		if (r.rate < 0.6) {
			iconImageView.setImageResource(R.drawable.exam_result_ku);
			commentTextView.setText(getString(R.string.exam_result_bad));
		} else{
			iconImageView.setImageResource(R.drawable.exam_result_xiao);
			commentTextView.setText(getString(R.string.exam_result_good));
		} 

		// 知识点列表数据
		List<Category> cl = r.categoryList;
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (cl != null && cl.size() > 0) {
			int i=1;
			for (Category c : cl) {
				Log.v("mobile study", "知识点得分评测：" + c.categoryName + ",总题数："
						+ c.totalCount + ",答对分数：" + c.rightCount);
				// 只展示得分率不足60%的范围
				if (c.rightCount * 1.0 / c.totalCount < 0.6) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("catTitle", i++ + "、"+c.categoryName);
					data.add(map);
				}
			}
		}
		// With no weak categories the adapter gets an empty list and no rows show.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				data, R.layout.exam_result_category_item,
				new String[] { "catTitle" }, new int[] { R.id.catTitle });
		categoryListView.setAdapter(adapter);

		// 查看试卷按钮绑定事件
		showAnswerButton.setOnClickListener(this);
	}

	/**
	 * 计算进度条的百分比
	 * 
	 * @param cur 当前值
	 * @param max 最大值
	 */
	private int updateProgress(int cur, int max) {
		// Float division keeps the fraction, so 2 of 3 gives 0.667 and rounds to 67.
		float p = (float) cur / max;
		return Math.round(p * 100);
	}

	public void onClick(View v) {
		Intent intent = new Intent(ExamResultActivity.this,
				PaperViewActivity.class);
		// 试卷ID
		if (this.p != null) {
			intent.putExtra("paperid", this.p.getPaperId() + "");
		}
		int mode = 2;
		intent.putExtra("examMode", mode);
		// Finishing first keeps this result screen off the back stack once the paper view opens.
		finish();
		startActivity(intent);
	}
}
