/*
 * Options for a text search: the pattern, switches for case, ignoreChsCht, whole word and
 * multimatch, and contextlen defaulting to -1.
 */
package com.galvovex.cebxkit;

public class CxSearchOption {
	public String pattern;      
	public boolean caseSensitive;   
	public boolean ignoreChsCht;    
	public boolean wholeword;       
	public boolean multimatch;     
	public int contextlen;      

	public CxSearchOption()
	{
		pattern = null;
		caseSensitive = false;
		ignoreChsCht = false;
		wholeword = false;
		multimatch = false;
		contextlen = -1;
	}
}
