/*
 * Describes one reflowed element: type, visibility, text, baseline point, ids and bounding box.
 * The constructor creates the point and the box, so Setbaselinepos and Setboundary write into
 * them.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxFlowElemInfo implements Serializable{
	private static final long serialVersionUID = 3694308697939604737L;
	
	public int elemtype;          // 所属类型集
	public boolean visible;
	public String chtext;
	public CxPos baselinepos;
	public long pageid;
	public long grefid;
	public CxRect boundary;//最小外接矩形
	
	// 流式元素类型
	public static final transient int DK_FLOWELEMTYPE_UNKNOWN = 0x00;
	public static final transient int DK_FLOWELEMTYPE_TEXT = 0x01;
	public static final transient int DK_FLOWELEMTYPE_IMAGE = 0x02;

	public CxFlowElemInfo()
	{
		elemtype = 0;
		visible = true;
		chtext = null;
		baselinepos = new CxPos();
		pageid = 0;
		grefid = 0;
		boundary = new CxRect();
	}

	public void Newchtext(char[] text){
		chtext = new String(text);
	}

	public void Setbaselinepos(double xpos,double ypos){
		baselinepos.xpos = xpos;
		baselinepos.ypos = ypos;
	}

	public void Setboundary(float left,float top,float right,float bottom){
		boundary.SetRectValue(left, top, right, bottom);
	}
	
    public char getText() {
    	// Returns only the first character, or a space when the text is empty. If Newchtext was
    	// never called, chtext is still null and this throws.
    	return chtext.length() >= 1 ? chtext.charAt(0): ' ';
    }
    
    public boolean isTypeOfText() {
    	return elemtype == DK_FLOWELEMTYPE_TEXT;
    }
    
    public float getPosX() {
    	return (float)baselinepos.xpos;
    }
    
    public float getPosY() {
    	return (float)baselinepos.ypos;
    }
}
