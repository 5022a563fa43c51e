/*
 * Holder for highlight drawing settings: a text anchor, a style, and head and tail fence flags.
 * The no-argument form gives a null anchor, style Unkonw and both fences off.
 */
package com.syteria.reader.ui.reading;

import com.syteria.reader.domain.document.TextAnchor;

public class HighlighterAssistant
{
	public enum HighlighterStyle
	{
		Unkonw,
		Rect,
		Line,
	}

	public HighlighterStyle mStyle;
	public TextAnchor mAnchor;
	public boolean mShowHeadFence;
	public boolean mShowTailFence;
	public HighlighterAssistant()
	{
		this(null,HighlighterStyle.Unkonw,false,false);
	}
	public HighlighterAssistant(TextAnchor anchor,HighlighterStyle style,boolean headFence,boolean tailFence)
	{
		mStyle=style;
		mAnchor=anchor;
		mShowHeadFence=headFence;
		mShowTailFence=tailFence;
	}
}
