/*
 * Shows a leaderboard screen with a background image, a title, a list of ranked names with scores,
 * the user's ratio line and a back button, and plays a success sound. onCreate builds the root
 * FrameLayout with the background, reads the response string from the intent and fills
 * rankResponse. onResume rebuilds every other child from that object, so the screen is rebuilt
 * each time the activity returns to the foreground. The back button finishes with RESULT_OK, and
 * the sound player is released either by its completion listener or in onDestroy.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.userbehavior.RankResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Class:显示排行榜界面
 */
public class ShowRankListActivity extends Activity {

	/** 显示类的容器 */
	private ListView listView;
	/** 传入的响应数据 */
	private String responseData;
	/** 对响应数据的包装 */
	private RankResponse rankResponse;
	/** 更新当前用户所在名次对应的数据集 */
	private List<RankEntity> rankList;
	/** 用于播放成功的音效 */
	private MediaPlayer mediaPlayer;
	/**
	 * Root of the screen; child 0 is the background image added in onCreate, which onResume keeps
	 * while it removes everything else.
	 */
	private FrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frameLayout= new FrameLayout(this);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setContentView(frameLayout);
		ImageView bgImage = new ImageView(this);
		bgImage.setBackgroundResource(R.drawable.ic_puzzle_game_ranklist_bg);
		frameLayout.addView(bgImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		/** 将响应数据先注入本地 */
		Intent intent = getIntent();
		// A missing extra gives null here.
		responseData = intent.getStringExtra(PuzzleGameActivity.RESPONSE_DATA);
		// The list view is created once here and added again on every onResume.
		listView = new ListView(this);
		try {
			// onResume reads rankResponse without a null check, so this call must have filled it
			// first.
			analysisResponseData(responseData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 初始化音乐播放器变量
		mediaPlayer = new MediaPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps only the background at index 0, so repeated resumes do not stack duplicate titles
		// and buttons; it also detaches listView before it is added again, since adding a view
		// that still has a parent throws IllegalStateException.
		if (frameLayout.getChildCount() > 1) {
			frameLayout.removeViews(1, frameLayout.getChildCount() - 1);
		}
		TextView textView = new TextView(this);
		textView.setText("排行榜");
		FrameLayout.LayoutParams textlayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The one-argument setTextSize uses scaled-pixel units, the same unit the 25 sp texts
		// below set explicitly.
		textView.setTextSize(100);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		frameLayout.addView(textView, textlayoutParams);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The list starts 100 pixels down, below the title, which is centered horizontally at the
		// top of the frame.
		layoutParams.topMargin = 100;
		layoutParams.gravity = Gravity.CENTER;
		frameLayout.addView(listView, layoutParams);
		/** 重新给listView装入最新的排行榜数据 */
		rankList = analysisRankListData(rankResponse.getResult());
		Adapter adapter = new Adapter(this, rankList);
		listView.setAdapter(adapter);
		TextView ratioTextView = new TextView(this);
		ratioTextView.setText("你当前的排名为："+rankResponse.getRatio());
		ratioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
		FrameLayout.LayoutParams ratioParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratioParams.leftMargin = 30;
		ratioParams.bottomMargin = 30;
		ratioParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
		ratioTextView.setGravity(Gravity.LEFT);
		frameLayout.addView(ratioTextView, ratioParams);
		Button backButton = new Button(this);
		backButton.setText("返回");
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonParams.rightMargin = 30;
		backButtonParams.bottomMargin = 30;
		backButtonParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
		backButton.setGravity(Gravity.RIGHT);
		frameLayout.addView(backButton, backButtonParams);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				ShowRankListActivity.this.finish();
			}
		});
		// Playback starts again every time the screen resumes.
		playSuccessMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 置空一些属性 */
		rankList = null;
		// Cleanup releases any player still held. After playback completes, the completion
		// listener has already released the player and set the field to null.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 排行榜列表的适配器
	 */
	public static class Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private List<RankEntity> rankList;
		
