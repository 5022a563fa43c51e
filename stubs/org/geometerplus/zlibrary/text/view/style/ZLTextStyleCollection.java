/* Stand-in for the outside reader library (FBReader-style, not served): the base text style's size and line space. */
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public final class ZLTextStyleCollection {
	private static final ZLTextStyleCollection ourInstance = new ZLTextStyleCollection();

	public static ZLTextStyleCollection Instance() {
		return ourInstance;
	}

	private final BaseStyle myBaseStyle = new BaseStyle();

	public BaseStyle getBaseStyle() {
		return myBaseStyle;
	}

	public static final class BaseStyle {
		/** Font size in half pixels of the 480-wide page. */
		public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption(10, 100, 50);
		/** Line height in tenths of the font size. */
		public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption(5, 30, 10);
	}
}
