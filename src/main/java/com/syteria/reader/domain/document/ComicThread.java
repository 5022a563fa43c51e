/*
 * Abstract indexed sequence of comic frames, with a lookup of the first frame for a point anchor.
 */
package com.syteria.reader.domain.document;

/**
 * 单个漫画页面里面实际上可见的漫画部分可能仍有一些分割
 * 本类描述这些分割信息，很多漫画甚至只有这么一帧。
 */
public abstract class ComicThread {
	public abstract int getFrameCount();
	public abstract ComicFrame getFrame(int frame);
	public abstract int findFirstFrame(PointAnchor anchor);
}
