package com.galvovex.dps.view.plugins.magicpic;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * 绘制线程: paints a frame of the magic picture about every 40 ms until flag is cleared.
 */
public class DrawThread extends Thread {
	boolean flag = true;
	int sleepSpan = 40;
	private final MagicPictureView magicPictureView;
	private final SurfaceHolder surfaceHolder;

	public DrawThread(MagicPictureView magicPictureView, SurfaceHolder surfaceHolder) {
		this.magicPictureView = magicPictureView;
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void run() {
		while (flag) {
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					synchronized (surfaceHolder) {
						magicPictureView.doDraw(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(sleepSpan);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
