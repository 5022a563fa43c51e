/*
 * Settings passed to rendering: DPI, display box, starting flow position, vertical base,
 * alignment, scale and a measure-only switch. Defaults are 96 DPI and scale 1.0.
 */
package com.galvovex.cebxkit;

public class CxFlowRenderOption {
	public int dpi;  
    public CxRect dispbox;  
    public CxFlowPosition posbase;  
    public double baseypos;  
    public int topalign;  
    public double minpartrow;  
    public double scale;  
    public long smoothtag;  
    public boolean measureonly;  
   
    public CxFlowRenderOption()
    {
    	dpi = 96;
    	dispbox = new CxRect();
    	posbase = new CxFlowPosition();
    	baseypos = 0;
    	topalign = 2;
    	minpartrow = 65536.0;
    	scale = 1.0;
    	smoothtag = 0;
    	measureonly = false;
    }
}
