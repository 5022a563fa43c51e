/*
 * GRAPHVIEW or SURFACE_VIEW; get maps an ordinal back via values(), throwing when out of range.
 */
package com.galvovex.dps.view.newannotation.models;

public enum GraphViewStyle {
	GRAPHVIEW, SURFACE_VIEW;

	static public GraphViewStyle get(int ordinal) {
		return GraphViewStyle.values()[ordinal];
	}
}
