/*
 * Describes one text-search hit: start and end flow positions, the text, and matchBegin and
 * matchLength offsets.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxFlowSearchResult implements Serializable{
	private static final long serialVersionUID = 2871943807059519477L;
	
	public CxFlowPosition posstart;
	public CxFlowPosition posend;
	public String strText;      
	public int	matchBegin; 
	public int	matchLength;
	
	public CxFlowSearchResult()
	{
		posstart = new CxFlowPosition();
		posend = new CxFlowPosition();
		strText = null;
		matchBegin = 0;
		matchLength = 0;
	}

	public void NewstrText(char[] text){
		strText = new String(text);
	}
}
