/*
 * Callbacks a VerticalSeekBar listener receives: the same three notifications as the platform
 * SeekBar.OnSeekBarChangeListener.
 */
package com.galvovex.dps.view.plugins.recoder;

import com.galvovex.dps.view.plugins.recoder.settingview.VerticalSeekBar;

public interface IOnSeekBarChangeListener {

	void onStartTrackingTouch(VerticalSeekBar seekBar);

	void onStopTrackingTouch(VerticalSeekBar seekBar);

	void onProgressChanged(VerticalSeekBar seekBar, int progress,
			boolean fromUser);
}
