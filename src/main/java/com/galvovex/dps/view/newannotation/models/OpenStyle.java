/*
 * Which annotation kind is open; JSView reports JSVIEW, and get maps an ordinal back by
 * declaration order.
 */
package com.galvovex.dps.view.newannotation.models;

public enum OpenStyle {
	ANNOTATION, DRAFT, HANDLER_WRITE, JSVIEW;

	static public OpenStyle get(int ordinal) {
		return OpenStyle.values()[ordinal];
	}
}
