/*
 * Shows a picture plugin on a SurfaceView. initialize stores the entity, builds its animation pair
 * and sizes the view to the entity's bound box. It then decodes the background file and the
 * element bitmap, wraps the element bitmap in a MagicElementSet, and creates two worker threads
 * that are given this view. The surface callback starts those threads once the surface reports a
 * size, and it clears their flag and references when the surface is destroyed. doDraw paints
 * black, then the background at the origin, then every element at its own x and y. initialize must
 * run before any surface callback or doDraw, since they read fields it sets.
 */
package com.galvovex.dps.view.plugins.magicpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.magicpic.MagicPicture;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MagicPictureView extends SurfaceView implements PluginView<MagicPicture> {

    /**
     * 元素消失线(在屏幕下面)
     */
    public static int DIE_OUT_LINE = 10000;
    private AnimationPair mAnimationPair;
    /**
     * 背景
     */
    private Bitmap background;
    private DrawThread drawThread;
    private MagicPicture magicPicture;
    private MagicElementFactoryThread magicPicThread;
    MagicElementSet magicElementSet;

    public MagicPictureView(Context context) {
        super(context);
    }

    @Override
    public void initialize(MagicPicture entity) {
        this.magicPicture = entity;

        mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), entity.getPageWidth(),
                entity.getPageHeight());

        Box box = entity.getBoundBox();

        setLayout(box);

        FileInputStream backgroundStream = null;
        try {
            // A missing background file is ignored and leaves background null, so the scaling and
            // drawing steps below skip it and only black and the elements show.
            backgroundStream = new FileInputStream(magicPicture.getImageLoc());
            background = BitmapFactory.decodeStream(backgroundStream);

        } catch (FileNotFoundException ignore) {
        } finally {
            // The stream is closed whether or not decoding succeeded, and a failure to close is
            // ignored.
            if (backgroundStream != null) {
                try {
                    backgroundStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        // The callback is registered here, so the threads start on the first surfaceChanged rather
        // than during this call.
        this.getHolder().addCallback(new CallBack());

        Bitmap bp = BitmapFactory.decodeFile(entity.getElementLoc());

        magicElementSet = new MagicElementSet(bp);

        magicPicThread = new MagicElementFactoryThread(this, getResources());

        drawThread = new DrawThread(this, this.getHolder());

        // 缩放以填充整个控件
        if (background != null) {
            // Scaling to the box size lets a draw at 0,0 cover the whole control; for example, a
            // 600x400 image in a 300x200 box is halved, and the last argument turns filtering off.
            background = Bitmap.createScaledBitmap(background, box.getWidth(), box.getHeight(), false);
        }

    }

    public void doDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        ArrayList<MagicElement> magicPictures = magicElementSet.magicElements;

        Paint paint = new Paint();

        if (background != null) {
            canvas.drawBitmap(background, 0, 0, paint);
        }

        // Elements are drawn after the background and in list order, so each one lies over the
        // background and over the elements before it.
        for (int i = 0; i < magicPictures.size(); i++) {
            MagicElement magicPicture = magicPictures.get(i);
            canvas.drawBitmap(magicPicture.elementBitmap, magicPicture.x, magicPicture.y, paint);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private void setLayout(Box box) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
        layoutParams.leftMargin = box.getLeftMargin();
        layoutParams.topMargin = box.getTopMargin();
        setLayoutParams(layoutParams);
    }


    @Override
    public void destroy() {
        this.clearAnimation();
    }

    @Override
    public void onRender() {
    }

    @Override
    public void releaseResources() {
        // The isRecycled check and the null assignment make repeated calls harmless and make
        // doDraw skip the background afterwards.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }


    @Override
    public void onPause() {

    }

    @Override
    public void playAnimation() {
        mAnimationPair.startAnimation(this);
    }

    @Override
    public void onResume() {
        // Do nothing
    }

    private class CallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // A Thread cannot be started twice, so once surfaceDestroyed has nulled the threads, a
            // new surface gets fresh instances. The isAlive checks keep a second surfaceChanged
            // from starting threads that are already running.
            if (magicPicThread == null) {
                magicPicThread = new MagicElementFactoryThread(MagicPictureView.this, getResources());
            }
            if (drawThread == null) {
                drawThread = new DrawThread(MagicPictureView.this, getHolder());
            }
            if (!magicPicThread.isAlive()) {
                magicPicThread.start();
            }
            if (!drawThread.isAlive()) {
                drawThread.start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            // Clearing flag before dropping each reference is the only stop signal the threads get
            // here; they are not joined.
            drawThread.flag = false;
            drawThread = null;
            magicPicThread.flag = false;
            magicPicThread = null;
        }
    }
}
