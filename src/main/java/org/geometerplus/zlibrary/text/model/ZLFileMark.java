/*
 * Marks a paragraph in a named file; marks are ordered by paragraph index alone, and the copy
 * constructor copies both fields.
 */
package org.geometerplus.zlibrary.text.model;

import java.io.Serializable;

public class ZLFileMark implements Comparable<ZLFileMark>, Serializable
{
	public final int ParagraphIndex;
	
	public String fileName;


	public ZLFileMark(int ParagraphIndex, String fileName)
	{
		this.ParagraphIndex = ParagraphIndex;
		
		this.fileName = fileName;
	}

	public ZLFileMark(ZLFileMark bookPosition)
	{
		this.ParagraphIndex = bookPosition.ParagraphIndex;
		
		this.fileName = bookPosition.fileName;
	}

	public int compareTo(ZLFileMark position)
	{
		// The sign of the difference gives the order, e.g. 3 against 7 yields -4; marks in
		// different files with equal indices compare as 0.
		return this.ParagraphIndex - position.ParagraphIndex;
	}

	@Override
	public String toString()
	{
		return ParagraphIndex + " " + ParagraphIndex + " " + fileName;
	}

}
