/* Stand-in for the outside reader library (FBReader-style, not served): how pages are turned. */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public final class PageTurningOptions {
	public enum FingerScrollingType { byTap, byFlick, byTapAndFlick }

	/**
	 * Held in memory only; FBReader stores these options in its config.
	 */
	public final ZLEnumOption<FingerScrollingType> FingerScrolling =
		new ZLEnumOption<FingerScrollingType>(FingerScrollingType.byTapAndFlick);
	public final ZLBooleanOption Horizontal = new ZLBooleanOption(true);
	public final ZLIntegerRangeOption AnimationSpeed = new ZLIntegerRangeOption(1, 10, 7);
}
