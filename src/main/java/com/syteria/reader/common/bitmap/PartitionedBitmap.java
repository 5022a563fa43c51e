/*
 * Base for an image assembled from blocks: each block has a slab bitmap, a target rect on the
 * canvas and a source rect inside the slab. Subclasses fill mBlocks and report memory use.
 */
package com.syteria.reader.common.bitmap;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * PartitionedBitmap 是分块位图，即位图有一个或多个块位图组成，每个位图块都包含三部分信息：位图切片（BitmapSlab）、在画布上放置的位置（Rect）、位图的截取信息（Rect）。
 * 该类并不能保证块位图的完整性，由子类在构造时保证
 * 
 */

public abstract class PartitionedBitmap {
	public final LinkedList<BitmapBlock> mBlocks = new LinkedList<BitmapBlock>();
	public final int mWidth;
	public final int mHeight;
	public final Bitmap.Config mConfig;

	protected PartitionedBitmap(int width, int height, Bitmap.Config config) {
		mWidth = width;
		mHeight = height;
		mConfig = config;
	}

	public final boolean isEmpty() {
		return mBlocks.isEmpty();
	}

	/**
	 * Uses the first block whose target rect contains the point (right and bottom exclusive) and
	 * maps the point into the slab; e.g. target left 100, source left 20, x 130 reads slab x 50.
	 * Points that no block covers give 0.
	 */
	public final int getPixel(int x, int y) {
		for (BitmapBlock block : mBlocks) {
			if (block.getTargetRect().left <= x && block.getTargetRect().top <= y && block.getTargetRect().right > x && block.getTargetRect().bottom > y) {
				return block.getBitmapSlab().getPixel(block.getSourceRect().left + x - block.getTargetRect().left, block.getSourceRect().top + y - block.getTargetRect().top);
			}
		}
		return 0;
	}

	public abstract int getMemoryUsage();
}
