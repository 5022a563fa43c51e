/* Stand-in for the outside reader library (FBReader-style, not served): page and scroll enums. */
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
	enum PageIndex { previous, current, next }

	enum Direction { leftToRight, rightToLeft, up, down }
}
