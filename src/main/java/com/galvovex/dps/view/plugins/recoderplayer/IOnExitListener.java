/*
 * Callback for a single exit notice, which RecorderAndPlayerView hands to its button panel.
 */
package com.galvovex.dps.view.plugins.recoderplayer;

public interface IOnExitListener {
	void exit();
}
