/*
 * Base for page-flip effects; each keeps the shared flipper context and supplies mounting,
 * resetting to rest, and animated flips in either direction.
 */
package com.syteria.reader.ui.general;

public abstract class PageFlipperEffect {

	protected final PageFlipperContext mFlipperContext;

	public PageFlipperEffect(PageFlipperContext flipperContext) {
		mFlipperContext = flipperContext;
	}

	public abstract void mount();

	public abstract void unmount();

	public abstract void flipReset();

	public abstract void flipForward();

	public abstract void flipBackward();

}
