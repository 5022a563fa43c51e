/*
 * Draws one animated bar of a histogram, upright when the orientation is 0 and horizontal
 * otherwise, with its value and name. The constructor derives a pixels-per-unit scale, a baseline
 * and a step size; init builds the paints and starts a timer thread that posts a message every
 * speed milliseconds. The handler grows the bar one step per message and redraws until the full
 * value is reached and display turns false, which ends the thread and enables touch. Touching the
 * bar then shows its note through the listener from setShowLineInfoInterface. After
 * releaseResources the paints are gone, so the view must not be drawn again.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.common.PluginAbsView;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * @Description: 直方图子类
 */
public class HistogramItemView extends PluginAbsView {

    // 缩放大小
    private float scaleSize;

    // 绘制柱形的画笔
    private Paint paint;
    // 显示视图的字体对象
    private Paint font_Paint;
    // 当前动画显示的数值
    private double indexSize;
    // 记录最大值
    private double maxSize;

    // 显示文字
    private String name;
    
    @SuppressWarnings("unused")
	private int index;

    // 颜色
    private int color;

    // 显示百分比数字颜色
    private int textColor;

    // 是否有动画显示，默认有动画
    private boolean animMode = true;

    // 百分比文字是否随动画变化
    private boolean isTextAnimation = true;

    // 动画方向：0为上下，1为左右
    private int mOrientation;

    /**
     * Upright bars: startHeight is the fixed baseline y and endHeight the current top y, which
     * moves up as the bar grows because canvas y increases downward.
     */
    private float startHeight;
    private float endHeight;

    /**
     * Horizontal bars: startWidth is the fixed left edge and endWidth the current right edge,
     * which moves right as the bar grows.
     */
    private float startWidth;
    private float endWidth;

    // 描述信息
    private String noteString;

    // 最小刻度的百分比
    private float gapIndex;
    /**
     * Fractions of the view kept empty: 15% above and below a horizontal bar, 15% left and right
     * of an upright bar, and 20% at the left where a horizontal bar's name is drawn.
     */
    private static final float yGapPercent = 0.15f;
    private static final float xGapPercent = 0.15f;
    private static final float startXGapPercent = 0.2f;

    // 控制图形是否有效果，默认有
    private boolean is3DEffect = true;

    // 宽和高
    private float viewWidth;
    private float viewHeight;

    // 动画是否正在进行
    private boolean display = true;

    // 刷新间隔（毫秒）
    private int speed;

    // 统计组件实体
    private GraphicStatistic mGraphicStatistic;

    /**
     * Receives show and hide requests for the note; it must be set before the first touch after
     * the animation, or onTouchEvent throws NullPointerException.
     */
    private ShowTouchItemInfo showLineViewInfo;

    private static final int INVALIDATE_MESSAGE = 1;

    private String numFormat = "0";

