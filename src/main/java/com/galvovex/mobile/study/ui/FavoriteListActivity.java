/*
 * Shows the user's favourite categories as a list and opens PaperExerciseActivity for the one
 * tapped. Each onResume calls updateFavList, whose worker thread builds row maps with
 * loadFavouriteList, stores them in the shared data field and then signals handler. On the main
 * thread, handler binds those maps with a SimpleAdapter. When there are none, it clears the
 * adapter and shows the empty text instead.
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
import com.galvovex.mobile.study.entity.Favourite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String CLASSTAG = FavoriteListActivity.class
			.getSimpleName();

    private Button backHomeButton;
	private ListView favListView = null;

	private TextView empty;

	private SimpleAdapter adapter = null;

	/**
	 * Written by the worker thread in updateFavList and read by handler after the message arrives;
	 * null means there are no favourites.
	 */
	List<Map<String, Object>> data = null;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.favourite_list_activity);
		favListView = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		favListView.setEmptyView(empty);

        backHomeButton = (Button) findViewById(R.id.btn_back);
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
		favListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("mobile study", " " + CLASSTAG + " onResume");
		// 更新收藏列表
		updateFavList();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Update favourite list using background thread
	 */
	private void updateFavList() {
		new Thread(new Runnable() {
			public void run() {
				data = loadFavouriteList();
				// The signal is sent only after data is assigned, so the handler reads the
				// finished list.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Log.v("mobile study", " " + CLASSTAG
					+ " worker thread done, setup ReviewAdapter");

			/*
			 * The background thread is done, setup the list
			 */
			if ((data == null) || (data.size() == 0)) {
				empty.setText(getResources().getString(R.string.empty_fav_text));
				favListView.setAdapter(null);
			} else {
				adapter = new SimpleAdapter(FavoriteListActivity.this, data, // data
																				// source
						R.layout.favourite_item, // layout resource
						// cursor field names
						new String[] { "icon", "title", "fav_count" },
						// view ID's data should be bound to
						new int[] { R.id.favIcon, R.id.catTitle, R.id.favCount });

				favListView.setAdapter(adapter);

			}

		}

	};

	/***************************************
	 * Builds the list rows from the stored favourites, or returns null when there are none
	 */
	private List<Map<String, Object>> loadFavouriteList() {

		List<Map<String, Object>> list = null;

		DataProvider dataProvider = DaoFactory.getDataProvider();
		List<Favourite> favouriteEntities = dataProvider.getFavouriteList();
		if ((favouriteEntities != null) && (favouriteEntities.size() > 0)) {
			list = new ArrayList<Map<String, Object>>();
			for (Favourite entity : favouriteEntities) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Only icon, title and fav_count are bound to views. categoryid travels in the row
				// map so that onItemClick can read it.
				map.put("icon", R.drawable.fav_icon);
				map.put("categoryid", entity.categoryId);
				map.put("title", entity.categoryName);
				// The favourite count is filled into the fav_label_count string resource template,
				// for example a favCount of 5 is inserted as its argument.
				map.put("fav_count",
						String.format(
								getResources().getString(
										R.string.fav_label_count),
								entity.favCount));
				list.add(map);
			}
		}
		return list;

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item at each position is the row map built in loadFavouriteList, so every row has a
		// categoryid entry.
		String categoryId = ((Map<?, ?>) favListView.getItemAtPosition(position))
				.get("categoryid").toString();

		Intent intent = new Intent(this, PaperExerciseActivity.class);
		intent.putExtra("categoryId", categoryId);
		// Passes a category id with examMode 3, where ExerciseListActivity passes a paper id
		// instead.
		intent.putExtra("examMode", 3);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
