// Stand-in for the PDF viewer library's 2D vector (not served).
package org.ebookdroid.core.curl;

public class Vector2D {
	public float x;
	public float y;

	public float absdistancex(Vector2D other) {
		return Math.abs(x - other.x);
	}

	public float absdistancey(Vector2D other) {
		return Math.abs(y - other.y);
	}
}
