package com.galvovex.dps.view.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one picture full screen: an image book (extra "bookPath") or a picture of a page
 * plug-in (extra "imagePath").
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("bookPath");
		if (path == null) {
			path = getIntent().getStringExtra("imagePath");
		}
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (path != null) {
			image.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		setContentView(image);
	}
}
