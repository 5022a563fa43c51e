/*
 * A search hit with its text, match offsets and a list of rectangles. Newrects must run before
 * Setrects, which appends one rect per call. rectcount records the count passed in, while the list
 * starts empty.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;
import java.util.ArrayList;

public class CxSearchResult implements Serializable{
	private static final long serialVersionUID = 8823419032867234267L;
	
	public ArrayList<CxRect> rects;
	public int rectcount;
	public String text;
	public int matchBegin;  
	public int matchLength;
	
	public CxSearchResult()
	{
		rects = null;
		rectcount = 0;
		text = null;
		matchBegin = 0;
		matchLength = 0;
	}
	
	public void Newrects(int count)
	{
		rectcount = count;
		rects = new ArrayList<CxRect>();  
	}
	
	public void Setrects(float left,float top,float right,float bottom)
	{
		CxRect rect = new CxRect();
		rect.SetRectValue(left, top, right, bottom);
	
		rects.add(rect);
	}
	
	public void Newtext(char[] chtext)
	{	
		text  = new String(chtext);
	}

}
