/*
 * Drives lyric highlighting on a worker thread while the owning SymbolView's media player runs.
 * Each pass reads the playback position and moves to the next entry of SymbolView.lrc_map once the
 * current line's end time has passed. It then posts handler messages 0, 1 or 2 so the UI side can
 * redraw, and sleeps a per-pixel interval. The state it shares with SymbolView is isrun,
 * lrc_timeend, iteratorToThread and sv.lrcSet; isTouched and val are public so outside code can
 * redirect playback.
 */
package com.galvovex.dps.view.plugins.singing.lrc;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvovex.dps.view.plugins.singing.SymbolView;

import java.util.Iterator;

public class DrawThread extends Thread {
	int sleepSpan = 100;
	SymbolView sv;
	Handler handler;
	public LrcSet lrcSet;

	public DrawThread(SymbolView sv, Handler handler) {
		this.sv = sv;
		// The lyric file is looked up as "music.lrc" directly under sv.filePath.
		lrcSet = new LrcSet(sv.filePath + "music.lrc", sv);
		this.handler = handler;
	}

	public void drawView(LrcObject ob) {
		lrcSet.drawSymbol(sv, ob);
		handler.sendEmptyMessage(1);// 送出消息
	}

	int tempX = 0;
	int tempY = 0;
	int lrcSpeed = 1000;
	public LrcObject val;
	boolean isBetween = true;
	private int i = 0;
	/**
	 * Starts at the first key of the shared static map; a touch replaces it with
	 * sv.iteratorToThread.
	 */
	public Iterator<Integer> iterator = SymbolView.lrc_map.keySet().iterator();

	public boolean isTouched = false;
    @Override
	public void run() {
		// With no media player the thread returns at once.
		if (sv.mMediaPlayer != null) {
			if (!sv.mMediaPlayer.isPlaying()) {
				sv.stopImage.setVisibility(View.VISIBLE);
			}
			while (sv.isrun) { //用于不停的进行绘制
				try {
					int nowTime = 0;

					handler.sendEmptyMessage(0);
					try {
						// If getCurrentPosition throws, the last good position kept in i is
						// reused.
						nowTime = sv.mMediaPlayer.getCurrentPosition();
						i = nowTime;
					} catch (Exception e) {
						nowTime = i;
					}
					// After a touch, val must already hold a line, since its start coordinates are
					// reused.
					if (isTouched) {
						iterator = sv.iteratorToThread;
						sv.lrcSet.setXAndY(val.startX, val.startY);
						isTouched = false;
					} else if (nowTime >= sv.lrc_timeend) {
						if(iterator.hasNext()){
							Integer key = iterator.next();
							val = SymbolView.lrc_map.get(key);
							sv.lrc_timeend = val.begintime + val.timeline;
							sv.lrcSet.setXAndY(val.startX, val.startY);// 踢出残余的缓存
						}
					}
					if (val != null) {
						if (val.lrcWidth != 0) {
							// Milliseconds per width unit; timeline 3000 over width 600 gives a 5
							// ms sleep, while a width above the timeline divides to 0.
							lrcSpeed = val.timeline / val.lrcWidth;
							handler.sendMessage(Message.obtain(handler, 2, val));
							if (Build.MODEL.equals("Ventana")) {// Ventana 特殊处理
								Thread.sleep(lrcSpeed * 2 / 3);
							} else
								Thread.sleep(lrcSpeed);
						} else {// 当前的歌词没有，直接跳转到下一句
							// An empty line posts message 1 and skips the sleep, so the loop polls
							// until its end time passes.
							lrcSpeed = val.timeline;
							handler.sendMessage(Message.obtain(handler, 1, val));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