    /**
     * mobileInfo supplies this bar's value, name, colour and note; biggestPercent sets the scale,
     * so passing the same value to every bar of a chart keeps their lengths proportional.
     */
    public HistogramItemView(final Context context,
            OneDimensionalChartInfo mobileInfo,
            GraphicStatisticEnum.Speed animSpeed, boolean isTextAnimation,
            boolean is3D, int textColor, float signalWidth,
            float signalHeight, final double biggestPercent,
            int mOrientation, int index, GraphicStatistic mGraphicStatistic) {
        super(context);
        this.maxSize = mobileInfo.getPercentSize();
        this.name = mobileInfo.getName();
        this.index = index;
        this.animMode = true;
        this.color = mobileInfo.getColor();
        this.textColor = textColor;
        this.noteString = mobileInfo.getNote();
        this.viewWidth = signalWidth;
        this.viewHeight = signalHeight;
        this.mOrientation = mOrientation;
        this.is3DEffect = is3D;
        this.isTextAnimation = isTextAnimation;
        this.mGraphicStatistic = mGraphicStatistic;

        // scaleSize is pixels per value unit, so that the biggest item fills 70% of the height or
        // width. For example, height 200 and biggestPercent 50 give 2.8 px per unit: a 50 bar is
        // 140 px tall and rises from the 170 px baseline (85% of 200) to 30. A biggestPercent of 0
        // gives a scale of 0.
        if (mOrientation == 0) {
            this.scaleSize = biggestPercent == 0 ? 0f : (float) (0.7f * signalHeight / biggestPercent);
            // The bar starts with zero length, its top equal to the baseline at 85% of the height.
            this.startHeight = signalHeight * (1 - yGapPercent);
            this.endHeight = startHeight;

        } else {
            this.scaleSize = biggestPercent == 0 ? 0f : (float) (0.7f * signalWidth / biggestPercent);
            // A horizontal bar starts at 20% of the width, leaving room on the left for its name,
            // with zero length.
            this.startWidth = startXGapPercent * signalWidth;
            this.endWidth = startWidth;
        }
        
        // Tick interval in milliseconds for the speed numbers 0, 1 and 2; any other number leaves
        // speed at its default of 0.
        switch (animSpeed.getNumber()) {
		case 0:
			this.speed=10;
			break;
		case 1:
			this.speed=30;
			break;
		case 2:
			this.speed=50;
			break;
		}

        // 动画每步的增量
        this.gapIndex = (float) biggestPercent / 100;
        // With the whole-number pattern every value below 1 would print as 0, so two decimals are
        // used, e.g. 0.35.
        if (biggestPercent < 1) {
            numFormat = "0.00";
        }

        setDrawingCacheEnabled(false);
        
        willNotCacheDrawing();

        // Field initializers run before the constructor body, so handler and thread already exist
        // when init starts the thread.
        init();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With text animation the label counts up with the bar; otherwise it shows the final value
        // from the first frame.
        String showPercentSize;
        if (isTextAnimation) {
            showPercentSize = formatPercentSize(indexSize, display);
        } else {
            showPercentSize = formatPercentSize(maxSize, false);
        }

        if (mOrientation == 0) {
            // 如果有效果
            if (is3DEffect) {
                // The gradient runs left to right across the bar, from the item colour at its left
                // edge to dark gray at its right edge, clamped outside that span.
                int x1 = color;

                int x2 = Color.DKGRAY;

                LinearGradient linearGradientShader = new LinearGradient(
                        viewWidth * xGapPercent, endHeight, viewWidth
                                * (1 - xGapPercent), endHeight, x1, x2,
                        Shader.TileMode.CLAMP);

                paint.setShader(linearGradientShader);

                paint.setShadowLayer(1.0f, viewWidth
                        * (1 - xGapPercent), endHeight, Color.BLACK);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(Color.red(color), Color
                        .green(color), Color.blue(color)));
            }

            if (!display) {
                // The rectangle spans 15% to 85% of the width and from the current top down to the
                // baseline; the value is centred horizontally and drawn half a font height above
                // the top.
                canvas.drawRect(viewWidth * xGapPercent, endHeight, viewWidth
                        * (1 - xGapPercent), startHeight, paint);
                float numberWidthNOAnimation = font_Paint.measureText(showPercentSize);
                canvas.drawText(showPercentSize, (viewWidth - numberWidthNOAnimation)/2, endHeight
                        - getFontHeight() / 2, font_Paint);
            } else {
                canvas.drawRect(viewWidth * xGapPercent, endHeight, viewWidth
                        * (1 - xGapPercent), startHeight, paint);
                float numberWidth = font_Paint.measureText(showPercentSize);
                canvas.drawText(showPercentSize, (viewWidth - numberWidth)/2, endHeight
                       	- getFontHeight() / 2, font_Paint);
            }

            // 绘制字体
            name = getFitLengthText(font_Paint, name, viewWidth);
            // name is overwritten with its truncated form, so the shortened text is kept for later
            // frames; it is centred and drawn AndroidUtils.transform of the font height below the
            // baseline.
            float nameWidth = font_Paint.measureText(name);
            canvas.drawText(name, (viewWidth - nameWidth)/2,
                    startHeight + AndroidUtils.transform(getFontHeight()), font_Paint);
        } else {
            // 如果有效果
            if (is3DEffect) {
                int x1 = color;
                int x2 = Color.DKGRAY;
                // Here the gradient runs top to bottom, from the item colour at 15% of the height
                // to dark gray at 85%.
                LinearGradient linearGradientShader = new LinearGradient(
                        endWidth, viewHeight * yGapPercent, endWidth,
                        viewHeight * (1 - yGapPercent), x1, x2,
                        Shader.TileMode.CLAMP);

                paint.setShader(linearGradientShader);
                paint.setShadowLayer(1.0f, endWidth, viewHeight
                        * (1 - yGapPercent), Color.BLACK);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(Color.red(color), Color
                        .green(color), Color.blue(color)));
            }

