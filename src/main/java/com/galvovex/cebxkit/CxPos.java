package com.galvovex.cebxkit;

import java.io.Serializable;

/**
 * A point in document units.
 */
public class CxPos implements Serializable {
	private static final long serialVersionUID = -5311584018723741203L;

	public double xpos;
	public double ypos;
}
