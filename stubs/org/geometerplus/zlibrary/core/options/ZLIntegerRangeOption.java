/* Stand-in for the outside reader library (FBReader-style, not served): an integer setting kept within its range. */
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerRangeOption {
	public final int MinValue;
	public final int MaxValue;
	private int myValue;

	public ZLIntegerRangeOption(int minValue, int maxValue, int defaultValue) {
		MinValue = minValue;
		MaxValue = maxValue;
		myValue = defaultValue;
	}

	public int getValue() {
		return myValue;
	}

	public void setValue(int value) {
		myValue = Math.max(MinValue, Math.min(MaxValue, value));
	}
}
