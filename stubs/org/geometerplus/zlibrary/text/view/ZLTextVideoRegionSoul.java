/* Stand-in for the outside reader library (FBReader-style, not served): the region of a media element. */
package org.geometerplus.zlibrary.text.view;

public class ZLTextVideoRegionSoul extends ZLTextRegion.Soul {
	public final ZLTextVideoElement VideoElement;

	public ZLTextVideoRegionSoul(ZLTextPosition position, ZLTextVideoElement videoElement) {
		super(position.getParagraphIndex(), position.getElementIndex(), position.getElementIndex());
		VideoElement = videoElement;
	}
}
