package com.galvovex.dps.view.image;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * Shows a picture of an EPUB page full screen, zoomable. The extra "bookPath" is the picture's
 * address on the reader's local book server or a file path.
 */
public class EpubImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("bookPath");
		WebView view = new WebView(this);
		view.setBackgroundColor(Color.BLACK);
		view.getSettings().setBuiltInZoomControls(true);
		view.getSettings().setUseWideViewPort(true);
		view.getSettings().setLoadWithOverviewMode(true);
		if (path != null) {
			view.loadUrl(path.startsWith("/") ? Uri.fromFile(new File(path)).toString() : path);
		}
		setContentView(view);
	}
}
