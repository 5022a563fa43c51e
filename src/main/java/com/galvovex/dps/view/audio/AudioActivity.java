/*
 * Plays a list of audio tracks with play/pause, previous/next, shuffle, a track list, a seek bar
 * and fling gestures for seeking and volume. initList loads the tracks from
 * TextBookSQLiteDatabase. play maps a path to a list index, records statistics and read progress,
 * then either plays the file directly or first decodes it on a background task into one shared
 * temp file. One MediaPlayer lives in mediaPlayer and is released on completion, on a track change
 * and on exit. The static position and mURL let a paused track resume where it stopped, and a
 * Handler chain of ProgressRefresher runs every 200 ms to move the seek bar and time labels.
 */
package com.galvovex.dps.view.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioActivity extends Activity implements OnClickListener {

	private static final String TAG = "AudioPlay";
	/**
	 * Temp file that holds the decoded copy of an encoded track; it is deleted before a new decode
	 * and on exit.
	 */
	private static final String PLAY_FILE = Constant.TEXTBOOK_AUDIOPATH + "/_audio_tmp";
	private ImageButton mVolumeBtn;
	private SeekBar mVolumeBar;
	private ImageButton mRandomBtn, mReturnBtn, mPrevBtn, mNextBtn,
			mPlayPauseBtn, mListBtn;
	private ListView mListView = null;
	private LinearLayout listLayout = null;
	private TextView mTitle;
	private ArrayList<TextBook> list = new ArrayList<TextBook>();
	private AudioManager mAudioManager = null;
	private int maxVolume, currentVolume;
	private boolean mSeeking = false;
	private SeekBar mSeekBar;
	private TextView mCurrentTimerView, mAllTimerView;
	private boolean isPause = false;
	private Handler mProgressRefresher = new Handler();
	/**
	 * Static, so the saved offset in ms and the path of the last started track outlive this
	 * instance; playMediaFile seeks to position only when the path it gets equals mURL.
	 */
	private static int position;
	private static String mURL;
	/**
	 * index is the current row in list, shared by play, getIndex, change and the shuffle marks;
	 * duration is in ms and is refreshed from the player.
	 */
	private int index = 0, duration;
	public static int[] randomIDs = null;
	public static int randomNum = 0;
	public static boolean random_flag = false;
	/**
	 * One flag per track that marks it as played in shuffle mode, plus one extra last slot that
	 * holds the shuffle on/off switch, so the array is sized list.size() + 1.
	 */
	private boolean[] random;
	private LayoutInflater mLayoutInflater;
	private MediaPlayer mediaPlayer;
	private TextBookSQLiteDatabase mBookSQLiteDatabase;
	private GestureDetector gestureDetector;
	private SharedPreferences mSp;
	private String userId;
	private ImageView AlbumPic;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private boolean isUpLoad=false;
	/**
	 * Read-progress text put into the education record meta by upLoadProgress; updateReadProgress
	 * sets it.
	 */
	private String upLoadProgress;
	/**
	 * Makes exit run once, and stops a decode that ends after exit from starting playback.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones get their own layout locked to sensor portrait; the pad layout sets no
		// orientation here.
		if (!DPSApplication.isPad) {
			setContentView(R.layout.audio_phone);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setContentView(R.layout.audio);
		}
		mSp = getSharedPreferences("data", MODE_PRIVATE);
		userId = mSp.getString("user_id", null);
		// Read again in exit, so a change made while this screen is open is still honoured.
		isUpLoad = mSp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		String tURL = getIntent().getStringExtra("audio_url");
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		AlbumPic = (ImageView) findViewById(R.id.albumPic);
		randomIDs = new int[5];
		mCurrentTimerView = (TextView) findViewById(R.id.currenttime_audio);
		mAllTimerView = (TextView) findViewById(R.id.alltime_audio);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Fed from onTouchEvent; its listener turns flings into seeking or volume steps.
		gestureDetector = new GestureDetector(this, new ClickLisener());
		mVolumeBtn = (ImageButton) findViewById(R.id.volume_audio);
		mVolumeBtn.setOnClickListener(this);
		mVolumeBar = (SeekBar) findViewById(R.id.volume_bar_audio);
		mVolumeBar.setMax(maxVolume);
		mVolumeBar.setProgress(currentVolume);
		mVolumeBar.setOnSeekBarChangeListener(mVBarChangeListener);
		mRandomBtn = (ImageButton) findViewById(R.id.audio_random);
		mRandomBtn.setOnClickListener(this);
		mPlayPauseBtn = (ImageButton) findViewById(R.id.audio_play);
		mPlayPauseBtn.setOnClickListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar_audio);
		mSeekBar.setOnSeekBarChangeListener(mBarChangeListener);
		mPrevBtn = (ImageButton) findViewById(R.id.audio_prev);
		mPrevBtn.setOnClickListener(this);
		mNextBtn = (ImageButton) findViewById(R.id.audio_next);
		mNextBtn.setOnClickListener(this);
		mReturnBtn = (ImageButton) findViewById(R.id.audio_return);
		mReturnBtn.setOnClickListener(this);
		mListBtn = (ImageButton) findViewById(R.id.audio_list);
		mListBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.audio_title);
		mListView = (ListView) findViewById(R.id.audio_list_view);
		listLayout = (LinearLayout) findViewById(R.id.audio_list_ll);
		AudioListAdapter adapter = new AudioListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(adapter);
		// Must run before play, because play looks up the path in list and playMediaFile writes
		// into random.
		initList();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// isPause is false on a new instance, so the track from the audio_url extra starts at
		// once.
		if (!isPause) {
			play(tURL);
		}
		// The volume button and bar are set up but hidden, so volume changes only through vertical
		// flings.
		mVolumeBar.setVisibility(View.INVISIBLE);
		mVolumeBtn.setVisibility(View.INVISIBLE);
	}

	private void initList() {
		if (mBookSQLiteDatabase == null) {
			mBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		}
		list = mBookSQLiteDatabase.getBookTempAudio(3);
		File baseCatalogFile = new File(Constant.TEXTBOOK_AUDIOPATH);
		// Every track starts unplayed and shuffle starts off; the extra last slot is the switch.
		random = new boolean[list.size() + 1];
		Gson mGson = new Gson();
		Log.d(TAG, "----list----" + mGson.toJson(list));
	}

	@Override
	protected void onResume() {
		super.onResume();
		DurationStatistisUtil.check(this);
		// onPause may have paused the player; calling play with the same mURL reuses the paused
		// player or the decoded temp file.
		if (isPause) {
			play(mURL);
		}
	}

	public void onClick(View v) {

		// Any exception thrown by a case below ends in a short toast rather than a crash.
		try {
			switch (v.getId()) {
			case R.id.audio_return:
				exit();
				break;
			case R.id.audio_list:
				if (listLayout.getVisibility() == View.INVISIBLE) {
					listLayout.setVisibility(View.VISIBLE);
					listLayout.bringToFront();
					mListBtn.setImageResource(R.drawable.audio_list_on);
				} else {
					listLayout.setVisibility(View.INVISIBLE);
					mListBtn.setImageResource(R.drawable.audio_list_off);
				}
				break;
			case R.id.audio_prev:
				// In shuffle mode previous picks a random unplayed track just like next; otherwise
				// it steps back and stops at the first track.
				if (random[random.length - 1]) {
					change(getIndex());
				} else {
					index--;
					if (index < 0) {
						index = 0;
					}
					change(index);
				}
				break;
			case R.id.audio_play:
				if (isPause) {
					play(mURL);
				} else {
					pause();
				}
				break;
			case R.id.audio_next:
				change(getIndex());
				break;
			case R.id.audio_random:
				// Flips only the switch slot; the per-track played marks stay as they were.
				if (random[random.length - 1]) {
					mRandomBtn.setImageResource(R.drawable.audio_loop);
					random[random.length - 1] = false;
				} else {
					mRandomBtn.setImageResource(R.drawable.audio_random);
					random[random.length - 1] = true;
				}
				break;
			case R.id.volume_audio:
				// Toggles between 0 and 1 and changes only currentVolume and the bar; a
				// setProgress call from code is not fromuser, so the bar listener leaves
				// currentVolume alone.
				if (currentVolume == 0) {
					mVolumeBtn.setImageResource(R.drawable.video_volume_on);
					currentVolume = 1;
					mVolumeBar.setProgress(1);
				} else {
					mVolumeBtn.setImageResource(R.drawable.video_volume_off);
					currentVolume = 0;
					mVolumeBar.setProgress(0);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "播放文件出现错误",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Picks the next track and stores it in index. Shuffle takes the first unplayed track from a
	 * random start; sequential order wraps to 0 after the last track.
	 */
	private int getIndex() {
		if (random[random.length - 1]) {
			// Example with 5 tracks: startOffset 3 checks rows 3, 4, 0, 1, 2 in turn and returns
			// the first unplayed one.
			int startOffset = (int) (Math.random() * list.size());
			for (int i = 0; i < list.size(); i++) {
				if (!random[(i + startOffset) % list.size()]) {
					index = (i + startOffset) % list.size();
					return index;
				}
			}
			// 重新生成
			random = new boolean[list.size() + 1];
			random[random.length - 1] = true;
			index = (index + 1) % list.size();
		} else {
			// Example with 5 tracks: index 3 becomes 4, and 4 + 2 > 5 leaves it at 4 % 5 = 4; the
			// next call makes 5, which wraps to 0.
			index++;
			if ((index + 1) + 1 > list.size()) {
				index = index % list.size();
			}
		}
		return index;
	}

	private void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// Saved so that play can seek back to this offset when it resumes.
			position = mediaPlayer.getCurrentPosition();
			isPause = true;
			mPlayPauseBtn.setBackgroundResource(R.drawable.audio_control_play);
		}
	}

	private void play(String path) {
		Log.d(TAG, "---path---" + path);
		Gson gson = new Gson();
		Log.d(TAG, "list---" + gson.toJson(list));
		// An empty path gives a toast; any other path is matched to a track by its file name.
		if (!"".equals(path)) {
			String name = path.substring(path.lastIndexOf(File.separator) + 1);
			// The first track whose local name is contained in the file name wins; with no match,
			// index keeps its earlier value.
			for (int i = 0; i < list.size(); i++) {
				if (name.contains(list.get(i).getLocalBookName())) {
					index = i;
					break;
				}
			}
			if (index < list.size()) {
				updateReadProgress(list.get(index));
				String displayName = list.get(index).getBookName();
				Log.d(TAG, "displayName---" + displayName);
				mTitle.setText(displayName);
				// Starts a fresh duration-statistics record for this track, with zero time read so
				// far.
				DurationStatistisUtil.bookId = list.get(index).getTextBookId();
				DurationStatistisUtil.resourceStartTime = System.currentTimeMillis();
				DurationStatistisUtil.resourceDureation = 0L;
				DurationStatistisUtil.resourceUpdateTime = DurationStatistisUtil.resourceStartTime;
				DurationStatistisUtil.parentId = null;
				DurationStatistisUtil.bookType = list.get(index).getBookType();
				DurationStatistisUtil.readResourceInfo(DurationStatistisUtil.resourceStartTime,
						DurationStatistisUtil.resourceUpdateTime,
						0L,
						DurationStatistisUtil.bookType, 0,0,DurationStatistisUtil.bookId,
						DurationStatistisUtil.parentId);
				File musicFile = new File(path);
				if (musicFile.exists()) {
					mPlayPauseBtn
							.setBackgroundResource(R.drawable.audio_control_pause);
					// A non-zero download type is played from the decoded temp file; type 0 plays
					// the file itself.
					if (list.get(index).getDownloadType() != 0) {
						File pf = new File(PLAY_FILE);
						if (pf.exists()) {
							// The temp file already holds this track only if the path equals the
							// last started one, so the decode is skipped.
							if (path.equals(mURL)) {
								playMediaFile(path, PLAY_FILE);
							} else {
								// Deleted before decoding because the decoder opens it with "rw",
								// which does not truncate, so bytes from a longer earlier track
								// would stay at the end.
								pf.delete();
								DeSourceAsyncTask deSourceThread = new DeSourceAsyncTask();
								String[] mParams = new String[2];
								mParams[0] = path;
								mParams[1] = PLAY_FILE;
								deSourceThread.execute(mParams);
							}
						} else {
							DeSourceAsyncTask deSourceThread = new DeSourceAsyncTask();
							String[] mParams = new String[2];
							mParams[0] = path;
							mParams[1] = PLAY_FILE;
							deSourceThread.execute(mParams);
						}
					} else {
						playMediaFile(path, path);
					}
				} else {
					Toast.makeText(getApplicationContext(), "播放文件出错",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "文件路径不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void playMediaFile(String path, String dataSource) {

		try {
			// A new player is prepared synchronously; it seeks to the saved offset only when
			// resuming the same path, and otherwise records the path as mURL.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(dataSource);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				mediaPlayer.start();
				if (path.equals(mURL)) {
					mediaPlayer.seekTo(position);
				} else {
					mURL = path;
				}
			} else {
				mediaPlayer.start();
				mediaPlayer.seekTo(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isPause = false;
		// Marks the track as played, so shuffle mode skips it until every track has been played.
		random[index] = true;
		duration = mediaPlayer.getDuration();
		// Begins the refresh chain; ProgressRefresher clears pending callbacks before each repost,
		// so extra posts collapse into one chain.
		mProgressRefresher.postDelayed(new ProgressRefresher(), 200);

		// On completion the player is released and cleared so the next track builds a new one,
		// then playback moves on through getIndex.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer = null;
				isPause = true;
				mPlayPauseBtn
						.setBackgroundResource(R.drawable.audio_control_play);
				change(getIndex());
			}
		});
	}

	/**
	 * 功能:复制加密声音源文件到临时文件 参数1：声音源文件名／参数2：临时文件名
	 */
	private boolean decodeAudioSource(String filePath1, String filePath2) {
		// 加密文件每段要截取的4个字节为无用字符，不能播放
		int skipByteCount = 4;
		// The source is made of 1028-byte blocks, and the first 1024 bytes of each block are kept.
		// Example: 2100 bytes give 2 full blocks (2048 bytes written) and a rest of 44, of which
		// 40 are written at offset 2048.
		long readSkip = 0;
		long writeSkip = 0;
		long restReadSkip = 0;
		long readOffset = 0;
		long writeOffset = 0;
		long restReadOffset = 0L;
		long restWriteOffset = 0L;
		File readfile = new File(filePath1);
		File writefile = new File(filePath2);
		RandomAccessFile read = null;
		RandomAccessFile write = null;
		boolean decodeSuccess = false;
		// 每次读1024字节并丢掉4个字节
		int byteCount = 1024;
		// Files of 4 bytes or fewer skip the copy and return false.
		if (readfile.length() > skipByteCount) {
			long copyTimes = readfile.length() / (byteCount + skipByteCount);
			// 加密的文件剩余待拷贝的字节数
			long restByteCount = readfile.length()
					% (byteCount + skipByteCount);
			LogTag.i("decodeAudioSource", "copyTimes: " + copyTimes
					+ ", restByteCount: " + restByteCount);
			try {
				read = new RandomAccessFile(readfile, "r");
				write = new RandomAccessFile(writefile, "rw");
				byte[] buff = new byte[byteCount];
				// Block i is read from offset i * 1028 and written to offset i * 1024; after the
				// loop readSkip and writeSkip hold the offsets of the last full block.
				for (int i = 0; copyTimes > 0; i++, copyTimes--) {
					// 跳过每段的4个字节,每次要跳过的字节
					readSkip = i * (byteCount + skipByteCount);
					writeSkip = i * (byteCount);
					readOffset = readSkip;
					writeOffset = writeSkip;
					read.seek(readOffset);
					write.seek(writeOffset);
					// 写进临时文件
					if (read.read(buff) > 0) {
						write.write(buff);
					}
				}
				// 处理剩余字节
				if (restByteCount > skipByteCount) {
					// 加密文件读取文件指针移动
					restReadSkip = skipByteCount + byteCount;
					restReadOffset = readSkip + restReadSkip;
					// 临时文件写入文件指针移动
					restWriteOffset = writeSkip + byteCount;
					// 处理readfile文件大小小于1024字节的情况
					if (readfile.length() < byteCount) {
						restReadOffset = 0;
						restWriteOffset = 0;
					}
					read.seek(restReadOffset);
					write.seek(restWriteOffset);
					byte[] buff2 = new byte[(int) (restByteCount - skipByteCount)];
					// 写入剩余字节中去掉4个字节后的部分
					if (read.read(buff2) > 0) {
						write.write(buff2);
					}
				}
				// Reached only when no I/O exception was thrown; the streams are closed either way
				// in finally.
				decodeSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (read != null) {
						read.close();
					}
					if (write != null) {
						write.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return decodeSuccess;
	}

	/**
	 * Runs decodeAudioSource off the UI thread and starts playback on the UI thread once it
	 * succeeds.
	 */
	public class DeSourceAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String path;

		@Override
		protected Boolean doInBackground(String... params) {
			// Kept so onPostExecute can pass the source path to playMediaFile, where it is
			// compared with mURL.
			path = params[0];
			return decodeAudioSource(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (!result) {
				LogTag.i("audioactivity", "解密播放文件出错");
				Toast.makeText(getApplicationContext(), "解密播放文件出错",
						Toast.LENGTH_SHORT).show();
			} else if (!isExit) {
				// Plays only while the screen is open; exit() may have run during the decoding.
				playMediaFile(path, PLAY_FILE);
			}
		}

	}

	/**
	 * Order matters: the temp file is deleted and the player released first, progress is then
	 * saved and optionally synced, and statistics are sent off the UI thread before finishing.
	 * It runs once; a later call, such as the one from onDestroy, does nothing.
	 */
	public void exit() {
		if (isExit) {
			return;
		}
		isExit = true;
		File file = new File(PLAY_FILE);
		if (file.exists()) {
			file.delete();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mProgressRefresher.removeCallbacksAndMessages(null);
		isUpLoad = mSp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		upLoadProgress();
		String bookID = mSp.getString("bookID", null);
		if (isUpLoad) {
			SynEpubEducationRecordManager.SyncUpLoadEducationRecord(this,userId,bookID);
		}
		
		StatisticManager statisticManager = new StatisticManager(AudioActivity.this);
		new Thread(statisticManager).start();
		this.finish();
	}

	/**
	 * 手机点击物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to exit and consumes the key; any other key returns false without being
		// passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

	/**
	 * Shows list as the track list and acts as its click handler.
	 */
	public class AudioListAdapter extends BaseAdapter implements ListAdapter,
			OnItemClickListener {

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

		public class ViewHolder {
			public TextView textName;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Inflates a row only when no recycled view is given, caching its text view in the
			// tag.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.audio_item, null);
				holder = new ViewHolder();
				holder.textName = (TextView) view
						.findViewById(R.id.audio_item_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.textName.setText(DPSApplication.getDisplayName(list.get(
					position).getBookName(), 15));
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long itemId) {
			// Closes the list panel and switches to the chosen row.
			listLayout.setVisibility(View.INVISIBLE);
			mListBtn.setImageResource(R.drawable.audio_list_off);
			change(position);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DurationStatistisUtil.check(this);
		// Pausing saves the offset, so onResume can continue from it.
		pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// exit() may already have run from the back or return button; it then does nothing here.
		exit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector, and its result is returned as handled or not.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Returns true from onDown, which GestureDetector needs in order to go on to report a fling;
	 * onFling chooses by the larger velocity.
	 */
	class ClickLisener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			float x = e2.getX() - e1.getX();
			// Reversed so that a fling upward gives a positive value, which raises the volume.
			float y = e1.getY() - e2.getY();
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				changePlayProgress(x);
			} else {
				changeVolumeProgress(y);
			}
			return false;
		}
	}

	/**
	 * Returns a downsampling factor that keeps both sides near or above target. Example: 1000x500
	 * with target 300 gives max(3, 1) = 3; 500 / 3 = 166 < 300, so it returns 2.
	 */
	static int computeSampleSize(BitmapFactory.Options options, int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);

		if (candidate == 0) {
			return 1;
		}

		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}

		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}

		return candidate;
	}

	private void changeVolumeProgress(float y) {

		// One step for each full 100 px of vertical fling, e.g. 250 px up gives +2; shorter flings
		// change nothing.
		int steps = (int) (y / 100f);
		if (steps == 0) {
			return;
		}
		int progress = mVolumeBar.getProgress();
		progress = progress + steps;
		if (progress < 0) {
			progress = 0;
		} else if (progress > maxVolume) {
			progress = maxVolume;
		}
		if (progress == 0) {
			mVolumeBtn.setImageResource(R.drawable.video_volume_off);
		} else if (currentVolume == 0) {
			mVolumeBtn.setImageResource(R.drawable.video_volume_on);
		}
		currentVolume = progress;
		mVolumeBar.setProgress(currentVolume);
	}

	private void changePlayProgress(float x) {

		if (mediaPlayer == null) {
			return;
		}
		// Each pixel of horizontal fling seeks 22 ms, e.g. 100 px to the right moves 2200 ms
		// ahead; the result is clamped to 0..duration.
		int offset = (int) (x / 1.0f * 22);
		position = mediaPlayer.getCurrentPosition();
		duration = mediaPlayer.getDuration();
		position += offset;
		if (position < 0) {
			position = 0;
		} else if (position > duration) {
			position = duration;
		}
		mediaPlayer.seekTo(position);
		int pos;
		if (mSeekBar != null && duration > 0) {
			pos = (int) (position * (long) mSeekBar.getMax() / duration);
			mSeekBar.setProgress(pos);
		}
		if (mCurrentTimerView != null) {
			mCurrentTimerView.setText(stringForTime(position));
		}
		if (mAllTimerView != null) {
			mAllTimerView.setText(stringForTime(duration));
		}

	}

	/**
	 * Sets mSeeking and pauses the refresher exactly as the position bar does, while it is
	 * dragged.
	 */
	private OnSeekBarChangeListener mVBarChangeListener = new OnSeekBarChangeListener() {

		public void onStartTrackingTouch(SeekBar bar) {
			mSeeking = true;
			mProgressRefresher.removeCallbacksAndMessages(null);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mSeeking = false;
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {

			// Only user drags update currentVolume and the mute icon; values set from code are
			// ignored.
			if (fromuser) {
				if (progress == 0) {
					mVolumeBtn.setImageResource(R.drawable.video_volume_off);
				} else if (currentVolume == 0) {
					mVolumeBtn.setImageResource(R.drawable.video_volume_on);
				}
				currentVolume = progress;
			}
		}
	};

	class ProgressRefresher implements Runnable {
		public void run() {
			if (mediaPlayer != null && !mSeeking
					&& mediaPlayer.getDuration() != 0) {
				setProgress();
			}
			// Clears any pending callbacks before reposting, so only one 200 ms chain is left
			// running.
			mProgressRefresher.removeCallbacksAndMessages(null);
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}
	}

	// 设置播放进度
	private int setProgress() {
		if (mediaPlayer == null || mSeeking) {
			return 0;
		}
		position = mediaPlayer.getCurrentPosition();
		duration = mediaPlayer.getDuration();
		int pos;
		if (mSeekBar != null && duration > 0) {
			// The long cast keeps the product from overflowing int, e.g. 90000 ms of 180000 on a
			// bar of max 1000 gives 500.
			pos = (int) (position * (long) mSeekBar.getMax() / duration);
			mSeekBar.setProgress(pos);
		}
		if (mCurrentTimerView != null) {
			mCurrentTimerView.setText(stringForTime(position));
		}
		if (mAllTimerView != null) {
			mAllTimerView.setText(stringForTime(duration));
		}

		return position;
	}

	private OnSeekBarChangeListener mBarChangeListener = new OnSeekBarChangeListener() {

		public void onStartTrackingTouch(SeekBar bar) {
			mSeeking = true;
			mProgressRefresher.removeCallbacksAndMessages(null);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mSeeking = false;
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser || mediaPlayer == null) {
				return;
			}
			// Maps bar progress to ms, e.g. 250 of 1000 on a 180000 ms track seeks to 45000.
			int newposition = (int) (((long) progress * duration) / mSeekBar
					.getMax());
			mediaPlayer.seekTo(newposition);
			if (mCurrentTimerView != null) {
				mCurrentTimerView.setText(stringForTime(newposition));
			}
			if (mAllTimerView != null) {
				mAllTimerView.setText(stringForTime(duration));
			}
		}
	};

	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// Formatter appends to the builder, so it is cleared first; 3725000 ms gives 1:02:05, and
		// 65000 ms gives 01:05.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * 处理换歌
	 */
	private void change(int position) {
		// The old player is stopped and released so playMediaFile builds a new one for the new
		// track.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The chosen track starts from its beginning, even when it is the one just played.
		AudioActivity.position = 0;
		if(position<list.size()){
		// The path comes from the database by row id; play then finds the index again from that
		// path's file name.
		String path = mBookSQLiteDatabase.getTextBookLocalPath(list.get(
				position).getId());
		String displayName = list.get(position).getBookName();
		Log.d(TAG, "change---displayName---" + displayName);
		play(path);
		}
	}
	public void updateReadProgress(TextBook book) {
		LogTag.i("audioactivity", "updateReadProgress ");
		// A played book counts as read, also when it was read before, so exit keeps it in the record.
		upLoadProgress = "已读";
		// 当书的阅读状态不为已读时，将状态更新为已读
		if (book.getReadProgress() == null || !book.getReadProgress().equals("已读")) {
			String readProgress = "已读";
			// Reports 100 for this book type to the statistics before the read_progress column is
			// set.
			DurationStatistisUtil.updateStatData(book.getBookType(),
					100, null);
			if (mBookSQLiteDatabase != null) {
				mBookSQLiteDatabase.updateTextBookColumnItem("read_progress",
						readProgress, book.getTextBookId());
			}
		}
	}
	
	public void upLoadProgress() {
		String id = null;
		String bookID = mSp.getString("bookID", null);
		EducationRecordDao dao = new EducationRecordDao(AudioActivity.this);
		
		// Looks up the type 9 record for this user and the book id stored in preferences; a new
		// record is made when none exists.
		EducationRecord eRecord = dao.getEducationRecordByType(userId, bookID, 9);
		if (eRecord == null) {
			eRecord = new EducationRecord(bookID);
			eRecord.setRecordType(9);
		} else {
			id = eRecord.getId();
		}
		eRecord.setUserId(userId);
		// The book id and the JSON meta are stored URL-encoded.
		eRecord.setBookId(URLEncoder.encode(bookID));
		eRecord.setShareState(0);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName","");
			jsonObject.put("chapter", "");
			jsonObject.put("readprocess", upLoadProgress);
			jsonObject.put("page","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String meta = jsonObject.toString();
		eRecord.setMeta(URLEncoder.encode(meta));
		eRecord.setTimeCreated(System.currentTimeMillis());
		eRecord.setPageNum(-1);
		
		// A record without an id has not been stored yet, so it is saved; otherwise the existing
		// row is updated by id.
		if (id == null||id.equals("")) {
			dao.save(eRecord);
			Log.i("text", "执行了保存操作=====================================");
		} else {
			dao.updateEducationRecordByID(eRecord);
			Log.i("text", "执行了更新数据的操作==========================================");
		}
		// Passed on after the local write, and the DAO is closed only after that.
		EducationRecordManager.prepareToUpdateOrSaveProgress(eRecord);
		dao.close();
	}
	
}
