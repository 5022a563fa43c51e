/*
 * A GLSurfaceView that draws a set of models with OpenGL ES 2.0 on a translucent surface placed
 * above other windows. Main-thread calls that add, remove, transform or animate a model are not
 * applied at once: they are queued as Runnables and run together from one Handler message while
 * holding the lock on mModelInfoMap. The render thread takes the same lock for every frame. In
 * each frame it destroys removed models, builds any unbuilt ones, advances animations, then
 * applies each model's matrix and opacity and draws it. When the surface size changes, a new world
 * matrix is computed and every model is rebuilt with it.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AnimationUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlView extends GLSurfaceView {
    /**
     * Only used as the GL clear color; the default is fully transparent.
     */
    private int mBkgdColor = Color.argb(0, 0, 0, 0);

    /**
     * Models already taken out of the map whose destroy() still has to run on the render thread in
     * the next onDrawFrame.
     */
    private LinkedList<GlModel> mRemovedModelList = new LinkedList<GlModel>();
    /**
     * Only touched on the main thread; while it is non-empty a flush message is already posted.
     */
    private LinkedList<Runnable> mPendingChangeList = new LinkedList<Runnable>();
    /**
     * Shared with the render thread and also used as the lock; iteration follows insertion order,
     * so models are drawn in the order they were added.
     */
    private LinkedHashMap<GlModel, GlModelInfo> mModelInfoMap = new LinkedHashMap<GlModel, GlModelInfo>();

    private GlViewListener mViewListener = null;

    public GlView(Context context, GlViewListener listener) {
        super(context);

        mViewListener = listener;

        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(new GlModelRenderer());
    }

    public GlView(Context context) {
        this(context, null);
    }

    public void setGlViewListener(GlViewListener listener) {
        mViewListener = listener;
    }

    /**
     * Can be called from any thread; returns null for a model that is unknown or whose addModel is
     * still queued.
     */
    public GlTransform getCurrentTransform(GlModel model) {
        synchronized (mModelInfoMap) {
            GlModelInfo info = mModelInfoMap.get(model);
            return info != null ? info.mCurrentTransform : null;
        }
    }

    /**
     * Takes effect only when the queued batch runs. The transform is dereferenced in every frame,
     * so it should be non-null. Re-adding a model replaces its info but keeps its original place
     * in draw order.
     */
    public void addModel(final GlModel glModel, final GlTransform glTransform) {
        assert checkAccess();

        Runnable pendingChange = new Runnable() {
            @Override
            public void run() {
                GlModelInfo glInfo = new GlModelInfo();
                glInfo.mCurrentTransform = glTransform;
                glInfo.mAnimation = null;
                mModelInfoMap.put(glModel, glInfo);
            }
        };

        addPendingChange(pendingChange);
    }

    /**
     * The model must already be in the map when the batch runs, otherwise glInfo is null. Its GL
     * resources are freed in the next frame, after the listener has been told.
     */
    public void removeModel(final GlModel glModel) {
        assert checkAccess();

        Runnable pendingChange = new Runnable() {
            @Override
            public void run() {
                GlModelInfo glInfo = mModelInfoMap.get(glModel);
                assert (glInfo != null);

                if (glInfo.mAnimation != null) {
                    glInfo.mAnimation.cancel();
                    glInfo.mAnimation = null;
                }

                mModelInfoMap.remove(glModel);
                mRemovedModelList.add(glModel);
                notifyModelRemoved(glModel);
            }
        };

        addPendingChange(pendingChange);
    }

    /**
     * Cancels any running animation so that the next frame does not overwrite the fixed transform.
     */
    public void transform(final GlModel glModel, final GlTransform glTransform) {
        assert checkAccess();
        assert glTransform != null;

        Runnable pendingChange = new Runnable() {
            @Override
            public void run() {
                GlModelInfo glInfo = mModelInfoMap.get(glModel);
                assert (glInfo != null);

                if (glInfo.mAnimation != null) {
                    glInfo.mAnimation.cancel();
                    glInfo.mAnimation = null;
                }

                glInfo.mCurrentTransform = glTransform;
            }
        };

        addPendingChange(pendingChange);
    }

    /**
     * The start transform is left unset here; onDrawFrame fills it from whatever transform is
     * current in the first frame that runs the animation.
     */
    public void animate(final GlModel glModel, final GlAnimation glAnimation) {
        assert checkAccess();
        assert glAnimation != null;

        Runnable pendingChange = new Runnable() {
            @Override
            public void run() {
                GlModelInfo glInfo = mModelInfoMap.get(glModel);
                assert (glInfo != null);

                if (glInfo.mAnimation != null) {
                    glInfo.mAnimation.cancel();
                    glInfo.mAnimation = null;
                }

                glInfo.mAnimation = glAnimation;
            }
        };

        addPendingChange(pendingChange);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBkgdColor = color;
    }

    /**
     * Only the first change of a batch posts a message to the calling thread's looper; later calls
     * just append. Example: addModel then animate in the same main-thread turn share one message
     * and run in that order, so animate finds the model.
     */
    private void addPendingChange(Runnable pendingChange) {
        if (mPendingChangeList.size() == 0) {
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    synchronized (mModelInfoMap) {
                        for (int i = 0; i < mPendingChangeList.size(); i++) {
                            mPendingChangeList.get(i).run();
                        }
                    }

                    // Cleared outside the lock because only the main thread uses this list.
                    mPendingChangeList.clear();

                    return true;
                }
            }).sendEmptyMessage(0);
        }

        mPendingChangeList.add(pendingChange);
    }

    private void notifyModelRemoved(GlModel glModel) {
        if (mViewListener != null) {
            mViewListener.onModelRemoved(this, glModel);
        }
    }

    private static class GlModelInfo {
        public GlAnimation mAnimation = null;
        public GlTransform mCurrentTransform = null;
    }

    /**
     * Used only inside assert statements, so it is checked only when assertions are enabled.
     */
    private boolean checkAccess() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private class GlModelRenderer implements GLSurfaceView.Renderer {
        private float[] mWorldMatrix = new float[16];

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            GLES20.glViewport(0, 0, width, height);

            float[] prjMatrix = new float[16];
            // The visible box is centered on the origin, with x in ±width/2 and y in ±height/2.
            Matrix.orthoM(prjMatrix, 0, -width / 2.0f, width / 2.0f, -height / 2.0f, height / 2.0f, 0, Integer.MAX_VALUE);

            float[] mvMatrix = new float[16];
            Matrix.setIdentityM(mvMatrix, 0);
            Matrix.translateM(mvMatrix, 0, -width / 2.0f, height / 2.0f, 0);
            // Flipping around the x axis after the translate turns y downward. Example with width
            // 1080 and height 1920: model point (0,0) maps to (-540,960), the top-left corner, and
            // (1080,1920) maps to (540,-960), the bottom-right corner.
            Matrix.rotateM(mvMatrix, 0, 180, 1, 0, 0);

            // world = projection × model-view, so the flip and translate are applied first.
            Matrix.multiplyMM(mWorldMatrix, 0, prjMatrix, 0, mvMatrix, 0);

            synchronized (mModelInfoMap) {
                for (Map.Entry<GlModel, GlModelInfo> entry : mModelInfoMap.entrySet()) {
                    // Every model bakes the world matrix into its build, so a size change means a
                    // rebuild.
                    entry.getKey().rebuild(mWorldMatrix);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            GLES20.glClearColor(Color.red(mBkgdColor) / 255.0f, Color.green(mBkgdColor) / 255.0f, Color.blue(mBkgdColor) / 255.0f, Color.alpha(mBkgdColor) / 255.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            synchronized (mModelInfoMap) {
                // Destroy runs here because the GL context belongs to this thread.
                for (GlModel glModel : mRemovedModelList) {
                    glModel.destroy();
                }

                mRemovedModelList.clear();

                for (Map.Entry<GlModel, GlModelInfo> entry : mModelInfoMap.entrySet()) {
                    GlModel glModel = entry.getKey();
                    GlModelInfo glInfo = entry.getValue();

                    // Covers models added since the last onSurfaceChanged.
                    if (!glModel.hasBuilt()) {
                        glModel.rebuild(mWorldMatrix);
                    }

                    if (glInfo.mAnimation != null) {
                        if (glInfo.mAnimation.getStartTransform() == null) {
                            glInfo.mAnimation.setStartTransform(glInfo.mCurrentTransform);
                        }

                        glInfo.mAnimation.setCurrentTime(AnimationUtils.currentAnimationTimeMillis());
                        glInfo.mCurrentTransform = glInfo.mAnimation.getCurrentTransform();

                        // The animation is dropped only after its last transform has been copied,
                        // so the model keeps its final pose.
                        if (glInfo.mAnimation.hasEnded()) {
                            glInfo.mAnimation = null;
                        }
                    }

                    glModel.setLocalMatrix(glInfo.mCurrentTransform.getMatrix());
                    glModel.setAlpha(glInfo.mCurrentTransform.getOpacity());
                    glModel.draw();
                }
            }
        }
    }
}
