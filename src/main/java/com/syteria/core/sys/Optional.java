/*
 * Keeps a separate hasValue flag, so "unset" and "set to null" are different states. Copying and
 * equality carry both the flag and the value. hashCode gives 0 both for unset and for a null
 * value.
 */
package com.syteria.core.sys;

/**
 * A value that may be unset, and that can be set, copied and compared.
 */
public class Optional<T> {
	private T mValue = null;
	private boolean mHasValue = false;

	public Optional() {
	}

	public Optional(T value) {
		setValue(value);
	}

	public Optional(Optional<T> other) {
		set(other);
	}

	public boolean hasValue() {
		return mHasValue;
	}

	public T getValue() {
		return mValue;
	}

	public void setValue(T value) {
		mValue = value;
		mHasValue = true;
	}

	public void clear() {
		mValue = null;
		mHasValue = false;
	}

	public void set(Optional<T> other) {
		// A null other is treated as an unset Optional.
		mValue = other == null ? null : other.mValue;
		mHasValue = other != null && other.mHasValue;
	}

	public boolean equalsValue(T value) {
		// Returns false whenever unset, even for a null argument. A set null matches only null.
		return mHasValue && (mValue == null ? value == null : mValue.equals(value));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Optional)) {
			return false;
		}
		Optional<?> other = (Optional<?>) o;
		return mHasValue == other.mHasValue && (mValue == null ? other.mValue == null : mValue.equals(other.mValue));
	}

	@Override
	public int hashCode() {
		// Unset and set-to-null share hash 0, which is consistent with equals because equal
		// objects still hash alike.
		return mHasValue && mValue != null ? mValue.hashCode() : 0;
	}
}
