/*
 * Holds snippet text with match start and end offsets, both starting at -1.
 */
package com.syteria.kernel;

public class QzFindTextSnippet {
	public int	      mMatchStartPos = -1;
	public int	      mMatchEndPos = -1;
	public String       mSnippetText;
}
