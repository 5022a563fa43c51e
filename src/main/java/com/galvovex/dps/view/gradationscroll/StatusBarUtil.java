package com.galvovex.dps.view.gradationscroll;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: colour it, make it see-through over the content, dark icons on a light bar, or hide and
 * show it.
 */
public class StatusBarUtil {

	/** Paints the status bar; alpha 0..1 is how opaque the colour is. */
	public static void setColor(Activity activity, int color, float alpha) {
		setColor(activity.getWindow(), color, alpha);
	}

	public static void setColor(Window window, int color, float alpha) {
		int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
	}

	/** Content is laid out under a transparent status bar. */
	public static void setAllTransparent(Activity activity) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	/** Dark status bar icons, for a light bar. */
	public static void StatusBarLightMode(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void hideTopStatusBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void showTopStatusBar(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
