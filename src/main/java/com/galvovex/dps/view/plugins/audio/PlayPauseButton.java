package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.widget.ImageButton;

/**
 * The play/pause button of the audio plug-in: its play or pause icon is fitted into the button.
 */
public class PlayPauseButton extends ImageButton {

	public PlayPauseButton(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
