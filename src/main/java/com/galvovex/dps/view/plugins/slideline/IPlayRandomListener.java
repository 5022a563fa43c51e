package com.galvovex.dps.view.plugins.slideline;

/** Told when the control bar's random-play button is pressed. */
public interface IPlayRandomListener {
	void playRandom();
}
