/*
 * Shows a grid of instrument icons; a tap on a cell toggles a larger icon for that instrument in
 * one corner of the parent FrameLayout. Tapping that larger icon plays the instrument's sound once
 * and reports a click behaviour. Each list entry is a String array whose element 1 is an image
 * file path and element 2 an audio file path. The entry's index is the key shared by the grid
 * position, the SoundPool sample map and the cached overlay views. Corners come from a four-entry
 * queue shared by all overlays, and release frees the SoundPool and drops the queue.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class AccompanmentView {
	private SoundPool mSoundPool = null;
	private MusicalAdapter mAdapter = null;
	private FrameLayout mParent = null;
	private Context mContext;
	private AudioManager mAudioManager = null;
	private float volumnRatio;
	private static final String TAG = "AccompanmentView";
	private ArrayList<String[]> mAccompanmentList = null;
	private GridView mGridView = null;
	private Record mEntity;// 插件对象
	private int pluginId;
	/**
	 * Each message loads the audio file of entry arg1 and stores the SoundPool sample id under
	 * that index, where playSounds later reads it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			audioPathMap.put(msg.arg1, mSoundPool
					.load(mAccompanmentList.get(msg.arg1)[2], 1));
		};
	};
	HashMap<Integer, Integer> audioPathMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, AccompanmentImageView> imageViewMap = new HashMap<Integer, AccompanmentImageView>();

	ArrayList<Integer> queue = null;

	public AccompanmentView(Context context, FrameLayout parent,
			ArrayList<String[]> mAccompanmentList, Record entity) {
		super();
		mParent = parent;
		this.mContext = context;
		this.mEntity = entity;
		// The parameter shadows the field here, so a null list is replaced before it is stored,
		// and the field is non-null afterwards.
		if (mAccompanmentList == null) {
			mAccompanmentList = new ArrayList<String[]>();
		}
		this.mAccompanmentList = mAccompanmentList;
		// Filtering runs before the icon paths are processed and before loads are queued, so every
		// index used later refers to an entry with both paths.
		checkAccompanmentListContent();
		for (int i = 0; i < this.mAccompanmentList.size(); i++) {
			LogTag.w(TAG, "乐器个数是：" + mAccompanmentList.size());
			// 解密
			AndroidUtils.enDeCryption(mAccompanmentList.get(i)[1]);
		}
		mGridView = (GridView) LayoutInflater.from(mContext).inflate(
				R.layout.accompant_gridview, null);
		if (mAdapter == null) {
			mAdapter = new MusicalAdapter();
		}
		mGridView.setAdapter(mAdapter);
		mSoundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		mGridView.setOnItemClickListener(new AccompanmentItemClickListener());
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的最大音量值
			float audioCurrentVolumn = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的音量值
			// The ratio is read once, at construction, from the current and maximum music-stream
			// volume. For example, 6 of 15 gives 0.4 for both channels.
			volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		}
		int size = mAccompanmentList.size();
		// Loads are posted to the handler rather than run inline, so they start only after the
		// constructor returns, when the load listener set below is already in place.
		for (int i = 0; i < size; i++) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = i;
			mHandler.sendMessage(msg);
		}
		mSoundPool.setOnLoadCompleteListener(new AudioLoadCompleteListener());
	}

	private void checkAccompanmentListContent() {
		int size = mAccompanmentList.size();
		// Walks backwards so that removing an entry does not shift the indices still to be
		// checked.
		for (int i = size - 1; i >= 0; i--) {
			String[] item = mAccompanmentList.get(i);
			if (StringUtils.isEmpty(item[1]) || StringUtils.isEmpty(item[2])) {
				mAccompanmentList.remove(i);
			}
		}
	}

	class AudioLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			if (status != 0) {
				Toast.makeText(mContext, "AccompanmentView加载音频文件失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public View getView() {
		return mGridView;
	}

	class ViewHolder {
		ImageView img;
	}

	class MusicalAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public MusicalAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		// 获取图片的个数
		@Override
		public int getCount() {
			return (!(mAccompanmentList == null) || !mAccompanmentList.isEmpty()) ? mAccompanmentList
					.size() : 0;
		}

		// 获取指定位置的乐器
		@Override
		public Object getItem(int position) {
			return !(mAccompanmentList == null) || !mAccompanmentList.isEmpty() ? mAccompanmentList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取每一项的视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTag.i(TAG, "getView position=" + position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.accompant_gridview_item,
						null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img_accompant_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The full image is decoded on every call, including for recycled cells, and only a 50
			// by 50 copy is shown. A file that fails to decode leaves the cell's previous image.
			Bitmap bt = BitmapFactory.decodeFile(mAccompanmentList.get(position)[1]);

			if (bt != null) {
				holder.img.setImageBitmap(Bitmap.createScaledBitmap(bt,50, 50, false));
			}

			return convertView;
		}

	}

	class AccompanmentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogTag.w(TAG, "onItemClick");

			AccompanmentImageView imageView = null;
			// The image view is cached by position, so the next tap on the same cell toggles
			// the same view.
			if (imageViewMap.get(position) == null) {
				imageView = new AccompanmentImageView(mContext, position);
				imageView.setVisibility(View.INVISIBLE);
				imageViewMap.put(position, imageView);

			} else {
				imageView = imageViewMap.get(position);
			}

			// A hidden view is shown only if it has no parent yet, taking the next corner from the
			// queue. A visible one is removed, and its corner moves to the queue head so the next
			// overlay reuses it.
			if (imageView.getVisibility() != View.VISIBLE) {
				if (imageView.getParent() == null) {
					imageView.setVisibility(View.VISIBLE);
					int gravity = getGravityPosition();// 按队列控制位置
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							150, 150, gravity);
					imageView.setLayoutParams(lp);
					mParent.addView(imageView);
				}
			} else {
				if (imageView.getParent() != null) {
					mParent.removeView(imageView);
					imageView.setVisibility(View.INVISIBLE);
					int gravity = ((FrameLayout.LayoutParams) imageView
							.getLayoutParams()).gravity;
					// Example: starting from TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT, BOTTOM|RIGHT,
					// showing one overlay takes TOP|LEFT and rotates it to the tail; hiding that
					// overlay moves TOP|LEFT back to the front.
					int index = queue.indexOf(gravity);
					queue.remove(index);
					queue.add(0, gravity);// 空出的位置加在队头
				}
			}
		}
	}

	/**
	 * key_sound is the list index used as the key in audioPathMap. times is passed as SoundPool's
	 * loop count, so 0 plays once.
	 */
	private void playSounds(int key_sound, int times) {
		mSoundPool.play(
				audioPathMap.get(key_sound).intValue(), // 获取音频的ID
				volumnRatio, // 左声道音量
				volumnRatio, // 右声道音量
				50, // 指定流的优先级，0为最低
				times, // 指定是否循环，-1表示为无限循环，0表示不循环，大于0表示循环的次数
				1.0f); // 播放的速率，范围为0.5f 到2.0f，1.0f为原速
	}

	/**
	 * Overlay for entry p. The first one built creates the corner queue, and the next one built
	 * after release rebuilds it.
	 */
	class AccompanmentImageView extends PluginImageView {
		private int p;

		public AccompanmentImageView(Context context, int p) {
			super(context);
			this.p = p;
			setImageURI(Uri.parse("file://" + mAccompanmentList.get(p)[1]));
			if (null == queue) {
				initQueue();
			}
		}

		// 主动释放图片占用的内存
		public void destoryBitmap() {
			AndroidUtils.releaseResourceOfImageView(this);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Asks the parent not to intercept, and returning true keeps every event of the
			// gesture for this view. The sound plays and the behaviour is reported only on
			// ACTION_UP.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				LogTag.w(TAG, "乐器被点击了");
				playSounds(p, 0);
				// 设置一次点击行为
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				behavior.put("behaviorFun", 11);
				readPluginInfo(22, behavior, mEntity.getId());
			}
			return true;
		}
	}

	private void initQueue() {
		queue = new ArrayList<Integer>();
		queue.add(Gravity.TOP | Gravity.LEFT);

		queue.add(Gravity.TOP | Gravity.RIGHT);

		queue.add(Gravity.BOTTOM | Gravity.LEFT);

		queue.add(Gravity.BOTTOM | Gravity.RIGHT);

	}

	// 控制乐器放置的位置
	private int getGravityPosition() {
		// Takes the head corner and rotates it to the tail, so successive calls cycle through the
		// four corners in order.
		int temp = queue.get(0);
		queue.remove(0);
		queue.add(temp);
		return temp;
	}

	public void release() {
		if (null != mSoundPool) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if (queue != null) {
			queue.clear();
		}
		// With the queue null, the next overlay created rebuilds it from the four corners.
		queue = null;
	}
}
