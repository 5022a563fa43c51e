/*
 * Plays the slide video for one presentation and lets the user jump between slides through a
 * thumbnail list. The constructor builds the video path from the parent's location, inflates the
 * layout, wires the list and adds the layout to the parent. A tapped row, next() or pre() marks a
 * slide in the adapter and calls intervalPlayback, which seeks to the slide's start and schedules
 * a timer task that pauses the video at its end. Thumbnails are decoded once per position into
 * mImages, which the adapter fills and destory() recycles.
 */
package com.galvovex.dps.view.plugins.ppt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainView {
	private ListView mDirectoryListView; // ppt缩略图列表 layout
	private PowerPointView mParent;
	private LinearLayout mLinearLayout; // ppt设置Layout
	private DirectoryAdapter mDirectoryAdapter;
	/**
	 * Left protected because PowerPointView.onRender reads it to show the video again after
	 * destory() hid it.
	 */
	protected VideoView mVideoView;

	private String mVideoPath;
	private Timer mTimer; // 计数器
	/**
	 * Holds the single pending pause; intervalPlayback cancels it before scheduling a fresh one.
	 */
	private TimerTask mTimerTask; // 计数器执行的任务

	/**
	 * 缓存图片的hashmap
	 */
	private HashMap<Integer, Bitmap> mImages;

	@SuppressWarnings("unused")
	private static final String TAG = "MainView";
	private Context mContext;

	public MainView(Context context, PowerPointView parent, List<Node> nodeList) {
		mContext = context;
		mParent = parent;
		mImages = new HashMap<Integer, Bitmap>();

		// The video is expected at <PPT location>/ppt.mp4.
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(mParent.getPPTLocation());
		strBuffer.append(File.separator);
		strBuffer.append("ppt.mp4");
		mVideoPath = strBuffer.toString();
		AndroidUtils.enDeCryption(mVideoPath);

		mLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ppt_layout, null);
		mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mDirectoryListView = (ListView) mLinearLayout.findViewById(R.id.directory_list);
		// The list starts hidden; showDirectoryView and hiddenDirectoryView toggle it in response
		// to horizontal flings in PowerPointView.
		mDirectoryListView.setVisibility(View.GONE);

		mVideoView = (VideoView) mLinearLayout.findViewById(R.id.video);
		mVideoView.setVideoPath(mVideoPath);
		// VideoView.seekTo takes milliseconds, so this shows the frame at 1000 ms without starting
		// playback; reset() returns here too.
		mVideoView.seekTo(1000);

		mDirectoryAdapter = new DirectoryAdapter(context, nodeList);
		// The adapter keeps the same list reference it is given, so nodes added to it later appear
		// as rows.
		mDirectoryListView.setAdapter(mDirectoryAdapter);

		// While a finger is down on the list, the third ancestor of mLinearLayout and those above
		// it are told not to intercept, so the list can scroll inside the page; ACTION_UP lifts
		// the block. Returning false leaves normal ListView handling, including item clicks, in
		// place.
		mDirectoryListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogTag.i("MainView", "ACTION_DOWN");
					mLinearLayout.getParent().getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					LogTag.i("MainView", "ACTION_MOVE");
					break;
				case MotionEvent.ACTION_UP:
					LogTag.i("MainView", "ACTION_UP");
					mLinearLayout.getParent().getParent().getParent()
							.requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		mDirectoryListView.setOnItemClickListener(onItemClickListener);

		parent.addView(mLinearLayout);

	}

	/**
	 * Last tapped row, or -1 before any tap. Only onItemClick sets it, so next() and pre() leave
	 * it unchanged and invalideMainView replays the last tapped slide.
	 */
	private int arg = -1;
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			LogTag.i("MainView", "onItemClick()");
			mDirectoryAdapter.setSelectedPosition(position);
			arg = position;
			// Redraws the rows so the red highlight moves to the tapped position.
			mDirectoryAdapter.notifyDataSetInvalidated();
			Node n = (Node) mDirectoryAdapter.getItem(position);
			intervalPlayback(n);
		}
	};

	/**
	 * Plays one slide's segment: seeks to its start in milliseconds, starts the video and
	 * schedules a pause after the segment length. For example, startTime 2.5 and endtime 6.0 seek
	 * to 2500 ms and pause 3500 ms later. A TimerTask cannot be scheduled twice, so any pending
	 * task is cancelled and a new one is made, which also keeps an earlier slide's pause from
	 * cutting this segment short.
	 */
	private void intervalPlayback(Node n) {
		mVideoView.seekTo((int) (n.getStartTime() * 1000));

		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimerTask == null)
			mTimerTask = new MainView.MyTimerTask();

		// Removes the cancelled task from the timer's queue.
		mTimer.purge();
		mVideoView.start();
		mTimer.schedule(mTimerTask, (int) ((n.getEndtime() - n.getStartTime()) * 1000));
		LogTag.i("MainView", "timer start");

	}

	/**
	 * Runs on the Timer's own thread once the segment time has elapsed.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			mVideoView.pause();
			LogTag.i("MainView", "pause the videoview and purge the timer");
		}
	}

	/**
	 * Hides the list, moves the video back to 1000 ms and highlights the first row; arg keeps its
	 * value.
	 */
	public void reset() {
		mDirectoryListView.setVisibility(View.GONE);
		mVideoView.seekTo(1000);
		mDirectoryAdapter.setSelectedPosition(0);
		mDirectoryAdapter.notifyDataSetInvalidated();
	}

	public void showDirectoryView() {
		mDirectoryListView.setVisibility(View.VISIBLE);
	}

	public void hiddenDirectoryView() {
		mDirectoryListView.setVisibility(View.GONE);
	}

	/**
	 * At the last row selectNext returns false, so only a toast is shown and playback is
	 * untouched.
	 */
	public void next() {
		if (mDirectoryAdapter.selectNext()) {
			mDirectoryAdapter.notifyDataSetInvalidated();

			Node n = (Node) mDirectoryAdapter.getItem(mDirectoryAdapter
					.getSelectedPosition());
			intervalPlayback(n);
		} else {
			Toast.makeText(mContext, "已经是最后一页。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * At the first row selectPre returns false, so only the toast is shown.
	 */
	public void pre() {
		if (mDirectoryAdapter.selectPre()) {
			mDirectoryAdapter.notifyDataSetInvalidated();

			Node n = (Node) mDirectoryAdapter.getItem(mDirectoryAdapter
					.getSelectedPosition());
			intervalPlayback(n);
		} else {
			Toast.makeText(mContext, "已经是最后一页。", Toast.LENGTH_SHORT).show();
		}
	}

	public void releaseResources() {
	}

	/**
	 * The timer is cancelled and set to null because a cancelled Timer rejects new schedules;
	 * intervalPlayback then builds a fresh one. The video view is hidden here, and
	 * PowerPointView.onRender makes it visible again.
	 */
	public void destory() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		if (mVideoView != null) {
			mVideoView.pause();
			mVideoView.destroyDrawingCache();
			mVideoView.clearFocus();
			mVideoView.setVisibility(View.GONE);
		}
		// Recycles each cached thumbnail not already recycled, then clears the map so getView
		// decodes the images again.
		if (!mImages.isEmpty()) {
			for (Map.Entry<Integer, Bitmap> bmp : mImages.entrySet()) {
				if (!bmp.getValue().isRecycled()) {
					bmp.getValue().recycle();
				}
			}
			mImages.clear();
		}
	}

	/**
	 * Replays the remembered slide, falling back to the first row when no row has been tapped.
	 */
	public void invalideMainView() {
		if (arg == -1) {
			arg = 0;
		}
		mDirectoryAdapter.setSelectedPosition(arg);
		mDirectoryAdapter.notifyDataSetInvalidated();
		Node n = (Node) mDirectoryAdapter.getItem(arg);
		intervalPlayback(n);
	}

	/**
	 * Tracks the highlighted row in selectedPosition, separate from the ListView's own selection;
	 * selectPre and selectNext move it one step within 0 to size-1 and report whether they moved.
	 */
	public class DirectoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Node> mList;
		private int selectedPosition = 0;

		public DirectoryAdapter(Context context, List<Node> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * At position 0 it returns false and leaves the index unchanged.
		 */
		public boolean selectPre() {
			boolean isSuccess = false;
			if (mList != null && !mList.isEmpty() && selectedPosition > 0) {
				selectedPosition -= 1;
				isSuccess = true;
			}
			return isSuccess;
		}

		/**
		 * With 3 nodes, position 2 is the end: the check 2 < 2 fails and false is returned.
		 */
		public boolean selectNext() {
			boolean isSuccess = false;
			if (mList != null && !mList.isEmpty()
					&& selectedPosition < mList.size() - 1) {
				selectedPosition += 1;
				isSuccess = true;
			}
			return isSuccess;
		}

		class DirectoryHolder {
			ImageView iv;
			LinearLayout lilayout;
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return (mList != null && !mList.isEmpty() ? mList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (mList != null && !mList.isEmpty() ? mList.get(position)
					: null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * When a recycled convertView is passed in, its holder is reused, so findViewById runs
		 * only once per inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DirectoryHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ppt_directory_item,
						null);
				holder = new DirectoryHolder();
				holder.lilayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout);
				holder.iv = (ImageView) convertView
						.findViewById(com.syteria.readerx.R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (DirectoryHolder) convertView.getTag();
			}

			Bitmap bitmap = null;
			// Each position's thumbnail is decoded at most once, scaled to
			// AndroidUtils.transform(80) on both sides, and stored in the outer mImages; later
			// calls reuse it until destory() clears the map.
			if (!mImages.containsKey(position)) {
				bitmap = BitmapUtils.scaleImageFile(mList.get(position)
						.getImagePath(), AndroidUtils.transform(80), AndroidUtils.transform(80));
				mImages.put(position, bitmap);
			} else {
				bitmap = mImages.get(position);
			}
			holder.iv.setImageBitmap(bitmap);

			// Both branches set a colour because recycled rows may still carry the highlight from
			// another position.
			if (selectedPosition == position) {
				holder.lilayout.setBackgroundColor(Color.RED);
			} else {
				holder.lilayout.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}
	}

}