		private Adapter(Context context,List<RankEntity> rankList) {
			super();
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.rankList = rankList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the ViewHolder kept as the
			// tag saves repeated findViewById calls on reused rows.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rank_list_view_item, parent,
						false);
				holder = new ViewHolder();
				holder.rankLayout = (LinearLayout)convertView.findViewById(R.id.lapNumberLayout);
				/** 用于显示名次的数字 */
				holder.rankNumber = (TextView) convertView.findViewById(R.id.ranknumber);
				/** 用于显示解析到的用户昵称 */
				holder.nickName = (TextView) convertView
						.findViewById(R.id.nickname);
				/** 用于显示用户的分数 */
				holder.fraction = (TextView) convertView
						.findViewById(R.id.fraction);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RankEntity rankEntity = (RankEntity)getItem(position);
			// number is zero-based, so the first row shows "No 1:".
			holder.rankNumber.setText("No "+(rankEntity.getNumber()+1)+":");
			holder.nickName.setText(rankEntity.getNickName());
			// Appending a float gives text such as "100.0" for a score of 100.
			holder.fraction.setText(new StringBuilder().append(rankEntity.getFraction()).toString());
			return convertView;
		}
		
		@Override
		public int getCount() {
			return rankList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			RankEntity item = (RankEntity) getItem(position);
			// Item ids are the zero-based ranks, which equal positions because
			// analysisRankListData numbers the entries in order.
			return item.getNumber();
		}
		
		static class ViewHolder {
			LinearLayout rankLayout;
			TextView rankNumber;
			TextView nickName;
			TextView fraction;
		}

	}
	
	/**
	 * 方法用于从解析到的数据集合中解析数据
	 * 
	 * @param rankListData
	 *            原始数据
	 */
	private List<RankEntity> analysisRankListData(String rankListData) {
		List<RankEntity> rankList = new ArrayList<RankEntity>();
		// Entries are split on ';' and fields on ','; String.split drops trailing empty strings,
		// so eight entries followed by a final ';' give eight elements, not nine.
		String[] datas = rankListData.split(";");
		for (int i = 0; i < datas.length; i++) {
			RankEntity rankEntity = new RankEntity();
			/** 设置名次，即序号 */
			rankEntity.setNumber(i);
			// Each entry needs a name and a score: with no comma, entity[1] throws
			// ArrayIndexOutOfBoundsException, and a score that is not a number makes parseFloat
			// throw NumberFormatException.
			String[] entity = datas[i].split(",");
			/** 设置昵称 */
			rankEntity.setNickName(entity[0]);
			/** 设置分数 */
			rankEntity.setFraction(Float.parseFloat(entity[1]));
			rankList.add(rankEntity);
		}
		return rankList;
	}
	

	/**
	 * 方法用于生成排行榜的响应数据（当前为固定数据，未使用传入的参数）
	 * 
	 * @param responeData
	 *            响应数据
	 */
	private void analysisResponseData(String responeData) throws JSONException {
		// Of these values, onResume reads only result and ratio.
		rankResponse = new RankResponse();
		rankResponse.setBackStatus(1);
		rankResponse.setData("90");
		rankResponse.setErrorMsg("Success");
		rankResponse.setId(1);
		rankResponse.setRatio("你当前排名在90%");
		rankResponse.setResult("赵一,100;钱二,90;孙三,80;李四,70;周五,60;武六,50;郑七,40;王八,30;");
		rankResponse.setType("rank");
		rankResponse.setUserId("1");
	}

	/**
	 * 播放拼图成功时的音效
	 */
	private void playSuccessMusic() {
		try {
			if (mediaPlayer != null) {
				// Any earlier player is released before a new one is made, whether it is the one
				// from onCreate or one still playing from a previous resume.
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							LogTag.i("playSuccessMusic", "release MediaPlayer");
							// The listener sets the field to null after release, so onDestroy and
							// the next call skip a player that was already released.
							mediaPlayer.release();
							mediaPlayer = null;
						}

					});
			mediaPlayer.reset();
			// The sound comes from a fixed path under external storage; if the file is missing or
			// cannot be prepared, the exception is printed and no sound plays.
			File music = new File(Environment.getExternalStorageDirectory(),
					"FounderReader/data/music/Success.mp3");
			mediaPlayer.setDataSource(music.getAbsolutePath());
			// prepare blocks until the file is ready, so start can follow directly.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 辅助类，将每一个排行都定义成这样一个实体类
	 */
	private class RankEntity{
		/** 该成员变量表示排序的名次 */
		private int number;
		/** 该成员变量表示用户的昵称 */
		private String nickName;
		/** 该成员变量表示用户的分数 */
		private float fraction;
		public int getNumber() {
			return number;
		}
		public void setNumber(int number) {
			this.number = number;
		}
		public String getNickName() {
			return nickName;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public float getFraction() {
			return fraction;
		}
		public void setFraction(float fraction) {
			this.fraction = fraction;
		}
	}
}
