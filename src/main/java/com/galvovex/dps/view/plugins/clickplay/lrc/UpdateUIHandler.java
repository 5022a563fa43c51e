/*
 * Moves an icon over the lyric rectangles in step with an APlayer's playback position. Message 1
 * is a self-rescheduling poll: while the player is playing, it finds the element whose time range
 * holds the position, places the icon there and posts another 1. When the player is not playing,
 * no new message is posted. Message 2 parks the icon at the first element's top-left corner.
 */
package com.galvovex.dps.view.plugins.clickplay.lrc;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.view.plugins.clickplay.SymbolView;
import com.galvovex.dps.view.plugins.clickplay.players.APlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理器类，用来更新歌词显示的UI
 * 
 */
public class UpdateUIHandler extends Handler {

	private List<LrcElement> list = new ArrayList<LrcElement>();
	private int count = 0;
	private ImageView mImgIcon;
	private APlayer mPlayer;
	private LrcSets mLrcSets;
	private FrameLayout.LayoutParams lp = null;
	private int index = 0;
	
	private static final int MIN_DELAY_TIME = 80;
    private static final String TAG = "UpdateUIHandler";
    private LrcElement firstE;

	/** 构造方法
	 * @param imgIcon 标记的图标Image
	 * @param player 用户回放类APlayer
	 * @param lrcSets 歌词类
	 */
	public UpdateUIHandler(ImageView imgIcon, APlayer player, LrcSets lrcSets) {
		mImgIcon = imgIcon;
		mPlayer = player;
		mLrcSets = lrcSets;
		// This is the same list object LrcSets holds, so the reordering below reorders it there
		// too. It must hold at least one element for list.get(0).
		list = mLrcSets.getLrcSets();
		count = list.size();

		if (null == lp) {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		}
		firstE = list.get(0);

	}

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		if (msg.what == 1) {
			Message message;
			boolean result = false;
			if (null != mPlayer && mPlayer.isMusicPlaying()) {
				int position = mPlayer.getPosition();//获取当前播放的回放时间位置
				for (int i = 0; i < count; ++i) {
					LrcElement le = list.get(i);
					if (position >= le.startTime && position <= le.endTime) {
						int duration = le.getLrcDuration();
						// The matched element moves to the end; the size stays count, so the loop
						// bound still holds.
						list.remove(i);
						list.add(le);
						int leftMargin = le.leftX;
						if (SymbolView.BUOY_SLIDE) {
							if(duration != 0){
								// Slide mode interpolates across the width: start 1000, end 3000,
								// left 100, right 300 and position 2000 give 1000*200/2000+100 =
								// 200.
								leftMargin = (position - le.startTime) * le.getLrcWidth()
										/ le.getLrcDuration() + le.leftX;
							}
							lp.leftMargin = leftMargin;
						} else {
							lp.leftMargin = le.leftX;
						}
						lp.topMargin = le.getLrcCenterVerticalPosition();
						mImgIcon.setLayoutParams(lp);
						if(!SymbolView.BUOY_SLIDE) {
							// Without sliding, index parity toggles visibility on each 250 ms
							// tick, making the icon blink.
							if (0 == index % 2) {
								mImgIcon.setVisibility(View.VISIBLE);
							} else {
								mImgIcon.setVisibility(View.INVISIBLE);
							}
							index++;
						}else{
							// In slide mode index stops advancing once it is odd, so the icon is
							// made visible once and left that way.
							if (0 == index % 2){
								mImgIcon.setVisibility(View.VISIBLE);
								index++;
							}
						}
						result = true;

						message = new Message();
						message.what = 1;
						if(SymbolView.BUOY_SLIDE){
							sendMessageDelayed(message, MIN_DELAY_TIME);
						}else{
							sendMessageDelayed(message, 250);
						}
						break;
					}
				}

				// No element covers the position, so poll again after 80 ms.
				if (!result) {
					message = new Message();
					message.what = 1;
					sendMessageDelayed(message, MIN_DELAY_TIME);
				}
			}
		}else if(msg.what == 2){
			lp.leftMargin = firstE.leftX;
			lp.topMargin = firstE.topY;
			mImgIcon.setLayoutParams(lp);
		}
	}


}