            if (!display) {
                // The bar spans from its left edge to the current right edge, between 15% and 85%
                // of the height; the value sits 5 px past the bar's end, near the vertical middle.
                canvas.drawRect(startWidth, viewHeight * yGapPercent, endWidth,
                        viewHeight * (1 - yGapPercent), paint);
                canvas.drawText(showPercentSize, endWidth + 5, viewHeight
                        * 0.5f + getFontHeight() * (float) 0.25,
                        font_Paint);
            } else {
                canvas.drawRect(startWidth, viewHeight * yGapPercent, endWidth,
                        viewHeight * (1 - yGapPercent), paint);
                canvas.drawText(showPercentSize, endWidth + 5, viewHeight
                        * 0.5f + getFontHeight() * (float) 0.25,
                        font_Paint);
            }
            // 绘制字体
            name = getFitLengthText(font_Paint, name, startWidth);
            // The name is cut to fit the 20% left margin and drawn 5 px from the view's left edge.
            canvas.drawText(name, 5, viewHeight * 0.5f
                    + getFontHeight() * (float) 0.25, font_Paint);
        }
    }

    // 做截断处理
    private String getFitLengthText(Paint paint, String name, float viewWidth) {
        // Drops characters from the end, starting with two, and appends "..." until the text fits.
        // If even "..." alone is too wide, the text stops at "...".
        if (viewWidth - paint.measureText(name) < 0) {
            String tmpName = name;
            int nameLength = name.length();
            int i = 2;
            // i stops at the name's length, so substring never gets a negative end index.
            while (viewWidth - paint.measureText(tmpName) < 0 && i <= nameLength) {
                tmpName = name.substring(0, nameLength - i);
                tmpName += "...";
                i ++;
            }
            name = tmpName;
        }
        return name;
    }

    // 初始化相关对象
    private void init() {
        // Bar paint in the item colour, bold and antialiased; onDraw sets its shader or fill
        // colour again on every frame.
        paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(255);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setSubpixelText(true);
		paint.setAntiAlias(true);

        font_Paint = new Paint();
        font_Paint.setColor(textColor);
        font_Paint.setAlpha(255);
        font_Paint.setTextSize(AndroidUtils.transform(16));
        font_Paint.setTypeface(Typeface.DEFAULT_BOLD);
        font_Paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        font_Paint.setSubpixelText(true);
		font_Paint.setAntiAlias(true);
        if (animMode) {
            // Starting the thread here begins the grow animation as soon as the view is
            // constructed.
            thread.start();
        } else {
            display = false;
            indexSize = maxSize;
            if (mOrientation == 0) {
                endHeight = startHeight - (float) (Math.abs(maxSize) * scaleSize);
            } else {
                endWidth = startWidth + (float) (Math.abs(maxSize) * scaleSize);
            }
            invalidate();
        }
    }

    public void toInvalidate() {
        invalidate();
    }

    // 定时触发动画
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The handler belongs to the looper of the thread that constructed the view, so the bar
        // geometry changes only there, once per timer tick.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INVALIDATE_MESSAGE
                    && indexSize <= Math.abs(maxSize)) {
                // The step that would reach or pass the target snaps to the exact end, rounded up
                // to a whole pixel, and sets display false, which stops the timer thread and
                // enables touch. Example: scale 2.8 and value 20 put the top at the baseline minus
                // 56.
                if (indexSize + gapIndex >= Math.abs(maxSize)) {
                    // 设置end值为最大值
                    if (mOrientation == 0) {

                        endHeight = (float) (startHeight - Math
                                .ceil(Math.abs(maxSize) * scaleSize));
                    } else {
                        endWidth = startWidth
                                + (float) Math.ceil(Math.abs(maxSize)
                                        * scaleSize);
                    }
                    indexSize = Math.abs(maxSize);
                    display = false;
                } else {
                    // 改变end值
                    if (mOrientation == 0) {
                        // Otherwise the bar grows by one step converted to pixels, e.g. 0.5 × 2.8
                        // = 1.4 px per tick.
                        endHeight -= scaleSize * gapIndex;
                    } else {
                        endWidth += scaleSize * gapIndex;
                    }
                    indexSize += gapIndex;
                }
            } else {
                display = false;
            }
            invalidate();
        }
    };

    // 定时消息
    private Thread thread = new Thread() {
        // Posts one tick every speed ms while display is true; once the handler sets display false
        // the loop breaks and the thread ends. An interrupt during sleep clears the flag, so
        // interrupt() sets it again and the loop condition then stops the thread.
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                if (display) {
                    Message msg = new Message();
                    msg.what = INVALIDATE_MESSAGE;
                    handler.sendMessage(msg);
                    try {
                        sleep(speed);
                    } catch (InterruptedException e) {
                        System.err.println("InterruptedException！线程关闭");
                        interrupt();
                    }
                } else {
                    break;
                }
            }
        }

    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Asks the parent not to intercept this gesture, so an enclosing scrolling container does
        // not take it from the bar.
        getParent().requestDisallowInterceptTouchEvent(true);
        // While the animation runs nothing is handled and false is returned; returning false on
        // ACTION_DOWN means Android sends no further events of that gesture here, which also
        // happens for a DOWN outside the bar.
        if (!display) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (judgeWhetherTouchOverflowArea(event.getX(),
                            event.getY())) {
                        // The listener gets raw screen coordinates, while the hit test uses
                        // view-local ones.
                        showLineViewInfo.showTouchItemInfo(true, noteString,
                                event.getRawX(), event.getRawY());
                        result = true;
                    } else {
                        showLineViewInfo.showTouchItemInfo(false, noteString,
                                0, 0);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (judgeWhetherTouchOverflowArea(event.getX(),
                            event.getY())) {
                        showLineViewInfo.showTouchItemInfo(true, noteString,
                                event.getRawX(), event.getRawY());
                        result = true;
                    } else {
                        showLineViewInfo.showTouchItemInfo(false, noteString,
                                event.getRawX(), event.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the touch is reported through readPluginInfo with code 11, this
                    // chart's id and statsStyle 0, and the note is hidden; result stays false.
                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("statsStyle", 0);
                    readPluginInfo(11, paramMap, mGraphicStatistic.getId());
                    // 隐藏描述信息
                    showLineViewInfo.showTouchItemInfo(false, noteString,
                            event.getRawX(), event.getRawY());
                    break;
                default:
                    result = super.onTouchEvent(event);
                    break;
            }
        }
        return result;
    }

    // 获取字体的高度
    public int getFontHeight() {
        // The height is measured on a new default Paint as descent minus top, rounded up, plus 2
        // pixels.
        Paint paint = new Paint();
        paint.getTextSize();
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    protected void setShowLineInfoInterface(ShowTouchItemInfo showLineViewInfo) {
        this.showLineViewInfo = showLineViewInfo;
    }

    // 判断是否在有效的区域中
    private boolean judgeWhetherTouchOverflowArea(float x, float y) {
        // Returns true when the point, in view coordinates, lies inside the bar's current
        // rectangle, edges included; the rectangle matches the one drawn in onDraw.
        if (mOrientation == 0) {
            if (x < viewWidth * xGapPercent
                    || x > (viewWidth * (1 - xGapPercent)) || y < endHeight
                    || y > startHeight) {
                return false;
            }
        } else {
            if (x < startWidth || x > endWidth || y < viewHeight * yGapPercent
                    || y > viewHeight * (1 - yGapPercent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 停止动画线程并释放画笔资源
     */
    public void releaseResources() {
        // Only a live thread is interrupted and joined. join blocks until run returns, then
        // pending ticks are removed so none reaches the handler afterwards; if the thread had
        // already ended, handler and thread stay set.
        if (thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag when the join itself is interrupted.
                Thread.currentThread().interrupt();
            }
            handler.removeMessages(INVALIDATE_MESSAGE);
            handler = null;
            thread = null;
        }
        paint.clearShadowLayer();
        paint = null;
        noteString = null;
        font_Paint.clearShadowLayer();
        font_Paint = null;
        destroyDrawingCache();
    }

    /**
     * 针对double类型的小数点的位数进行控制
     */
    private String formatPercentSize(double percentSize, boolean display) {
        // While animating, the given value is shown as is. Afterwards a negative maxSize is shown
        // with its sign, because the bar grows by the absolute value: for maxSize -12 the label
        // counts 0 to 12 and ends at -12.
        if (display) {
            DecimalFormat df = new DecimalFormat(numFormat);
            return df.format(percentSize);
        } else {
            if (maxSize < 0) {
                DecimalFormat df = new DecimalFormat(numFormat);
                return (df.format(maxSize)) + "";
            } else {
                DecimalFormat df = new DecimalFormat(numFormat);
                return (df.format(percentSize)) + "";
            }
        }
    }
}
