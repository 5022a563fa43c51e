/*
 * Builds the control bar for a repeater media plugin: a seek bar with a time readout, play/pause,
 * a source switch, A-B loop buttons and timed bookmarks drawn over the seek bar. The constructor
 * inflates the bar and sends every button to one click listener, and setMediaPlayer is expected
 * before use, since play, the mark methods and the mark list call the player directly. A
 * ProgressRefresher posted on mProgressRefresher reposts itself every 200 ms, moves the seek bar
 * and, in loop mode, seeks back to the A time. Bookmarks are kept by the player and also held as
 * views in mMarkPointers.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.repeater.Repeater;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.plugins.common.ItemOnItemClickListener;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomController extends PluginFrameLayout {
	private Context mContext;
	private Repeater mEntity;
	private LinearLayout mLiLayout;
	
	private PlayerControl mPlayer;
	private FrameLayout mFrameLayout;
	private SeekBar mSeekBar;
	private ImageButton mPlayPauseBtn;
	private TextView mCurrentTimerView;
	private StringBuilder mFormatBuilder;
	
	private ImageButton mSwitchBtn;
	/**
	 * Repeater state; written only by the A, B and stop buttons in btnOnClickListener, and read by
	 * shift and ProgressRefresher.
	 */
	private int mMode = MODE_NUMORL;
	/** 正常播放模式 */
	private static final int MODE_NUMORL = 100;
	/** 复读准备模式 */
	private static final int MODE_REPEATER_PREPARING = 101;
	/** 复读模式 */
	private static final int MODE_REPEATER = 102;
	private ImageButton mRepeaterABtn;
	private ImageButton mRepeaterBBtn;
	private ImageButton mStopRepeaterBtn;
	private RegionView mRepeaterArea;
	private ImageButton mAddedMarkBtn;
	private boolean mSeeking = false;
	/**
	 * Stays null until initMarkPointers runs, which show() triggers, so the addMark overloads need
	 * show() to have run first.
	 */
	private List<MarkPointerView> mMarkPointers = null;
	private ImageButton mMarkSettingBtn;
	/**
	 * Built once by showMarkList and reused on later openings.
	 */
	private PopupWindow mMarklist = null;
	
	private Formatter mFormatter;
	
	private static final int sDefaultTimeout = 3000;
	private static final int FADE_OUT = 200;
	private static final String TAG = "CustomController";
	private boolean mShowing;
	/**
	 * Tracks which switch icon is shown; flips between 1 and 2 on each switch click.
	 */
	private int currentPlayIndex = 1;
	/**
	 * Tags passed to repeater(); REPEATER_A has the same value as MODE_REPEATER, but tags and
	 * modes are only compared against different variables.
	 */
	private static final int REPEATER_A = 102;
	private static final int REPEATER_B = 103;

	/** Hides the controller when a fade-out message arrives. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Positions and durations are milliseconds, as stringForTime divides by 1000; getMarkDate
	 * returns bookmark times as decimal strings that are parsed with Integer.parseInt.
	 */
	public interface PlayerControl {
		void start();

		void pause();

		void reset();

		void release();

		boolean isPlaying();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int i);

		void addMark(int i);

		void deleteMark(int i);

		void shift();

		List<String> getMarkDate();

		BaseAdapter getMarkListAdapter();
	}

	public CustomController(Context context, Repeater repeater) {
		super(context);
		mContext = context;
		this.mEntity = repeater;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		// Sets the bar's own params (full width, 66 px high) before the inner layout is inflated
		// and added.
		setLayout();
		LayoutInflater myInflater = LayoutInflater.from(context);
		mLiLayout = (LinearLayout) myInflater.inflate(
				R.layout.repeater_control_bar_new, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 3);
		mLiLayout.setLayoutParams(layoutParams);

		addView(mLiLayout);
		mFrameLayout = (FrameLayout) mLiLayout.findViewById(R.id.progressbar);
		mSeekBar = (SeekBar) mLiLayout.findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(mBarChangeListener);
		mPlayPauseBtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_play_1);
		mPlayPauseBtn.setOnClickListener(btnOnClickListener);
		mCurrentTimerView = (TextView) mLiLayout.findViewById(R.id.currenttime);
		mSwitchBtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_switch);
		mSwitchBtn.setOnClickListener(btnOnClickListener);
		mRepeaterABtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_a);
		mRepeaterABtn.setOnClickListener(btnOnClickListener);
		mRepeaterBBtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_b);
		mRepeaterBBtn.setOnClickListener(btnOnClickListener);
		mStopRepeaterBtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_play_2);
		mStopRepeaterBtn.setOnClickListener(btnOnClickListener);
		mAddedMarkBtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_mark);
		mAddedMarkBtn.setOnClickListener(btnOnClickListener);
		mMarkSettingBtn = (ImageButton) mLiLayout.findViewById(R.id.repeater_mark_setting);
		mMarkSettingBtn.setOnClickListener(btnOnClickListener);
	}

	private void setLayout() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 66, 3);
		setLayoutParams(layoutParams);
	}

	public void setMediaPlayer(PlayerControl player) {
		mPlayer = player;
		// Only video players change the background; any other player keeps the layout's default.
		if (player instanceof VideoRepeater) {
			mLiLayout.setBackgroundResource(R.drawable.repeater_video_bg);
		}
	}

	public void setSwitchFunction(boolean flay) {
		mSwitchBtn.setVisibility(flay ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogTag.i("yoog", "onWindowFocusChanged()-------02");
	}

	/**
	 * Builds the list only on the first call, so repeated show() calls don't duplicate marks;
	 * saved times are replayed through addMark(int), which also passes each one to
	 * mPlayer.addMark. An empty saved list still leaves an empty, usable list.
	 */
	public void initMarkPointers() {
		if (mMarkPointers == null) {
			mMarkPointers = new ArrayList<MarkPointerView>();
			List<String> list = mPlayer.getMarkDate();
			if (list.isEmpty())
				return;
			for (int i = 0; i < list.size(); i++) {
				addMark(Integer.parseInt(list.get(i)));
			}
		}
	}

	/**
	 * Returns -1 with no player, 1 when it pauses and 0 when it starts; the click listener uses
	 * this as the report code, so -1 sends no report.
	 */
	public int playPauseClicked(View v) {
		final int code;
		if (mPlayer == null) {
			code = -1;
			return code;
		}
		if (mPlayer != null && mPlayer.isPlaying()) {
			code = 1;
			mPlayer.pause();
			// Stops the refresh chain so the seek bar stays still while paused.
			mProgressRefresher.removeCallbacksAndMessages(null);
		} else {
			code = 0;
			play();
		}
		updatePlayPause();
		return code;
	}

	public void play() {
		mPlayer.start();

		// Clears any earlier refresher before posting, so only one polling chain runs.
		mProgressRefresher.removeCallbacksAndMessages(null);

		mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
	}

	/**
	 * Skipped while the user drags (mSeeking) so the thumb isn't pulled away from the finger;
	 * returns the position, or 0 when skipped. Scales position to the bar range in long
	 * arithmetic: max 1000, position 30000, duration 120000 gives 250.
	 */
	private int setProgress() {
		if (mPlayer == null || mSeeking) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mSeekBar != null) {
			if (duration > 0) {
				long pos = (long) mSeekBar.getMax() * position / duration;
				mSeekBar.setProgress((int) pos);
			}
		}
		if (mCurrentTimerView != null) {
			StringBuffer sbf = new StringBuffer();
			sbf.append(stringForTime(position));
			// File.separator serves as the divider between current and total time.
			sbf.append(File.separator);
			sbf.append(stringForTime(duration));
			mCurrentTimerView.setText(sbf);
		}
		return position;
	}

	/**
	 * Reuses the shared builder, cleared first so output doesn't pile up: 3725000 ms gives hours
	 * 1, minutes 2, seconds 5, shown as "1:02:05"; 65000 ms gives "01:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	public void updatePlayPause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayPauseBtn.setImageResource(R.drawable.repeater_pause);
		} else {
			mPlayPauseBtn.setImageResource(R.drawable.repeater_play_1);
		}
	}
	
	/**
	 * Drops any A-B region before switching, then restarts the refresh chain.
	 */
	private void shift() {
		if(mMode == MODE_REPEATER || mMode == MODE_REPEATER_PREPARING)
			stopRepeater();
		if(mPlayer != null)
			mPlayer.shift();
		mProgressRefresher.removeCallbacksAndMessages(null);
		mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
	}
	
	/**
	 * Stores the time with the player, then places a view at that time's thumb x; the seek bar and
	 * region are raised so the mark stays beneath them.
	 */
	public void addMark(int msec) {
		mPlayer.addMark(msec);
		Point p = getTumbPositionByTimer(msec);
		MarkPointerView m = new MarkPointerView(mContext, p.x, p.y);
		m.setTimer(msec);
		mMarkPointers.add(m);
		mFrameLayout.addView(m);
		mSeekBar.bringToFront();
		if (mRepeaterArea != null)
			mRepeaterArea.bringToFront();
		mFrameLayout.invalidate();
	}
	/**
	 * Maps a time to x inside the padded track: width 520 with paddings 10 gives w 500, and 30000
	 * of 120000 ms gives 125 + 10 = 135. A duration of zero or less puts x at the track start
	 * instead of dividing.
	 */
	public Point getTumbPositionByTimer(int mesc) {
		Point p = new Point();
		int w = mSeekBar.getWidth() - mSeekBar.getPaddingLeft()
				- mSeekBar.getPaddingRight();
		if(mPlayer.getDuration() <= 0)
			p.x = mSeekBar.getPaddingLeft();
		else
			p.x = (int) ((long) w * mesc / mPlayer.getDuration()) + mSeekBar.getPaddingLeft();
		p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
		return p;
	}
	
	/**
	 * Scans from the end and removes only the first view whose time matches, so with duplicate
	 * times one view per call goes.
	 */
	public void deleteMark(int msec) {
		mPlayer.deleteMark(msec);
		for (int i = mMarkPointers.size() - 1; i >= 0; i--) {
			if (mMarkPointers.get(i).getTimer() == msec) {
				mFrameLayout.removeView(mMarkPointers.get(i));
				mMarkPointers.remove(i);
				break;
			}
		}
		mFrameLayout.invalidate();
	}
	/**
	 * Null entries are skipped; every other entry must be a decimal integer string or parseInt
	 * throws.
	 */
	public void deleteMultMark(List<String> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if(list.get(i) != null)
			deleteMark(Integer.parseInt(list.get(i)));
		}
	}
	
	/**
	 * The popup is inflated once; its handlers fetch the adapter through mPlayer on every click.
	 * Edit reveals delete and done, and done hides them again and dismisses the popup.
	 */
	private void showMarkList(View parent) {
		if (mMarklist == null) {
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			View view = myInflater.inflate(R.layout.repeater_mark_list, null);
			ListView list = (ListView) view.findViewById(com.syteria.readerx.R.id.list);
			list.setAdapter(mPlayer.getMarkListAdapter());
			list.setOnItemClickListener(new ItemOnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//埋点(书签跳转)
					if(mEntity != null){
						HashMap<String, Object> behavior = new HashMap<String, Object>();
						behavior.put("behaviorFun", 4);
						behavior.put("mediaType", mEntity.getFileType());
						readPluginInfo(26, behavior, mEntity.getId());
					}
					// Adapter items are time strings; tapping seeks there and refreshes the bar at
					// once rather than waiting for the next poll.
					String t = (String) ((Adapter) parent.getAdapter())
							.getItem(position);
					mPlayer.seekTo(Integer.parseInt(t));
					setProgress();
				}
			});
			Button editBtn = (Button) view.findViewById(com.syteria.readerx.R.id.edit);
			editBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MarkListAdapter) mPlayer.getMarkListAdapter())
							.setEditFlay(true);
					mPlayer.getMarkListAdapter().notifyDataSetInvalidated();
					((View) v.getParent()).findViewById(R.id.delete)
							.setVisibility(View.VISIBLE);
					((View) v.getParent()).findViewById(R.id.done)
							.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
				}
			});
			Button deleteBtn = (Button) view.findViewById(R.id.delete);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Held final so the confirm button deletes the selection as it was when delete
					// was tapped.
					final List<String> items = ((MarkListAdapter) mPlayer
							.getMarkListAdapter()).getSelectedPosition();
					if (items.isEmpty()) {
						Toast.makeText(mContext, "请选择需要删除的书签",
								Toast.LENGTH_SHORT).show();
					} else {
						new AlertDialog.Builder(mContext)
								.setTitle("确定删除书签")
								.setPositiveButton(com.syteria.readerx.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteMultMark(items);
												
												mPlayer.getMarkListAdapter().notifyDataSetInvalidated();
												mPlayer.getMarkListAdapter().notifyDataSetChanged();
											}
										})
								.setNegativeButton(com.syteria.readerx.R.string.cancel, null)
								.create().show();
					}
				}
			});
			Button doneBtn = (Button) view.findViewById(R.id.done);
			doneBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MarkListAdapter) mPlayer.getMarkListAdapter())
							.setEditFlay(false);
					mPlayer.getMarkListAdapter().notifyDataSetInvalidated();
					((View) v.getParent()).findViewById(com.syteria.readerx.R.id.edit)
							.setVisibility(View.VISIBLE);
					((View) v.getParent()).findViewById(R.id.delete)
							.setVisibility(View.GONE);
					v.setVisibility(View.GONE);
					mMarklist.dismiss();
				}
			});
			
			// As isPad() returns false, the popup is 280 by 300 transformed units.
			mMarklist = new PopupWindow(view, isPad() ? AndroidUtils
					.transform(300) : AndroidUtils.transform(280),
					isPad() ? AndroidUtils.transform(350) : AndroidUtils
							.transform(300));
		}
		// Focus, outside touch and background are set on every opening, not only at creation.
		mMarklist.setFocusable(true);
		mMarklist.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(0);
		mMarklist.setBackgroundDrawable(cd);
		if (isPad()) {
			int xPos = (int) mMarkSettingBtn.getX() - AndroidUtils.transform(150);
			int yPos = (int) mMarkSettingBtn.getY();
			mMarklist.showAsDropDown(parent, xPos, yPos);
		} else {
			// Centres the popup on the default display; this cast needs mContext to be a
			// ReaderActivity.
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			int posX = windowManager.getDefaultDisplay().getWidth() / 2
					- mMarklist.getWidth() / 2;
			int posY = windowManager.getDefaultDisplay().getHeight() / 2
					- mMarklist.getHeight() / 2;
			mMarklist.showAtLocation(
					((ReaderActivity) mContext).getReaderLayout(),
					Gravity.LEFT | Gravity.TOP, posX, posY);
		}
	}

	/**
	 * Always false, so the phone sizes and the centred placement are the ones used.
	 */
	private boolean isPad() {
		return false;
	}

	/**
	 * Creates the region view on the first A or B press; each press records the current thumb
	 * point and player time for that end.
	 */
	private void repeater(int tag) {
		if (mRepeaterArea == null) {
			mRepeaterArea = new RegionView(mContext, mSeekBar);
			mFrameLayout.addView(mRepeaterArea);
			mRepeaterArea.bringToFront();
		}
		Point p = getTumbPosition();
		if (tag == REPEATER_A) {
			mRepeaterArea.addPointA(p);
			mRepeaterArea.setStartTime(mPlayer.getCurrentPosition());
		} else if (tag == REPEATER_B) {
			mRepeaterArea.addPointB(p);
			mRepeaterArea.setEndTime(mPlayer.getCurrentPosition());
		}
	}

	/**
	 * Removing the region is what ends looping, since ProgressRefresher only loops while
	 * mRepeaterArea is non-null.
	 */
	private void stopRepeater() {
		if (mRepeaterArea != null) {
			mFrameLayout.removeView(mRepeaterArea);
			mRepeaterArea = null;
		}
		mFrameLayout.invalidate();
	}

	/**
	 * Any touch re-shows the bar and consumes the event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return true;
	}

	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Refreshes progress and the play icon, and builds the mark views on first use.
	 */
	public void show(int timeout) {
		setProgress();
		setVisibility(VISIBLE);
		if (!mShowing) {
			mShowing = true;
		}
		updatePlayPause();
		initMarkPointers();
	}

	/**
	 * Clears flags, resets the player and stops polling; nothing polls again until play, shift or
	 * the end of a seek drag.
	 */
	public void reset() {
		mSeeking = false;
		mShowing = false;
		if (mPlayer != null) {
			mPlayer.reset();
		}
		updatePlayPause();
		setProgress();
		if (mProgressRefresher != null)
			mProgressRefresher.removeCallbacksAndMessages(null);
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {
		setVisibility(INVISIBLE);
		if (mShowing) {
			mShowing = false;
		}
	}

	/**
	 * Draws a mark at the current thumb only; unlike addMark(int) it does not call the player or
	 * set a time on the view.
	 */
	public void addMark() {
		Point p = getTumbPosition();
		MarkPointerView m = new MarkPointerView(mContext, p.x, p.y);
		mFrameLayout.addView(m);
		mMarkPointers.add(m);
		mSeekBar.bringToFront();
		if (mRepeaterArea != null)
			mRepeaterArea.bringToFront();
	}

	/**
	 * Same x mapping from seek progress: progress 250 of max 1000 with w 500 gives 125 plus left
	 * padding.
	 */
	private Point getTumbPosition() {
		Point p = new Point();
		int w = mSeekBar.getWidth() - mSeekBar.getPaddingLeft()
				- mSeekBar.getPaddingRight();
		p.x = mSeekBar.getProgress() * w / mSeekBar.getMax()
				+ mSeekBar.getPaddingLeft();
		p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
		return p;
	}

	private Handler mProgressRefresher = new Handler();

	/**
	 * Reposts itself every 200 ms even with no player or a zero duration, so polling runs until
	 * callbacks are removed. In MODE_REPEATER it seeks to the start when position reaches the end
	 * or sits over 1000 ms before the start: with start 10000 and end 20000, 20000 or 8500 jump
	 * back, 9500 does not.
	 */
	class ProgressRefresher implements Runnable {

		public void run() {
			if (mPlayer != null && !mSeeking
					&& mPlayer.getDuration() != 0) {
				setProgress();
				if (mMode == MODE_REPEATER) {
					if (mRepeaterArea != null) {
						if (mPlayer.getCurrentPosition() >= mRepeaterArea
								.getEndTime()
								|| mRepeaterArea.getStartTime()
										- mPlayer.getCurrentPosition() > 1000) {
							mPlayer.seekTo(mRepeaterArea.getStartTime());
						}
					}
				}
			}
			// Removing before reposting keeps a single chain.
			mProgressRefresher.removeCallbacksAndMessages(null);
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}
	}

	private SeekBar.OnSeekBarChangeListener mBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Polling stops during a drag so setProgress can't fight the finger.
		public void onStartTrackingTouch(SeekBar bar) {
			mSeeking = true;
			mProgressRefresher.removeCallbacksAndMessages(null);
			show(sDefaultTimeout);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mSeeking = false;
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
			show(sDefaultTimeout);
		}

		// Only user moves seek, each one immediately, reporting behaviour 10. Progress maps back
		// to milliseconds: 250 of max 1000 with duration 120000 gives 30000.
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser || (mPlayer == null)) {
				return;
			}
			if(mEntity != null){
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				behavior.put("behaviorFun", 10);
				behavior.put("mediaType", mEntity.getFileType());
				readPluginInfo(26, behavior, mEntity.getId());
			}
			long duration = mPlayer.getDuration();
			long sec = progress * duration / mSeekBar.getMax();
			mPlayer.seekTo((int) sec);
			if (mCurrentTimerView != null) {
				StringBuffer sbf = new StringBuffer();
				sbf.append(stringForTime((int) sec));
				sbf.append(File.separator);
				sbf.append(stringForTime((int) duration));
				mCurrentTimerView.setText(sbf);
			}
		}
	};
	/**
	 * Handles every button; behaviorId picks the report code, and it stays -1 for A, the mark list
	 * and unknown ids, so those send nothing. Each click ends by re-showing the bar.
	 */
	private ButtonOnClickListener btnOnClickListener = new ButtonOnClickListener() {

		@Override
		public void onClick(View v) {
			int behaviorId = -1;
			switch (v.getId()) {
			case R.id.repeater_play_1:
				behaviorId = playPauseClicked(v);
				break;
			case R.id.repeater_switch:
				behaviorId = 5;
				shift();
				if (currentPlayIndex == 1) {
					mSwitchBtn.setImageResource(R.drawable.player_switch_2);
					currentPlayIndex = 2;
				} else {
					mSwitchBtn.setImageResource(R.drawable.player_switch_1);
					currentPlayIndex = 1;
				}
				break;
			case R.id.repeater_a:
				repeater(REPEATER_A);
				// A only prepares; looping starts once B records the end time.
				mMode = MODE_REPEATER_PREPARING;
				break;
			case R.id.repeater_b:
				behaviorId = 6;
				repeater(REPEATER_B);
				// From here ProgressRefresher loops between the recorded start and end times.
				mMode = MODE_REPEATER;
				break;
			case R.id.repeater_play_2:
				behaviorId = 7;
				stopRepeater();
				mMode = MODE_NUMORL;
				break;
			case R.id.repeater_mark:
				behaviorId = 8;
				addMark(mPlayer.getCurrentPosition());
				break;
			case R.id.repeater_mark_setting:
				showMarkList(v);
				break;
			default:
				break;
			}
			show(sDefaultTimeout);
			//埋点(点击事件)
			if(mEntity != null && behaviorId != -1){
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				behavior.put("behaviorFun", behaviorId);
				behavior.put("mediaType", mEntity.getFileType());
				readPluginInfo(26, behavior, mEntity.getId());
			}
		}
	};
}
