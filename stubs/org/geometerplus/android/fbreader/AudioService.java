/*
 * Stand-in for the outside reader library (FBReader-style, not served): the service behind the
 * reader's audio intent. It plays the "url" extra, replacing what played before, until stopped.
 */
package org.geometerplus.android.fbreader;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class AudioService extends Service {
	private MediaPlayer myPlayer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		release();
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url != null) {
			try {
				myPlayer = new MediaPlayer();
				myPlayer.setDataSource(url);
				myPlayer.prepare();
				myPlayer.start();
			} catch (Exception e) {
				Log.e("AudioService", "cannot play " + url, e);
				release();
			}
		}
		return START_NOT_STICKY;
	}

	private void release() {
		if (myPlayer != null) {
			myPlayer.release();
			myPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
