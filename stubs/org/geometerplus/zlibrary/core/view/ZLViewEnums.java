package org.geometerplus.zlibrary.core.view;

/** Stand-in for the outside reader library (FBReader-style, not served): page and scroll enums. */
public interface ZLViewEnums {
	enum PageIndex { previous, current, next }

	enum Direction { leftToRight, rightToLeft, up, down }
}
