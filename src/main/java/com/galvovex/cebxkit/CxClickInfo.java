/*
 * Holds what a click hit: an action code, an object type, a bounding box and a click event type.
 * The constructor creates the box and the event object so that Setbox and SetClickEvent can fill
 * them in place.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxClickInfo implements Serializable{
	
	private static final long serialVersionUID = -333983530473986212L;
	
	public int actiontype;	   //0未知动作；1GoTo动作；2GoToR动作；3Launch动作；4Uri动作；5Sound动作；6MOVie动作；7Submit动作；8Reset动作；9运行脚本；
	public int objtype;
	public CxRect box;
	public CxClickEventType clickeventtype ;
	
	
	public static final int XEK_CLICKABLE_ANNOT = 0;
	public static final int XEK_CLICKABLE_ACTION = 1;

	public static final int XEK_UNKNOWN_ACTION = 0;
	public static final int XEK_GOTO_ACTION = 1;
	public static final int XEK_GOTOR_ACTION = 2;
	public static final int XEK_LAUNCH_ACTION = 3;
	public static final int XEK_URI_ACTION = 4;
	public static final int XEK_SOUND_ACTION = 5;
	public static final int XEK_MOVIE_ACTION = 6;
	public static final int XEK_SUBMIT_ACTION = 7;
	public static final int XEK_RESET_ACTION = 8;
	public static final int XEK_RUNSCRIPT_ACTION = 9;
	
	public CxClickInfo()
	{
		actiontype = 0;
		objtype = 0;
		
		clickeventtype = new CxClickEventType();
		// A new instance starts with click event 3 and action 0 until SetClickEvent or a direct
		// write changes them.
		clickeventtype.clickevent = 3;
		box  = new CxRect();
		
	}
	
	public void Setbox(float left,float top,float right,float bottom){
		box.SetRectValue(left, top, right, bottom);
	}
	
	public void SetClickEvent(int iclickevent)
	{
		clickeventtype.clickevent = iclickevent;
	}
}
