/*
 * Region soul for one audio element, spanning from that element's index to the same index within
 * the paragraph of the given position.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextAudioRegionSoul extends ZLTextRegion.Soul {
	public final ZLTextAudioElement VideoElement;

	ZLTextAudioRegionSoul(ZLTextPosition position, ZLTextAudioElement videoElement) {
		super(position.getParagraphIndex(), position.getElementIndex(), position.getElementIndex());
		VideoElement = videoElement;
	}
}
