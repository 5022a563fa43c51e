/*
 * Draws one vote bar that grows from left to right, with its caption above it. The constructor
 * turns the largest value in the chart into a pixel scale and a step size, and init starts a
 * background thread that sends a message every speed milliseconds to a handler bound to the thread
 * that built the view. Each message grows endWidth by one step and redraws; the loop ends once the
 * bar reaches its value, on interrupt, or when destroy clears the handler.
 */
package com.galvovex.dps.view.plugins.voting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvovex.dps.view.plugins.graphicstatistic.GraphicStatisticEnum;
import com.galvovex.dps.view.plugins.graphicstatistic.OneDimensionalChartInfo;

public class VoteHistogramItem extends View {
	private Paint paint, font_Paint;
	private double maxSize, indexSize = 0;
	private float startWidth, startHeight;
	private float endWidth, endHeight = startHeight;
	private String name, noteString;
	private int color, speed;
	private float gapIndex, scaleSize;
	private float viewWidth, viewHeight;

	private static final int INVALIDATE_MESSAGE = 1;
	private static final float gapPercent = 0.1F;
	private boolean display = true;

	// 构造函数
	public VoteHistogramItem(Context context, OneDimensionalChartInfo voteInfo,
			GraphicStatisticEnum.Speed animSpeed, boolean isTextAnimation, boolean is3D,
			float signalWidth, float signalHeight, float biggestPercent,
			int mOrientation, int index) {
		super(context);
		maxSize = voteInfo.getPercentSize();
		name = voteInfo.getName();
		color = voteInfo.getColor();
		noteString = voteInfo.getNote();
		viewWidth = signalWidth;
		viewHeight = signalHeight;
		// The largest value spans 80% of the width from a start at 10%: with a width of 500 and a
		// largest value of 50, scaleSize is 8 px per unit.
		scaleSize = 0.8F * signalWidth / biggestPercent;
		startWidth = signalWidth * gapPercent;
		endWidth = startWidth;

		// Milliseconds between animation steps; any other speed number leaves speed at 0, so steps
		// are posted without a pause.
		switch (animSpeed.getNumber()) {
		case 0:
			speed = 10;
			break;
		case 1:
			speed = 30;
			break;
		case 2:
			speed = 50;
			break;
		default:
			break;
		}
		// A step is a hundredth of the largest value, so the largest bar takes 100 steps; with the
		// numbers above each step is 0.5 units, or 4 px.
		gapIndex = biggestPercent / 100;

		setDrawingCacheEnabled(false);
		willNotCacheDrawing();
		init();
	}

	/**
	 * 绘制函数
	 * 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.measureText(String.valueOf(noteString));
		// The caption baseline sits half a text height above the middle of the row, and the bar
		// fills from the middle down to 90% of the height.
		float textHeight = getFontHeight(font_Paint);
		// 标注文字
		canvas.drawText(noteString, viewWidth * gapPercent,
				(float) (0.5 * viewHeight - textHeight / 2), font_Paint);
		// 水平矩形
		int startColor = color, endColor = 0xFF444444;
		Shader shader = new LinearGradient(endWidth,
				viewHeight * 0.5f, endWidth, viewHeight
						* (1 - gapPercent), startColor, endColor,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setShadowLayer(1.0F, endWidth,
				viewHeight * (1 - gapPercent), Color.BLACK);
		/** 被坐标的中央位置确定 */
		canvas.drawRect(startWidth, (float) (viewHeight * 0.5), endWidth,
				viewHeight * (1 - gapPercent), paint);
	}

	private void init() {
		// 矩形
		paint = new Paint();
		paint.setColor(color);
		paint.setAlpha(255);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);

		// 水平文字
		font_Paint = new Paint();
		font_Paint.setColor(Color.BLACK);
		font_Paint.setAlpha(255);
		font_Paint.setTypeface(Typeface.DEFAULT_BOLD);
		font_Paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		font_Paint.setSubpixelText(true);
		font_Paint.setAntiAlias(true);
		thread.start();
	}

	public void toInvalidate() {
		invalidate();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The last step is clamped so endWidth lands exactly on startWidth + maxSize *
			// scaleSize, and clearing display makes the thread stop posting.
			if (msg.what == INVALIDATE_MESSAGE && indexSize <= maxSize) {
				if ((indexSize + gapIndex) >= maxSize) {
					endWidth = (float) (startWidth + maxSize * scaleSize);
					indexSize = maxSize;
					display = false;
				} else {
					endWidth += gapIndex * scaleSize;
					indexSize += gapIndex;
				}

			} else {
				display = false;
			}
			invalidate();
		}
	};

	private Thread thread = new Thread() {
		@Override
		public void run() {
			// Copying handler into a local lets destroy, which nulls the field, end the loop on
			// the next pass.
			while (!Thread.currentThread().isInterrupted() && display) {
				Message msg = new Message();
				msg.what = INVALIDATE_MESSAGE;
				Handler h = handler;
				if (h == null) {
					break;
				}
				h.sendMessage(msg);
				try {
					Thread.sleep(speed);
				} catch (InterruptedException e) {
					System.err.println("InterruptedException！线程关闭");
					// sleep clears the interrupt flag when it throws, so interrupting again lets
					// the loop condition see it and exit.
					this.interrupt();
				}
			}
		}
	};

	public int getFontHeight(Paint paint) {
		paint.getTextSize();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height from the top of the tallest glyph to the lowest descent, rounded up, plus 2 px.
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	/**
	 * Stops the animation and releases the paints; onDraw uses both paints, so it must not run
	 * after this.
	 */
	public void destroy() {
		if (thread.isAlive()) {
			thread.interrupt();
			// Queued step messages are removed so none grows the bar or redraws it after teardown.
			handler.removeMessages(INVALIDATE_MESSAGE);
			handler = null;
			thread = null;
		}
		if (paint != null) {
			paint = null;
		}

		if (font_Paint != null) {
			font_Paint = null;
		}

		noteString = null;
		name = null;

		destroyDrawingCache();
	}

}
