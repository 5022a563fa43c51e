/* Stand-in for the outside reader library (FBReader-style, not served): a tappable region of the text and its soul. */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextRegion {
	private ZLTextRegion() {
	}

	public static abstract class Soul {
		public final int ParagraphIndex;
		public final int StartElementIndex;
		public final int EndElementIndex;

		protected Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
			ParagraphIndex = paragraphIndex;
			StartElementIndex = startElementIndex;
			EndElementIndex = endElementIndex;
		}
	}
}
