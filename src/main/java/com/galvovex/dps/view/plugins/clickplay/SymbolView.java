/*
 * Draws the lyric overlay for a click-to-play element. It fills the element's box with a
 * background image, shows a music-note image while audio plays, and lets a tap on a lyric line
 * seek the player. The constructor calls enDeCryption on each file path before reading it, then
 * loads the lyric set. Only when the lyrics are usable does it create the note image and an
 * UpdateUIHandler. The player's IPlayerAction callbacks post or clear messages on that handler.
 * When the lyrics are not usable, mPlayer and mHandler stay null, so touches are ignored and the
 * handler calls are skipped.
 */
package com.galvovex.dps.view.plugins.clickplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.clickPlay.ClickPlay;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.clickplay.lrc.LrcElement;
import com.galvovex.dps.view.plugins.clickplay.lrc.LrcSets;
import com.galvovex.dps.view.plugins.clickplay.lrc.UpdateUIHandler;
import com.galvovex.dps.view.plugins.clickplay.players.APlayer;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 摘要：
 * 	点读歌词视图，显示背景与音符，点击歌词跳转到对应播放位置
 */
public class SymbolView extends PluginFrameLayout implements IPlayerAction {
	public final static String TAG = "SymbolView";
	/**
	 * The field is static and shared by all instances, and every constructor overwrites it from
	 * preferences.
	 */
	public static boolean BUOY_SLIDE = true;
	
	private UpdateUIHandler mHandler = null;
	private APlayer mPlayer = null;

	private LrcSets lrcSets;
	
	private List<LrcElement> lrcList = new ArrayList<LrcElement>();

	private ClickPlay mEntity;
	
	/**
	 * player is always set from the constructor. mPlayer is the same object, but it is only
	 * assigned when the lyrics are usable.
	 */
	private APlayer player;
	
	/**
	 * onPause sets isPause. The next onPlay clears it and sends message 1 at once, instead of
	 * after the usual 1000 ms delay.
	 */
	private boolean isPause = false;
	// total size = (width, height)
	private int width;
	private int height;
	private Box box;
	private ImageView imgMusicNote;
	Bitmap btMusicNote;
	public SymbolView(Context context, ClickPlay entity, APlayer player){
		super(context);
		this.player = player;
		mEntity = entity;
		this.box = entity.getBoundBox();
		width = this.box.getWidth();
		height = this.box.getHeight();
		// The overlay has only the box's size and no margins, because the enclosing ClickPlayView
		// already carries the box offset.
		setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.LEFT));
		
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The preference defaults to true when the "clickplay_buoy" key is absent.
		BUOY_SLIDE = sp.getBoolean("clickplay_buoy", true);
		
		AndroidUtils.enDeCryption(entity.getPlayBGImgLoc());
		Bitmap bg = BitmapFactory.decodeFile(entity.getPlayBGImgLoc());
		setBackgroundDrawable(new BitmapDrawable(bg));
		
		AndroidUtils.enDeCryption(entity.getLrcLoc());
		lrcSets = new LrcSets(entity.getLrcLoc(), box);
		//lrc等信息初始化
		if (lrcSets.lrcIsAvailable()) {
			AndroidUtils.enDeCryption(entity.getMusicNoteIconLoc());
			//音频符号单独设置，
			imgMusicNote = new ImageView(context);
			// If the icon file cannot be turned into a bitmap, the bundled kind_music drawable is
			// used instead.
			btMusicNote = BitmapUtils.getBitMap(entity.getMusicNoteIconLoc());
			if (btMusicNote == null) {
				btMusicNote = BitmapFactory.decodeResource(context.getResources(), R.drawable.kind_music);
			}
			// The note stays hidden until onPlay shows it.
			addView(imgMusicNote, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
			imgMusicNote.bringToFront();
			imgMusicNote.setVisibility(View.GONE);
			this.setFocusable(true);
			lrcList = lrcSets.getLrcSets();
			imgMusicNote.setImageBitmap(btMusicNote);
			mPlayer = this.player;
			// The handler is created only here, so it is null whenever the lyrics are not usable.
			mHandler = new UpdateUIHandler(imgMusicNote, mPlayer, lrcSets);
		}
	}
	
	public boolean lrcIsAvailable(){
		return lrcSets.lrcIsAvailable();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!lrcSets.lrcExist()&&lrcSets.lrcIsAvailable()) {
			return false;
		}
		// Taps are ignored unless audio is playing. Because mPlayer is null without usable lyrics,
		// those overlays never react to touches.
		if (mPlayer == null || !mPlayer.isMusicPlaying()) {
			return false;
		}
		
		HashMap<String, Object> lgMap = new HashMap<String, Object>();
		lgMap.put("behaviorFun", 9);
		readPluginInfo(19, lgMap,mEntity.getId());
		
		// Asks the grandparent not to intercept the rest of this gesture, but only when both
		// ancestors exist.
		if (this.getParent()!=null && this.getParent().getParent()!=null)
			this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
		
		if (player != null && player.isMusicPlaying()) {
			int currentX = (int) event.getX();
			int currentY = (int) event.getY();
			int size = lrcList.size();
			// 按点击位置在歌词中的横向比例计算播放时间
			for (int i=0; i<size; i++) {
				LrcElement e = lrcList.get(i);
				// The hit test uses inclusive bounds, and the first matching lyric element in list
				// order wins.
				if (currentX >= e.leftX && currentX <= e.rightX) {
					if (currentY >= e.topY && currentY <= e.bottomY) {
						int currentTime = e.startTime;
						if (e.getLrcWidth() != 0) {
							// For example, startTime 10000, duration 4000, leftX 100, width 200
							// and a tap at x 150 give 10000 + 4000*50/200 = 11000. A zero width
							// leaves the start time unchanged.
							currentTime += (e.getLrcDuration() * (currentX - e.leftX) / e.getLrcWidth());
						}
						player.setPosition(currentTime);
						// Every path returns false, so the view never consumes the event and takes
						// no part in the rest of the gesture.
						return false;
					}
				} 
			}
		}
		
		return false;
	}
	
	public boolean isPlaying(){
		// Without a player, this reports false and position 0.
		return (player != null) ? player.isMusicPlaying() : false;
	}
	
	public int getPosition(){
		return (player != null) ? player.getPosition() : 0;
	}
	
	@Override
	public void onComplete() {
		LogTag.i(TAG, "onComplete");
		if (mHandler != null) {
			// Any pending message 1 is removed before message 2 is sent, and then the note is
			// hidden.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(2);
		}
		if(imgMusicNote!=null){
			imgMusicNote.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPlay() {
		LogTag.i(TAG, "onPlay");
		if(imgMusicNote!=null){
			imgMusicNote.setVisibility(View.VISIBLE);
		}
		// On the first play, updates start after 1000 ms. On a play that follows a pause, they
		// resume immediately.
		if (lrcSets.lrcExist() && lrcSets.lrcIsAvailable()) {
			if (isPause) {
				mHandler.sendEmptyMessage(1);
				isPause = !isPause;
			} else {
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
		
	}
	
	@Override
	public void onPause() {
		LogTag.i(TAG, "onPause");
		if (mHandler != null) {
			// Only queued message 1 is cleared; the note stays visible.
			mHandler.removeMessages(1);
		}
		isPause = true;
	}

	@Override
	public void onStop() {
		LogTag.i(TAG, "onStop");
	}

	@Override
	public void onReset() {
		if (mHandler != null) {
			// This sends message 2 the same way onComplete does, but it neither removes message 1
			// nor hides the note.
			mHandler.sendEmptyMessage(2);
		}
	}


}
