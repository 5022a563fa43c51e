/*
 * Draws an animated line chart of several series inside a grid whose plot area is inset by 15% of
 * the view on each side, and reports which series the user touches. setDatas copies the y values
 * and, through initViews, builds the paints and starts the reveal. A background thread then posts
 * messages to the handler, which widens canvasWidth one pixel at a time, and onDraw clips the
 * series to that width so lines appear left to right. After the reveal, onTouchEvent hit-tests
 * touches, shades the touched series and passes its note to the ShowTouchItemInfo callback.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.view.plugins.common.PluginAbsView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineItemView extends PluginAbsView {

	private Paint paint;
	private Paint gridPaint;
	private Paint fontPaint;
	private float[] xvalue;
	private float startXvalue;
	private float startYvalue;
	private float endXvalue;
	private float endYvalue;
	private float viewWidth;
	private float viewHeight;

	private double standardMaxYvalue;
	private double standardMinYvalue;
	private String[] xValuesInfos;
	private int totalXPoint;
	private List<double[]> datas;
	/**
	 * Fraction left empty on each side, so the plot spans the middle 70% in each direction, for
	 * example 60 to 340 px in a 400 px wide view.
	 */
	private final static float gapPercent = 0.15f;

	/**
	 * True while the reveal runs; the animation thread loops only while it is true, and touches go
	 * to the default handler until it turns false.
	 */
	private volatile boolean display = true;
	private boolean animMode = true;

	private ShowTouchItemInfo showLineViewInfo;
	private List<TwoDimensionalChartInfo> twoChartInfos;
	private int speed = 10;// 值越小越快
	private static final int INVALIDATE_MESSAGE = 1;

	private int mTouchLineIndex = 0;
	private boolean showShader = false;
	private float touchRawX;
	private float touchRawY;
	private GraphicStatistic mGraphicStatisticc;

	private int textColor;

	public LineItemView(Context context) {
		super(context);
	}

	public LineItemView(Context context, double maxYvalue, double minYvalue,
			int totalXPoint, String[] xValueInfos, float viewWidth,
			float viewHeight, GraphicStatistic graphicStatistic) {
		super(context);
		this.totalXPoint = totalXPoint;
		this.xValuesInfos = xValueInfos;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		startXvalue = viewWidth * gapPercent;
		startYvalue = viewHeight * gapPercent;
		endXvalue = viewWidth * (1 - gapPercent);
		endYvalue = viewHeight * (1 - gapPercent);
		this.mGraphicStatisticc = graphicStatistic;
		this.standardMaxYvalue = maxYvalue;
		this.standardMinYvalue = minYvalue;
		// Maps the configured speed to the sleep between one-pixel steps: 5, 10 or 15 ms, and a
		// constant not listed keeps 10. With a 400 px view at 10 ms, the 280-pixel reveal takes
		// about 2.8 s.
		switch (GraphicStatisticEnum.getSpeed(graphicStatistic.getSpeed())) {
		case FAST:
			speed = 5;
			break;
		case NORMAL:
			speed = 10;
			break;
		case SLOW:
			speed = 15;
			break;
		}
		textColor = graphicStatistic.getTextColor();

	}

	/**
	 * Each animation message widens canvasWidth by one pixel until it reaches 70% of viewWidth;
	 * the next message sets display to false, which ends the thread's loop and enables touch
	 * hit-testing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == INVALIDATE_MESSAGE && canvasWidth < viewWidth * 0.7f) {
				canvasWidth += 1f;
			} else {
				display = false;
			}
			invalidate();
		}
	};

	private static final int LAYERS_FLAGS = 31;
	private float canvasWidth;

	@Override
	protected void onDraw(Canvas canvas) {

		paint.setColor(Color.rgb(220, 220, 220));
		canvas.drawRect(startXvalue, startYvalue, endXvalue, endYvalue, paint);

		// ===========================x坐标
		float gapLengthX = viewWidth * 0.7f / totalXPoint; // X轴坐标每个格子的长度
		// Tick positions are rebuilt on every draw and kept for hit-testing; tick i sits at the
		// centre of its cell, so with viewWidth 400 and 4 points the cells are 70 px and ticks
		// fall at 95, 165, 235 and 305.
		xvalue = new float[totalXPoint];
		for (int i = 0; i < totalXPoint; i++) {
			float textWidth = paint.measureText(xValuesInfos[i]);
			// 画表格
			if (i == 0)
				canvas.drawLine(startXvalue, startYvalue, startXvalue, endYvalue,
						gridPaint);
			if (i == totalXPoint - 1)
				canvas.drawLine(endXvalue, startYvalue, endXvalue, endYvalue,
						gridPaint);
			canvas.drawLine((float) (startXvalue + (i + 0.5) * gapLengthX),
					endYvalue - 3, (float) (startXvalue + (i + 0.5) * gapLengthX), endYvalue + 3,
					gridPaint);

			xvalue[i] = (float) (startXvalue + (i + 0.5) * gapLengthX);
			canvas.drawText(xValuesInfos[i],
					(float) (startXvalue + (i + 0.5) * gapLengthX - 0.5 * textWidth),
					endYvalue + this.getFontHeight(), fontPaint);

		}

		// ==================y坐标
		int ylineNumber = this.computerYLineNumber(standardMaxYvalue,
				standardMinYvalue) + 1;
		// ylineNumber - 1 is the division count; with viewHeight 200, a range of 0 to 100 and 5
		// divisions, lines are 28 px apart and labelled 0.00, 20.00 and so on.
		float yViewGap = viewHeight * 0.7f / (ylineNumber - 1); // y轴一个格子的像素值
		float yTextGap = (float) ((standardMaxYvalue - standardMinYvalue) / (ylineNumber - 1)); // y轴一个格子的text值
		for (int j = 0; j < ylineNumber; j++) {
			String floattext = getFormatNumber(standardMinYvalue + j * yTextGap);
			// 绘制文字
			canvas.drawText(floattext, startXvalue
					- paint.measureText(floattext) - 2,
					(float) (endYvalue - j * yViewGap + this.getFontHeight() * 0.5), fontPaint);
			// 绘制线
			canvas.drawLine(startXvalue, endYvalue - j * yViewGap, endXvalue,
					endYvalue - j * yViewGap, gridPaint);
		}
		// ===========下面代码用于创建绘制云影的图层，进行Canvas透明度操作
		canvas.saveLayerAlpha(startXvalue,startYvalue - 5f,startXvalue + canvasWidth, endYvalue + 5f , 255, LAYERS_FLAGS);

		// Everything drawn from here goes into the layer saved just above, bounded to startXvalue
		// + canvasWidth, so the unrevealed part of each series stays hidden.
		paint.setStrokeWidth(3f);
		for (int i = 0; i < datas.size(); i++) {
			double[] yvaues = datas.get(i);
			int tmpColor = twoChartInfos.get(i).getColor();
			int geneColor = (tmpColor & 0x00FFFFFF) | 0xFF000000 ;
			paint.setColor(geneColor);
			// A value maps to startYvalue + (max - value) / (max - min) * 0.7 * viewHeight,
			// putting max on the top edge and min on the bottom; with range 0 to 100 and
			// viewHeight 200, a value of 50 lands at 30 + 70 = 100. The shading path and
			// computerTouchLineIndex repeat this mapping and must stay in step with it.
			for (int j = 0; j < yvaues.length; j++) {
				// 绘制点
				canvas.drawCircle(
						xvalue[j],
						startYvalue + (float) ((standardMaxYvalue - (float) yvaues[j])
								/ (standardMaxYvalue - standardMinYvalue))
								* viewHeight * 0.7f, 5f, paint);
				// 绘制线
				if (j < yvaues.length - 1) {
					canvas.drawLine(
							xvalue[j],
							startYvalue + (float) ((standardMaxYvalue - (float) yvaues[j])
									/ (standardMaxYvalue - standardMinYvalue))
									* viewHeight * 0.7f,
							xvalue[j + 1],
							startYvalue + (float) ((standardMaxYvalue - (float) yvaues[j + 1])
									/ (standardMaxYvalue - standardMinYvalue))
									* viewHeight * 0.7f, paint);

				}
			}
		}

		if (showShader) {// 画阴影
			double[] yvaues = datas.get(mTouchLineIndex);
			int tmpColor = twoChartInfos.get(mTouchLineIndex).getColor();
			// ORing in 0x80000000 sets the top alpha bit, so the fill is at least half opaque, and
			// an opaque series color stays opaque.
			int geneColor = tmpColor | 0x80000000 ;
			paint.setColor(geneColor);
			paint.setStyle(Paint.Style.FILL);
			Path linePath = new Path(); // 中间路径：空的
			// The path runs from the bottom edge under the first tick, along the series, down
			// under the last tick and closes, filling the area below the touched line.
			linePath.moveTo(xvalue[0], endYvalue); // 指定初始点
			for (int i = 0; i < totalXPoint; i++) {
				linePath.lineTo(
						xvalue[i],
						(float) (startYvalue + (standardMaxYvalue - yvaues[i])
								/ (standardMaxYvalue - standardMinYvalue)
								* viewHeight * 0.7f)); // 添加直线路径
			}
			linePath.lineTo(xvalue[totalXPoint - 1], endYvalue);
			linePath.close(); // 封闭路线
			canvas.drawPath(linePath, paint);
		}
		if (showShader) {
			// The callback runs on every draw, animation frames included, so
			// setShowLineInfoInterface must be called before the view first draws.
			showLineViewInfo.showTouchItemInfo(true,
					getShowLineViewInfo(mTouchLineIndex), touchRawX, touchRawY);
		} else {
			showLineViewInfo.showTouchItemInfo(false, "", touchRawX, touchRawY);
		}
	}

	/**
	 * Picks the number of y divisions: the largest of 3, 4 and 5 that divides max - min exactly,
	 * such as 5 for a range of 60 or 3 for 9. If none does, the count is 2 with two series and the
	 * series count otherwise, such as 3 for a range of 7 with three series; a zero range gives 5.
	 */
	private int computerYLineNumber(double standardMaxYvalue,
			double standardMinYvalue) {
		int result = 2;
		double gap = standardMaxYvalue - standardMinYvalue;
		int[] x = { 3, 4, 5 };
		for (int i = 0; i < x.length; i++) {
			if (gap % x[i] == 0) {
				if (result < x[i]) {
					result = x[i];
				}
			}
		}
		if (result == 2 && twoChartInfos.size() != 2) {
			result = twoChartInfos.size();
		}
		return result;
	}

	private String getFormatNumber(double gapNumber) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(gapNumber);
	}

	/**
	 * onDraw uses these paints, so setDatas has to run before the view first draws.
	 */
	private void initViews() {
		paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(220, 220, 220));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		
		fontPaint = new Paint();
		fontPaint.setColor(textColor);
		fontPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setSubpixelText(true);
		fontPaint.setAntiAlias(true);

		gridPaint = new Paint();
		gridPaint.setColor(Color.BLACK);
		gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setSubpixelText(true);
		gridPaint.setAntiAlias(true);
		this.setDrawingCacheEnabled(false);
		this.setWillNotCacheDrawing(true);
		this.willNotCacheDrawing();
		openDrawingAnimation();
	}

	/**
	 * 开启动画绘制模式
	 */
	private void openDrawingAnimation() {
		if (animMode) {
			display = true;
			canvasWidth = 0f;
			thread.start();
		} else {
			display = false;
			canvasWidth = viewWidth * 0.7f;
			invalidate();
		}
	}

	/**
	 * Rounded-up height from glyph top to descent, taken from paint's metrics rather than
	 * fontPaint's; it places x labels below the axis and centres y labels on their lines.
	 */
	public int getFontHeight() {
		fontPaint.getTextSize();
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top);
	}

	/**
	 * Each series array is sized to totalXPoint and only the first totalXPoint values are
	 * copied. Each series must hold at least totalXPoint values.
	 */
	protected void setDatas(List<TwoDimensionalChartInfo> data) {
		this.twoChartInfos = data;
		datas = new ArrayList<double[]>();
		for (int i = 0; i < data.size(); i++) {
			double[] yvalues = new double[totalXPoint];
			for (int j = 0; j < totalXPoint; j++)
				yvalues[j] = data.get(i).getData()[j].getyPaint();
			datas.add(yvalues);
		}
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		boolean result = true;
		if (display) {// 正在绘制
			result = super.onTouchEvent(event);
		} else {
			// Down and move both track the finger: raw coordinates position the tip, view-local
			// ones are hit-tested, and the redraw shows or clears the shading.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchRawX = event.getRawX();
				touchRawY = event.getRawY();
				mTouchLineIndex = computerTouchLineIndex(event.getX(),event.getY());
				if (mTouchLineIndex != -1) {
					showShader = true;
					invalidate();
				} else {
					showShader = false;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchRawX = event.getRawX();
				touchRawY = event.getRawY();
				mTouchLineIndex = computerTouchLineIndex(event.getX(),event.getY());
				if (mTouchLineIndex != -1) {
					showShader = true;
					invalidate();
				} else {
					showShader = false;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("statsStyle", 2);
				this.readPluginInfo(11, param, mGraphicStatisticc.getId());
				showShader = false;
				touchRawX = event.getRawX();
				touchRawY = event.getRawY();
				invalidate();
				result = super.onTouchEvent(event);
				break;
			default:
				result = super.onTouchEvent(event);
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the touched series index or -1. A touch more than 10 px outside the tick span or
	 * plot area is rejected. Within 10 px of a tick, the series whose point there lies within 10
	 * px vertically is chosen, the last one when several qualify.
	 */
	private int computerTouchLineIndex(float x, float y) {
		if (x < xvalue[0] - 10 || x > xvalue[totalXPoint - 1] + 10
				|| y < startYvalue - 10 || y > endYvalue + 10)
			return -1;
		int resultIndex = -1;
		int touchPointIndex = -1;
		for (int i = 0; i < xvalue.length; i++) {
			if (Math.abs(xvalue[i] - x) < 10) {
				touchPointIndex = i;
			}
		}
		// 如果图标点xvalue中存在这个x值
		if (touchPointIndex != -1) {
			for (int i = 0; i < datas.size(); i++) {
				double pointY = datas.get(i)[touchPointIndex];
				double yPosition = startYvalue + (float) ((standardMaxYvalue - pointY)
						/ (standardMaxYvalue - standardMinYvalue)) * viewHeight * 0.7f;
				if (Math.abs(yPosition - y) < 10)
					resultIndex = i;
			}
			return resultIndex;
		}

		// 坐标点不在xvalue点上,计算X坐标的位置
		int xLineIndex = 0;
		for (int i = 0; i < xvalue.length - 1; i++) {
			if (x >= xvalue[i] & x < xvalue[i + 1]) {
				xLineIndex = i;
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			double startY = datas.get(i)[xLineIndex];
			double endY = datas.get(i)[xLineIndex + 1];
			double lineYstart = (standardMaxYvalue - startY)
					/ (standardMaxYvalue - standardMinYvalue) * viewHeight
					* 0.7f;
			double lineYend = (standardMaxYvalue - endY)
					/ (standardMaxYvalue - standardMinYvalue) * viewHeight
					* 0.7f;

			double lineXstart = xvalue[xLineIndex];
			double lineXend = xvalue[xLineIndex + 1];

			double lineGradient = (lineYend - lineYstart)
					/ (lineXend - lineXstart);

			double pointYend = y - startYvalue;
			double pointGradient = (pointYend - lineYstart) / (x - lineXstart);

			if (Math.abs(lineGradient - pointGradient) < 0.3) {
				return i;
			}
		}

		return resultIndex;
	}

	public void setShowLineInfoInterface(ShowTouchItemInfo showLineViewInfo) {
		this.showLineViewInfo = showLineViewInfo;
	}

	private String getShowLineViewInfo(int touchLineIndex) {
		TwoDimensionalChartInfo twoDimensionalChartInfo = twoChartInfos.get(touchLineIndex);
		return twoDimensionalChartInfo.getNote();
	}

	/**
	 * Posts one message every speed milliseconds while display is true; the handler is read into a
	 * local because releaseResources may set the field to null while this loop runs.
	 */
	private Thread thread = new Thread() {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && display) {
				Message message = new Message();
				message.what = INVALIDATE_MESSAGE;
				Handler h = handler;
				if (h != null)
					h.sendMessage(message);
				try {
					Thread.sleep(speed);
				} catch (InterruptedException e) {
					System.err.println("InterruptedException！线程关闭");
					this.interrupt();
				}
			}
		}
	};
	/**
	 * 释放资源
	 */
	public void releaseResources(){
		// Stops the animation thread by interrupting it and drops references; afterwards the
		// paints, data and callback are null, so the view must not be drawn or touched again.
		if(thread.isAlive()){
			handler.removeCallbacks(thread);
			handler = null;
			thread.interrupt();
			thread = null;
		}
		if(paint != null)
			paint = null;
		if(fontPaint != null)
			fontPaint = null;
		if(xvalue != null)
			xvalue = null;
		if(xValuesInfos != null)
			xValuesInfos = null;
		if(!datas.isEmpty()){
			datas.clear();
			datas = null;
		}
		if(showLineViewInfo != null)
			showLineViewInfo = null;
		if(!twoChartInfos.isEmpty()){
			twoChartInfos.clear();
			twoChartInfos = null;
		}
	}
}
