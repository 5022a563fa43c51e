package com.syteria.reader.domain.document;

import org.json.JSONObject;

/**
 * A place in a document. A weak anchor is still being worked out (by typesetting); a strong one is
 * known; waitForStrong blocks until it is.
 */
public abstract class Anchor {

	public abstract boolean getIsValid();

	public abstract boolean getIsWeak();

	public boolean getIsStrong() {
		return !getIsWeak();
	}

	/** True when the anchor stays valid across typesetting (it names content, not a page). */
	public boolean getIsPermanent() {
		return getIsStrong();
	}

	/** True when a calibration against a newer book or kernel changed it. */
	public boolean getIsPatched() {
		return false;
	}

	public abstract boolean waitForStrong();

	public abstract boolean waitForStrong(long milliseconds);

	public abstract boolean isBefore(Anchor another);

	public abstract boolean isAfter(Anchor another);

	public boolean isBeforeOrEqual(Anchor another) {
		return !isAfter(another);
	}

	public boolean isAfterOrEqual(Anchor another) {
		return !isBefore(another);
	}

	public JSONObject toJson() {
		return new JSONObject();
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
