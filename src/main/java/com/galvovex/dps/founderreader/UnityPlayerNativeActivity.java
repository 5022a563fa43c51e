package com.galvovex.dps.founderreader;

import android.app.Activity;
import android.os.Bundle;

/**
 * The AR screen: hosts the Unity player (MyUnityPlayer) full screen.
 */
public class UnityPlayerNativeActivity extends Activity {

	protected MyUnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new MyUnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
