package com.galvovex.cebxkit;

import java.io.Serializable;

/**
 * The mouse event of a clickable object, one of CEBXPageWrapper's DK_ACTION_EVENT_* values.
 */
public class CxClickEventType implements Serializable {
	private static final long serialVersionUID = 6034216602915322712L;

	public int clickevent;
}
