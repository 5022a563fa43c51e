/* Stand-in for the outside reader library (FBReader-style, not served): a yes/no setting. */
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption {
	private boolean myValue;

	public ZLBooleanOption(boolean defaultValue) {
		myValue = defaultValue;
	}

	public boolean getValue() {
		return myValue;
	}

	public void setValue(boolean value) {
		myValue = value;
	}
}
