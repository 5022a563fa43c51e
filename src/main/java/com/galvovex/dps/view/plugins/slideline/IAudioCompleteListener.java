package com.galvovex.dps.view.plugins.slideline;

/** Told when SlideMediaPlayer has played a node's audio to its end. */
public interface IAudioCompleteListener {
	void onComplete();
}
