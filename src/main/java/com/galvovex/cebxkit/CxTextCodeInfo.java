/*
 * Describes a run of text with its position, spacing, decoration flags, bounding box and
 * per-character positions. Newtext and Newcharmargins set up text and charmargins, and isValid
 * accepts them only when their lengths match. Hit testing, character centres and vertical ordering
 * read from the box and from charmargins.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxTextCodeInfo implements Serializable {
    private static final long serialVersionUID = 4238035303484788161L;
    public double xpos;
    public double ypos;
    public String text; 
    public boolean usechardistance;
    public double chardistance;
    public double charspace;  
    public double wordspace;
    public boolean underline;
    public boolean deleteline;
    public CxRect box;
    public double[] charmargins;
       
    public CxTextCodeInfo()
    {
    	xpos = 0;
    	ypos = 0;
    	text = null;
    	usechardistance = false;
    	chardistance = 0;
    	charspace = 0;
    	wordspace = 0;
    	underline = false;
    	deleteline = false;
    	box	= new CxRect();
    	charmargins = null;
    }
    
    public void Setbox(float left,float top,float right,float bottom){
    	box.SetRectValue(left, top, right, bottom);
    }
    
    public void Newtext(char[] chtext){
    	text = new String(chtext);
    }

    public void Newcharmargins(long size){
    	charmargins = new double[(int)size];
    }
    
    public boolean hitTest(float x, float y) {
    	return box.contains(x,y);
    }
    
    public boolean getCharCenterPos(int index, CxPos pos) {
    	if(charmargins != null && index >= 0 && index < charmargins.length) {
	    	pos.xpos = getCharCenterX(index);
	    	pos.ypos = getCharCenterY(index);
	    	return true;
    	}
    	
    	return false;
    }
    
    public float getCharCenterX(int index) {
    	// A one-character run uses the box centre. Otherwise charmargins[index] is taken as the
    	// centre x, so it needs charmargins set when called directly.
    	if(index == 0 && size() == 1)
    		return box.getCenterX();
    	else
    		return (float)charmargins[index];
    }
    
    public float getCharCenterY(int index) {
    	return box.getCenterY();
    }
    
    public boolean isValid() {
    	return (text != null && charmargins != null 
    			&& text.length() == charmargins.length) ;
    }
    
    public int size() {
    	return text == null ? 0 : text.length();
    }
    
	public static int compareYPosition(final CxTextCodeInfo tc1, 
			final CxTextCodeInfo tc2) {
		// Casts each top to int before subtracting, so tops 10.2 and 10.9 compare as equal (0). A
		// negative result means tc1's top is smaller.
		return (int)tc1.box.top - (int)tc2.box.top;
	}
}
