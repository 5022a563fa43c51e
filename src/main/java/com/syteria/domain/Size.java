/*
 * Integer width-height pair, equal when both fields match, printed as "w,h".
 */
package com.syteria.domain;

public class Size {
	public int width;
	public int height;
	
	public Size() {}
	public Size(int w, int h) {
		width = w;
		height = h;
	}
	
	@Override
	public boolean equals(Object o){
		if (o != null && o instanceof Size)
		{
			Size s = (Size)o;
			if (s.width == width && s.height == height )
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes width only, so equal sizes always share a hash.
		return width;
	}
	
	@Override
	public String toString() {
		return Integer.toString(width)+","+Integer.toString(height);
	}
}
