/*
 * Abstract text range anchor that subclasses can intersect with or join to another.
 */
package com.syteria.reader.domain.document;

public abstract class TextAnchor extends RangeAnchor {
	
	public TextAnchor() {
	}
	
	
	public abstract TextAnchor intersect(TextAnchor anchor);
	
	public abstract TextAnchor union(TextAnchor anchor);


}
