/*
 * SOLID, DOTTED or POINT; get maps an ordinal back, throwing when out of range.
 */
package com.galvovex.dps.view.newannotation.models;

public enum LineStyle {
	SOLID, DOTTED, POINT;
	static public LineStyle get(int ordinal) {
		return LineStyle.values()[ordinal];
	}
}
