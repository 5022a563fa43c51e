/* Stand-in for the outside reader library (FBReader-style, not served): a setting holding one enum value. */
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> {
	private T myValue;

	public ZLEnumOption(T defaultValue) {
		myValue = defaultValue;
	}

	public T getValue() {
		return myValue;
	}

	public void setValue(T value) {
		myValue = value;
	}
}
