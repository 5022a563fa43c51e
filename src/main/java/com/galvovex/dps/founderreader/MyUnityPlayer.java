/*
 * Subclasses the Unity player so that a kill request only writes a log line and never runs the
 * inherited kill.
 */
package com.galvovex.dps.founderreader;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {

	public MyUnityPlayer(Context context) {
		super(context);
	}

	@Override
	protected void kill() {
		Log.i("----->", "kill");
	}
}
