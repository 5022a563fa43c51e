/*
 * Hands every binding client the shared AudioPlayer instance as its Binder.
 */
package com.syteria.reader.domain.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioPlayerService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return AudioPlayer.get();
	}

}
