package com.galvovex.dps.view.plugins.slideline;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Control bar of the slide-line plug-in. The reader settings switch its random-play button.
 */
public class SlideLineControllView extends FrameLayout {
	/** Whether the bar shows the random-play button (reader setting). */
	public static boolean SHOW_RANDOM_BUTTON = false;

	public SlideLineControllView(Context context) {
		super(context);
	}
}
