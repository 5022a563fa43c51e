// Stand-in for the AR sample library's image-target camera screen (not served; the AR engine is
// not rebuilt): says that AR is not available.
package com.mibenex.arlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ImageTargets extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("AR camera not available");
		text.setGravity(Gravity.CENTER);
		setContentView(text);
	}
}
