/*
 * Draws a colour picker made of three parts: a hue ring from a sweep gradient, a filled centre
 * disc showing the current colour, and a framed bar below it whose gradient runs from black
 * through the current colour to white. Each touch is moved into the same origin that onDraw uses,
 * which is the ring centre. The touch is tested against the ring, the disc and the bar, and is
 * turned into a colour by blending the same colour stops that were drawn. The picked colour is
 * kept in mCenterPaint, which onDraw reads back to tint the bar's middle stop. setCallBack needs
 * the view to already have a parent, because the listener it builds looks up sibling views there.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

/*
 * 自定义画笔颜色控件
 * */
public class NewColorPickerView extends View {
	/*
	 * 画圆的画笔
	 */
    private Paint mPaint;
    /*
     * 画线的画笔
     */
    private Paint mLinePaint;
    /*
     * 点击圆心时选中圆圈的背景画笔
     */
    private Paint mCenterPaint;
    /**
     * Paint for the gradient bar; onDraw gives it a new shader on every frame.
     */
    private Paint mRectPaint;
    /**
     * Fixed size set in init; it is used for measuring and, halved, as the centre offset in both
     * onDraw and onTouchEvent.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Default size is 160 by 180. SPLITT_HEIGHT is both the bar height and the upward shift of the
     * origin. R_WIDTH is the ring's stroke width.
     */
    private final int WIDTH = 160;
    private final int HEIGHT = 180;
    private final int SPLITT_HEIGHT = 20;
    private final int R_WIDTH = 40;
    /*
     * 色轮数组
     */
    private final int[] mCircleColors = {0xFFFF0000,0xFFFF00FF,0xFF0000FF,0xFF00FFFF,0xFF00FF00,0xFFFFFF00,0xFFFF0000};
    /*
     * 色条数组
     */
    private final int[] mRectColors = {0xFF000000,0XFFFF0000,0XFFFFFFFF};
    /**
     * Starting disc colour; it matches the first stop of both colour arrays.
     */
    private static final int DEFAULT_COLOR = 0xFFFF0000;
    private OnColorChangedListener mChangedListener;
    private ColorPickerPopupWindow mCallListener;

    
    /**
     * Bar bounds in the translated canvas coordinates, computed once in init; inRect and
     * interpRectColor rely on rectLeft being -rectRight.
     */
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    //圆的半径 
    private float r;
    //上面大圆圈的半径
    private float centerRadius;
    /**
     * Rebuilt in every onDraw so the gradient follows changes to mRectColors[1].
     */
    private Shader rectShader;
    // 点击圆环的时候为true
    private boolean downInCircle = true;
    //点击rect矩形时为true
    private boolean downInRect;
    // 点击中间圆环时为true
    private boolean highlightCenter;
    // 点击中间圆环高亮时为true
    private boolean highlightCenterLittle;
    private Context mContext;
    
