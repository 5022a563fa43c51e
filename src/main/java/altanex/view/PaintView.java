package altanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import altanex.jni.GiCoreView;

/**
 * The drawing view of the annotation core: touches go through GestureListener to the core
 * (GiCoreView), which keeps the shapes that onDraw paints.
 */
public class PaintView extends View {
    private final GiCoreView mCoreView = new GiCoreView();
    private final GestureListener mGestureListener;
    private final MultiTouchGestureDetector mGestureDetector;
    private boolean mTouchEnabled = true;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureListener = new GestureListener(mCoreView, this);
        mGestureDetector = new MultiTouchGestureDetector(context, mGestureListener);
    }

    /** Version of the annotation core. */
    public static String getAndroidVersion() {
        return "1.0";
    }

    public GiCoreView getCoreView() {
        return mCoreView;
    }

    public GestureListener getGestureListener() {
        return mGestureListener;
    }

    /** Closes the context buttons shown over a selected shape; the stand-in core shows none. */
    public void removeCurrentButtonLayout() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCoreView.draw(canvas);
    }

    /** Whether touches are taken for drawing; when not, they go on to the views below. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }
        return mGestureListener.onTouch(this, event) || mGestureDetector.onTouchEvent(event);
    }
}
