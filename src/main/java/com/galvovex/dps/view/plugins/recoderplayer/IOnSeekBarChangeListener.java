/*
 * Callback for the start and end of a touch on a VerticalSeekBar and for its progress changes,
 * where fromUser tells whether a gesture caused the change.
 */
package com.galvovex.dps.view.plugins.recoderplayer;

import com.galvovex.dps.view.plugins.recoderplayer.views.settingview.VerticalSeekBar;

public interface IOnSeekBarChangeListener {
	void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);
	void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);
	void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
}