    /**
     * The size always comes from WIDTH and HEIGHT; the XML attributes play no part in it.
     */
    public NewColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(WIDTH, HEIGHT);
    }

    /**
     * Sets every geometry field from the given size, so onDraw and the hit tests agree; with the
     * defaults, r is 36, the ring spans radius 16 to 56, and the bar spans x from -56 to 56.
     */
    private void init(int width, int height) {
        mHeight = height;
        mWidth = width;
        setMinimumHeight(height);
        setMinimumWidth(width);
        //色彩图
        Shader s = new SweepGradient(0, 0, mCircleColors, null);
        
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        mPaint.setStyle(Paint.Style.STROKE);
        //圆环的宽度
        mPaint.setStrokeWidth(R_WIDTH);
        // r is the ring's centre line: 80 * 0.7 = 56, minus half the 40 stroke, gives 36 for a
        // width of 160.
        r = (width / 2)*0.7f -mPaint.getStrokeWidth()*0.5f;
        
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(DEFAULT_COLOR);
        mCenterPaint.setStrokeWidth(6);
        // Fits inside the ring's inner edge: (36 - 20) * 0.7 = 11.2 with the defaults.
        centerRadius = (r - mPaint.getStrokeWidth() / 2)*0.7f;
        
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#72A1D1"));
        mLinePaint.setStrokeWidth(4);
        
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStrokeWidth(5);
        
        // The bar is as wide as the ring's outer diameter and sits just below the ring's outer
        // edge, with a gap that leaves room for the frame lines.
        rectLeft = -r - mPaint.getStrokeWidth()*0.5f;
        rectTop = r + mPaint.getStrokeWidth()*0.5f + mLinePaint.getStrokeMiter()*0.5f + 10;
        rectRight = r + mPaint.getStrokeWidth()*0.5f;
        rectBottom = rectTop + SPLITT_HEIGHT;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Puts the origin at the ring centre, raised by SPLITT_HEIGHT; onTouchEvent subtracts the
        // same offsets so hit tests match the drawing.
        canvas.translate(mWidth / 2, mHeight / 2 - SPLITT_HEIGHT);
        canvas.drawCircle(0, 0, centerRadius, mCenterPaint);
        if (highlightCenter || highlightCenterLittle) {
        	// setAlpha changes the paint's colour, so the colour is saved here and restored after
        	// the highlight ring is drawn.
        	int c = mCenterPaint.getColor();
        	mCenterPaint.setStyle(Paint.Style.STROKE);
        	if (highlightCenter) {
        		mCenterPaint.setAlpha(0xFF);
        	} else if (highlightCenterLittle) {
        		mCenterPaint.setAlpha(0x90);
        	}
            canvas.drawCircle(0, 0,
            		centerRadius + mCenterPaint.getStrokeWidth(),
            		mCenterPaint);
            
            // Restores FILL so the disc drawn at the start of the next frame stays solid.
            mCenterPaint.setStyle(Paint.Style.FILL);
            mCenterPaint.setColor(c);
        }
        canvas.drawOval(new RectF(-r , -r , r, r), mPaint);
        // The middle bar stop follows the disc only while a ring gesture is active, so picking
        // from the bar never feeds back into the bar's own gradient; after ACTION_UP clears
        // downInCircle, the last ring colour stays in the bar.
        if (downInCircle) {
        	mRectColors[1] = mCenterPaint.getColor();
        }
      //线性渐变
        rectShader = new LinearGradient(rectLeft, 0, rectRight, 0, mRectColors, null, Shader.TileMode.MIRROR);
        // Stops are spread evenly from rectLeft to rectRight, so the middle stop sits at x = 0,
        // which interpRectColor assumes.
        mRectPaint.setShader(rectShader);
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mRectPaint);
        // Each frame line is drawn half its width outside the bar edge and stretched past the
        // corners so the four lines close up.
        float offset = mLinePaint.getStrokeWidth()/2;
        canvas.drawLine(rectLeft-offset,rectTop-offset*2,rectLeft-offset,rectBottom+offset*2, mLinePaint);
        canvas.drawLine(rectLeft-offset*2,rectTop-offset,rectRight+offset*2, rectTop-offset, mLinePaint);
        canvas.drawLine(rectRight+offset,rectTop-offset*2,rectRight+offset,rectBottom+offset*2, mLinePaint);
        canvas.drawLine(rectLeft-offset*2, rectBottom+offset, rectRight+offset*2, rectBottom+offset, mLinePaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same translation as onDraw, so x and y are relative to the ring centre.
        float x = event.getX() - mWidth / 2;
        float y = event.getY() - mHeight / 2 + SPLITT_HEIGHT ;
        // The ring band lies between r minus and plus half the stroke: 16 to 56 with the defaults.
        boolean inCircle = inColorCircle(x, y, 
    			r+mPaint.getStrokeWidth()/2,
    			r-mPaint.getStrokeWidth()/2);
        boolean inCenter = inCenter(x, y, centerRadius);
        boolean inRect = inRect(x, y);
        switch (event.getAction()) {
        // Records which region the gesture started in, then falls through to the MOVE handling so
        // a single tap also picks a colour.
        case MotionEvent.ACTION_DOWN:
        	downInCircle = inCircle;
        	downInRect = inRect;
        	highlightCenter = inCenter;
        case MotionEvent.ACTION_MOVE:
        	// 如果按在圆环内
        	if (downInCircle && inCircle) {
        		// Example: a touch at (0, 36), straight below the centre on a y-down screen, gives
        		// PI/2, so unit is 0.25 and interpCircleColor returns 0xFF8000FF, halfway between
        		// the second and third stops.
        		float angle = (float) Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = (float) (angle / (2 * Math.PI));
                // Negative angles from the upper half of the circle are wrapped so that unit
                // covers [0, 1) all the way round.
                if (unit < 0)  {
                    unit += 1;
                }
                int cricleColor = interpCircleColor(mCircleColors, unit);
                mCenterPaint.setColor(cricleColor);
                if (mChangedListener != null) {
                	// Ring picks are reported through onUpColorChanged and bar picks through
                	// onDownColorChanged.
                	mChangedListener.onUpColorChanged(cricleColor);
                }
            } else if (downInRect && inRect){
            	int rectColor = interpRectColor(mRectColors, x);
                mCenterPaint.setColor(rectColor);
                if (mChangedListener != null) {
                	mChangedListener.onDownColorChanged(rectColor);
                }
            }
        	
        	// highlightCenter is set only when the press starts inside the disc. Inside the disc
        	// it shows a full highlight, outside it dims to the partial highlight, and coming back
        	// restores the full one. A gesture that did not start in the disc never highlights.
        	if ((highlightCenter && inCenter) || highlightCenterLittle && inCenter) {
                highlightCenter = true;
                highlightCenterLittle = false;
            } else if (highlightCenter || highlightCenterLittle) {
                highlightCenter = false;
                highlightCenterLittle = true;
            } else {
                highlightCenter = false;
                highlightCenterLittle = false;
            }
        	invalidate();
        	break;
        // Clears every gesture flag so the next draw drops the highlight and freezes the bar's
        // middle stop.
        case MotionEvent.ACTION_UP:
            if(highlightCenter) {
            }
            if(downInCircle){
                downInCircle = false;
            }
            if(downInRect){
                downInRect = false;
            }
            if(highlightCenter){
                highlightCenter = false;
            }
            if(highlightCenterLittle){
                highlightCenterLittle = false;
            }
            invalidate();
            break;
        	
        }
        // Consumes every event so that MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored. The raw sizes carry UNSPECIFIED mode bits, so View falls
        // back to the minimum size set in init, 160 by 180.
        super.onMeasure(mWidth, mHeight);
    }
    
    /**
     * Comparing areas is the same as comparing squared distances, since PI cancels. Both bounds
     * are strict, so the exact edges are outside.
     */
    private boolean inColorCircle(float x, float y, float outRadius, float inRadius) {
    	double outCircle = Math.PI * outRadius * outRadius;
        double inCircle = Math.PI * inRadius * inRadius;
        double fingerCircle = Math.PI * (x * x + y * y);
        return fingerCircle < outCircle && fingerCircle > inCircle;
    }
    
    /**
     * Strict test: a touch exactly on the disc edge does not count.
     */
    private boolean inCenter(float x, float y, float centerRadius) {
    	double centerCircle = centerRadius * Math.PI * centerRadius;
        double fingerCircle = Math.PI * (x * x + y * y);
        return fingerCircle < centerCircle;
    }
    
    /*
     * 判断是否在矩形内
     */
    private boolean inRect(float x, float y) {
        // Inclusive on all four edges, unlike the circle tests.
        return x <= rectRight && x >= rectLeft && y <= rectBottom && y >= rectTop;
    }
    
    /**
     * Maps unit onto the colours.length - 1 equal segments between stops and blends the two stops
     * at the ends of the segment linearly, channel by channel; values outside (0, 1) clamp to the
     * end stops.
     */
    private int interpCircleColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }
        
        // Example: unit 0.25 with 7 stops gives p = 1.5, so i = 1 and the fraction is 0.5.
        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;
        
        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        
        return Color.argb(a, r, g, b);
    }
    
    /**
     * unit is the touch x. The left half blends colors[0] into colors[1] and the right half blends
     * colors[1] into colors[2]. Example with rectRight 56: x = -28 gives p = 0.5, so black to red
     * yields 0xFF800000, and x = 0 gives the middle stop exactly.
     */
    private int interpRectColor(int colors[], float unit) {
    	int a, r, g, b, c0, c1;
    	float p;
    	if (unit < 0) {
    		c0 = colors[0];
    		c1 = colors[1];
    		p = (unit + rectRight)/rectRight;
    	} else {
    		c0 = colors[1];
    		c1 = colors[2];
    		p = unit/rectRight;
    	}
	    a = ave(Color.alpha(c0), Color.alpha(c1), p);
	    r = ave(Color.red(c0), Color.red(c1), p);
	    g = ave(Color.green(c0), Color.green(c1), p);
	    b = ave(Color.blue(c0), Color.blue(c1), p);
	    return Color.argb(a, r, g, b);
    }
    
    /**
     * Linear blend from s to d; p = 0 gives s, p = 1 gives d, and halves round up, so 0 to 255 at
     * 0.5 gives 128.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }
    
    
    /**
     * Lets the inner listener reach this view to find its parent.
     */
    public NewColorPickerView getView() {
    	return this;
    }
    
    private void setOnColorChangedListenner(OnColorChangedListener listener) {
        mChangedListener = listener;
    }
    
    /**
     * 设置监听器
     * 用于回调颜色值到主界面
     * */
    public void setCallBack(ColorPickerPopupWindow colorPickerPopupWindow){
    	// The listener is built here, and its fields read the parent views at that moment.
    	this.mCallListener = colorPickerPopupWindow;
    	setOnColorChangedListenner(new ColorChangedListener());
    }
    
    public interface OnColorChangedListener {
        void onDownColorChanged(int downColor);
        void onUpColorChanged(int upColor);
    }
    
    /**
     * All views are looked up once, when the listener is built, from this view's parent; ids
     * missing from that parent leave null fields.
     */
    public class ColorChangedListener implements OnColorChangedListener {
        private View layout = (View) getView().getParent();
    	/**
    	 * Colour preview swatch plus the R, G, B and hex labels, all siblings inside the same
    	 * parent.
    	 */
    	private View view = layout.findViewById(R.id.currentColorView);
        private TextView rView = (TextView) layout.findViewById(R.id.rView);
        private TextView gView = (TextView) layout.findViewById(R.id.gView);
        private TextView bView = (TextView) layout.findViewById(R.id.bView);
        private TextView hexView = (TextView) layout.findViewById(R.id.hexView);

        @Override
    	public void onUpColorChanged(int upColor) {
    		view.setBackgroundColor(upColor);
    		int r = Color.red(upColor);
    		int g = Color.green(upColor);
    		int b = Color.blue(upColor);
    		// The colours picked here have alpha FF, so toHexString gives 8 digits and
    		// substring(2) drops the alpha: 0xFF8000FF shows as 0x8000FF.
    		hexView.setText("0x"+ Integer.toHexString(upColor).substring(2).toUpperCase());
            rView.setText(""+r);
            gView.setText(""+g);
            bView.setText(""+b);
            if(mCallListener != null){
                // Forwards the colour to the popup window given to setCallBack, if one was set.
                mCallListener.onColorChangedCallBack(upColor);
            }
    	}
    	
        @Override
    	public void onDownColorChanged(int downColor) {
    		// Same updates as onUpColorChanged, for colours picked from the bar.
    		view.setBackgroundColor(downColor);
    		int r = Color.red(downColor);
    		int g = Color.green(downColor);
    		int b = Color.blue(downColor);

            rView.setText(""+r);
            gView.setText(""+g);
            bView.setText(""+b);
    		
    		hexView.setText("0x"+ Integer.toHexString(downColor).substring(2).toUpperCase());
            if(mCallListener != null){
                mCallListener.onColorChangedCallBack(downColor);
            }
    	}
    }
}
