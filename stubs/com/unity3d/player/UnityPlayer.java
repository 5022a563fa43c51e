// Stand-in for the Unity engine's player view (not served; the engine is not rebuilt): an empty
// view that says the 3D scene is not available.
package com.unity3d.player;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
		TextView text = new TextView(context);
		text.setText("3D scene not available");
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Ends the engine; the stand-in has none running. */
	protected void kill() {
	}
}
