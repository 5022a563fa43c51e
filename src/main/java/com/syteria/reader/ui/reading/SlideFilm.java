/*
 * Abstract slide sequence exposing its frame count and frames by index.
 */
package com.syteria.reader.ui.reading;

public abstract class SlideFilm {

	public abstract int getFrameCount();

	public abstract SlideFrame getFrame(int index);
}
