/*
 * Binds one GraphView to the core and routes the helper calls to it; most methods reach the core
 * through mView, so createGraphView must run first. The core's content callback reaches
 * contentChanged, which both grows the in-memory undo list and appends a line to the record file,
 * so undo and recording follow every edit the core reports. Attributes the core lacks, such as
 * fill colour and alpha, are kept in fields here, and features it lacks, such as zoom and SVG,
 * return false or 0.
 */
package brimeria.altanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import altanex.jni.GiCoreView;
import altanex.view.PaintView;
import brimeria.altanex.IGraphView;
import brimeria.altanex.IViewHelper;

/**
 * Drawing view helper over the Java drawing core (GiCoreView). Shapes are kept as JSON text, undo
 * steps in memory, and a recording as the file "records.txt" in the record folder: one line per
 * change, "milliseconds TAB shapes", which PlayingHelper plays back.
 */
public class ViewHelperImpl implements IViewHelper {
    /**
     * PlayingHelper opens this same name inside the folder given to startPlay, so recorder and
     * player must agree on it.
     */
    public static final String RECORD_FILE = "records.txt";

    /** The drawing view made by createGraphView. */
    public static class GraphView extends PaintView implements IGraphView {
        private OnCommandChangedListener mCommandListener;
        private OnSelectionChangedListener mSelectionListener;
        private OnContentChangedListener mContentListener;
        private OnFirstRegenListener mFirstRegenListener;
        /**
         * Set on the first onDraw, so the first-regen listener fires only once per view.
         */
        private boolean mRegenDone;
        /**
         * Null until createGraphView links it; a GraphView made any other way skips undo and
         * recording.
         */
        private ViewHelperImpl mHelper;
        /**
         * Written by PlayingHelper through setPlaying and read by ViewHelperImpl.isPlaying; the
         * view does not act on it itself.
         */
        private boolean playing;

        public GraphView(Context context) {
            super(context);
            // One callback per view turns each core event into the matching listener call, with
            // this view as the argument.
            getCoreView().setCallback(new GiCoreView.Callback() {
                public void onContentChanged() {
                    if (mHelper != null) {
                        // The helper hears the change first, so its undo step and record line
                        // already exist when the outside listener runs.
                        mHelper.contentChanged();
                    }
                    if (mContentListener != null) {
                        mContentListener.onContentChanged(GraphView.this);
                    }
                }

                public void onCommandChanged() {
                    if (mCommandListener != null) {
                        mCommandListener.onCommandChanged(GraphView.this);
                    }
                }

                public void onSelectionChanged() {
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionChanged(GraphView.this);
                    }
                }

                public void regen() {
                    // postInvalidate may be called from any thread; the redraw it asks for runs
                    // later on the UI thread.
                    postInvalidate();
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The core draws before the flag check, so the first-regen listener runs after the
            // first frame has been drawn.
            super.onDraw(canvas);
            if (!mRegenDone) {
                mRegenDone = true;
                if (mFirstRegenListener != null) {
                    mFirstRegenListener.onFirstRegen(this);
                }
            }
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public GiCoreView coreView() {
            return getCoreView();
        }

        public void setOnCommandChangedListener(OnCommandChangedListener listener) {
            mCommandListener = listener;
        }

        public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
            mSelectionListener = listener;
        }

        public void setOnContentChangedListener(OnContentChangedListener listener) {
            mContentListener = listener;
        }

        /** The core shows no context actions, so this listener is never called. */
        public void setOnContextActionListener(OnContextActionListener listener) {
        }

        public void setOnFirstRegenListener(OnFirstRegenListener listener) {
            mFirstRegenListener = listener;
        }
    }

    private GraphView mView;
    /**
     * Fill colour and alpha live only in these fields; line attributes are kept by the core.
     */
    private int mFillColor;
    /**
     * Starts fully opaque.
     */
    private int mFillAlpha = 255;
    private String mImagePath;
    /**
     * Content snapshots, oldest first; null while undo recording is off. mUndoIndex points at the
     * snapshot now shown.
     */
    private List<String> mUndoSteps;
    private int mUndoIndex;
    /**
     * True while restoreStep sets content, so the change that causes is not pushed as a new undo
     * step.
     */
    private boolean mUndoing;
    /**
     * Non-null exactly while recording; isRecording and getRecordTicks test it.
     */
    private File mRecordFile;
    /**
     * elapsedRealtime taken at startRecord, the base for the ticks written with each record line.
     */
    private long mRecordStart;

    public String getVersion() {
        return "1.0";
    }

    public void createGraphView(Context context, ViewGroup layout) {
        mView = new GraphView(context);
        // Linked before the view is added to the layout, so every content change from then on
        // reaches contentChanged.
        mView.mHelper = this;
        layout.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The stand-in core draws on a plain view in both cases. */
    public void createSurfaceAndImageView(Context context, ViewGroup layout, Bundle savedState) {
        createGraphView(context, layout);
        if (savedState != null) {
            onRestoreInstanceState(savedState);
        }
    }

    public void close(IGraphView.OnViewDetachedListener listener) {
        // Recording stops first, so the record gets its final line while the shapes are still in
        // place.
        stopRecord();
        // The view is removed only when its parent is a ViewGroup; the listener is called in every
        // case.
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (listener != null) {
            listener.onGraphViewDetached();
        }
    }

    public IGraphView getGraphView() {
        return mView;
    }

    public View getView() {
        return mView;
    }

    private GiCoreView core() {
        return mView.getCoreView();
    }

    public int cmdViewHandle() {
        // The identity hash of the view serves as an int handle; 0 when no view exists yet.
        return mView == null ? 0 : System.identityHashCode(mView);
    }

    /** The core does not zoom: shapes stay in view coordinates. */
    public void setZoomEnabled(boolean enabled) {
    }

    public void setBackgroundDrawable(Drawable background) {
        mView.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        mView.setBackgroundColor(color);
    }

    public String getCommand() {
        return core().getCommandName();
    }

    public boolean setCommand(String name) {
        return core().setCommand(name);
    }

    public boolean setCommand(String name, String params) {
        return core().setCommand(name);
    }

    public int getLineWidth() {
        return (int) core().getLineWidth();
    }

    public void setLineWidth(int w) {
        core().setLineWidth(w);
    }

    /**
     * Stroke width and line width are the same value here, in both directions.
     */
    public int getStrokeWidth() {
        return getLineWidth();
    }

    public void setStrokeWidth(int w) {
        setLineWidth(w);
    }

    public int getLineStyle() {
        return core().getLineStyle();
    }

    public void setLineStyle(int style) {
        core().setLineStyle(style);
    }

    public int getLineColor() {
        return core().getLineColor();
    }

    public void setLineColor(int argb) {
        core().setLineColor(argb);
    }

    public int getLineAlpha() {
        // Alpha is the top byte of the ARGB line colour; the unsigned shift gives 0 to 255, e.g.
        // 0x80FF0000 >>> 24 is 0x80, which is 128.
        return core().getLineColor() >>> 24;
    }

    public void setLineAlpha(int alpha) {
        // Keeps the RGB bits and replaces the top byte, e.g. colour 0xFF00FF00 with alpha 0x40
        // becomes 0x4000FF00; only the low 8 bits of alpha survive the shift.
        core().setLineColor((core().getLineColor() & 0x00FFFFFF) | (alpha << 24));
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int argb) {
        mFillColor = argb;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    /** The core shows no context buttons. */
    public void setContextEditing(boolean editing) {
    }

    /** The core shows no context buttons. */
    public void setExtraContextImages(Context context, int[] ids) {
    }

    public int addShapesForTest() {
        // Draws a rectangle and then an ellipse by feeding pan gestures under each command, then
        // leaves the spline command active; the count returned includes any shapes drawn before.
        core().setCommand("rect");
        drawTestShape(20, 20, 120, 80);
        core().setCommand("ellipse");
        drawTestShape(140, 20, 240, 100);
        core().setCommand("splines");
        return core().getShapeCount();
    }

    private void drawTestShape(float x, float y, float x1, float y1) {
        // A one-finger pan from (x, y) to (x1, y1) in three states, began, moved and ended, which
        // the active command turns into one shape.
        core().onGesture(altanex.jni.GiGestureType.kSinglePan, altanex.jni.GiGestureState.kGestureBegan, 1, x, y, x, y);
        core().onGesture(altanex.jni.GiGestureType.kSinglePan, altanex.jni.GiGestureState.kGestureMoved, 1, x1, y1, x1, y1);
        core().onGesture(altanex.jni.GiGestureType.kSinglePan, altanex.jni.GiGestureState.kGestureEnded, 1, x1, y1, x1, y1);
    }

    public boolean zoomToExtent() {
        return false;
    }

    public boolean zoomToModel(float x, float y, float w, float h) {
        return false;
    }

    public Bitmap snapshot(boolean transparent) {
        // Each side is at least 1 because createBitmap rejects a zero size, as a view that is not
        // laid out yet has.
        Bitmap bmp = Bitmap.createBitmap(Math.max(mView.getWidth(), 1), Math.max(mView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The background is drawn only for an opaque snapshot of a view that has one; elsewhere
        // the bitmap keeps transparent pixels.
        if (!transparent && mView.getBackground() != null) {
            mView.getBackground().draw(canvas);
        }
        core().draw(canvas);
        return bmp;
    }

    public Bitmap extentSnapshot(int spaceAround, boolean transparent) {
        RectF r = core().getExtent();
        // A null extent means there is nothing to draw, so no bitmap is made.
        if (r == null) {
            return null;
        }
        // A negative inset grows the rectangle on every side, e.g. a 100x50 extent with
        // spaceAround 10 gives a 120x70 bitmap.
        r.inset(-spaceAround, -spaceAround);
        Bitmap bmp = Bitmap.createBitmap(Math.max((int) r.width(), 1), Math.max((int) r.height(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Shifts the canvas so the top-left corner of the grown extent lands at the bitmap origin.
        canvas.translate(-r.left, -r.top);
        core().draw(canvas);
        return bmp;
    }

    public boolean exportPNG(String filename) {
        try {
            OutputStream out = new FileOutputStream(filename);
            try {
                // The snapshot is taken transparent; the stream is closed in finally whether
                // compress succeeds, fails or throws.
                return snapshot(true).compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public int getShapeCount() {
        return core().getShapeCount();
    }

    public int getSelectedCount() {
        // The core only tells whether a shape is selected, so the count is 0 or 1.
        return core().isSelected() ? 1 : 0;
    }

    public int getSelectedType() {
        return 0;
    }

    public int getSelectedShapeID() {
        // The ID is the identity hash of the selected object, so it holds only for this run; 0
        // with no selection.
        return core().isSelected() ? System.identityHashCode(core().getSelected()) : 0;
    }

    public int getChangeCount() {
        return core().getChangeCount();
    }

    public boolean hasImageShape() {
        return core().hasImageShape();
    }

    public String getContent() {
        return core().getContent();
    }

    public boolean setContent(String content) {
        return core().setContent(content);
    }

    public boolean loadFromFile(String vgfile) {
        return loadFromFile(vgfile, false);
    }

    public boolean loadFromFile(String vgfile, boolean readOnly) {
        String text = readText(new File(vgfile));
        // A missing or unreadable file gives null, hence false, and the current shapes stay as
        // they are.
        return text != null && setContent(text);
    }

    public boolean saveToFile(String vgfile) {
        return writeText(new File(vgfile), getContent(), false);
    }

    public void clearShapes() {
        core().clear();
    }

    /** The stand-in core has no SVG renderer: nothing is inserted. */
    public int insertSVGFromResource(String name) {
        return 0;
    }

    public int insertSVGFromResource(int id) {
        return 0;
    }

    public int insertSVGFromResource(String name, int xc, int yc) {
        return 0;
    }

    public int insertSVGFromResource(int id, int xc, int yc) {
        return 0;
    }

    public int insertBitmapFromResource(String name) {
        // getIdentifier yields 0 for an unknown name, which the int overload turns into a return
        // of 0.
        return insertBitmapFromResource(resId(name));
    }

    public int insertBitmapFromResource(int id) {
        // Centres the bitmap in the view; before layout the centre is (0, 0).
        return insertBitmapFromResource(id, mView.getWidth() / 2, mView.getHeight() / 2);
    }

    public int insertBitmapFromResource(String name, int xc, int yc) {
        return insertBitmapFromResource(resId(name), xc, yc);
    }

    public int insertBitmapFromResource(int id, int xc, int yc) {
        Bitmap bmp = id == 0 ? null : BitmapFactory.decodeResource(mView.getResources(), id);
        // Needs both a decoded bitmap and an image folder from setImagePath; without either,
        // nothing is added and 0 is returned.
        if (bmp == null || mImagePath == null) {
            return 0;
        }
        // The resource is copied into the image folder as a PNG named by its id, so the core can
        // find it by file name; inserting the same id again overwrites that file.
        File file = new File(mImagePath, "res" + id + ".png");
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            return 0;
        }
        // The top-left corner is the centre minus half the size, e.g. a 100x60 bitmap centred at
        // (200, 150) goes to (150, 120).
        core().addImage(file.getName(), xc - bmp.getWidth() / 2f, yc - bmp.getHeight() / 2f, bmp.getWidth(),
                bmp.getHeight());
        // Returns the new shape count, not an ID of the inserted shape.
        return core().getShapeCount();
    }

    private int resId(String name) {
        return mView.getResources().getIdentifier(name, "drawable", mView.getContext().getPackageName());
    }

    /** Inserts the picture file in the middle of the view, at most half its size. */
    public int insertImageFromFile(String filename) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads the picture size without loading pixels; a file that cannot
        // be decoded leaves a non-positive size and returns 0.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return 0;
        }
        float w = Math.max(mView.getWidth(), 2) / 2f;
        float h = Math.max(mView.getHeight(), 2) / 2f;
        // Scale is capped at 1 so small pictures keep their size; e.g. an 800x600 view gives a
        // 400x300 box, and a 1000x500 picture gets min(0.4, 0.6) = 0.4, so 400x200 placed at (200,
        // 200).
        float scale = Math.min(1f, Math.min(w / opts.outWidth, h / opts.outHeight));
        w = opts.outWidth * scale;
        h = opts.outHeight * scale;
        core().addImage(filename, (mView.getWidth() - w) / 2, (mView.getHeight() - h) / 2, w, h);
        return core().getShapeCount();
    }

    public void setImagePath(String path) {
        mImagePath = path;
        // The folder is kept here for resource bitmaps and handed to the core for the image file
        // names it stores.
        core().setImageDir(path);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        stopRecord();
    }

    public void onSaveInstanceState(Bundle outState, String path) {
        // The shapes are saved as text; onRestoreInstanceState reads back only vgcontent, not
        // vgpath.
        outState.putString("vgcontent", getContent());
        outState.putString("vgpath", path);
    }

    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null && savedState.containsKey("vgcontent")) {
            setContent(savedState.getString("vgcontent"));
        }
    }

    public boolean startUndoRecord(String path) {
        // The first step is the content at this moment, so undo can always return to it.
        mUndoSteps = new ArrayList<String>();
        mUndoSteps.add(getContent());
        mUndoIndex = 0;
        return true;
    }

    public void stopUndoRecord() {
        mUndoSteps = null;
    }

    public boolean canUndo() {
        return mUndoSteps != null && mUndoIndex > 0;
    }

    public boolean canRedo() {
        return mUndoSteps != null && mUndoIndex < mUndoSteps.size() - 1;
    }

    public void undo() {
        if (canUndo()) {
            // The index moves before the step is applied, so it always names the snapshot on
            // screen.
            restoreStep(--mUndoIndex);
        }
    }

    public void redo() {
        if (canRedo()) {
            restoreStep(++mUndoIndex);
        }
    }

    private void restoreStep(int index) {
        // Cleared in finally, so a failing setContent does not leave later edits out of the undo
        // list.
        mUndoing = true;
        try {
            setContent(mUndoSteps.get(index));
        } finally {
            mUndoing = false;
        }
    }

    /** Each change becomes an undo step and, while recording, a line of the record file. */
    void contentChanged() {
        if (mUndoSteps != null && !mUndoing) {
            // An edit after some undos drops the redo steps past the current index, e.g. [A, B, C]
            // at index 0 becomes [A], then [A, D].
            while (mUndoSteps.size() > mUndoIndex + 1) {
                mUndoSteps.remove(mUndoSteps.size() - 1);
            }
            mUndoSteps.add(getContent());
            mUndoIndex = mUndoSteps.size() - 1;
        }
        if (mRecordFile != null) {
            // Appends one line with the ticks since startRecord; a failed write is ignored and
            // recording goes on.
            writeText(mRecordFile, getRecordTicks() + "\t" + getContent() + "\n", true);
        }
    }

    public boolean startRecord(String path) {
        File dir = new File(path);
        dir.mkdirs();
        mRecordFile = new File(dir, RECORD_FILE);
        // The start time is taken before the first line, whose tick is fixed at 0.
        mRecordStart = SystemClock.elapsedRealtime();
        // The first line overwrites any earlier record; if it cannot be written, recording stays
        // off and false is returned.
        if (!writeText(mRecordFile, "0\t" + getContent() + "\n", false)) {
            mRecordFile = null;
            return false;
        }
        return true;
    }

    public void stopRecord() {
        if (mRecordFile != null) {
            // A closing line with the end time, so playback lasts as long as the recording.
            writeText(mRecordFile, getRecordTicks() + "\t" + getContent() + "\n", true);
            mRecordFile = null;
        }
    }

    public boolean isRecording() {
        return mRecordFile != null;
    }

    public int getRecordTicks() {
        // Milliseconds since startRecord, cast to int.
        return mRecordFile == null ? 0 : (int) (SystemClock.elapsedRealtime() - mRecordStart);
    }

    public boolean isPlaying() {
        return mView != null && mView.playing;
    }

    public boolean isPaused() {
        return false;
    }

    static String readText(File file) {
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(file);
            try {
                // The buffer is sized to the file length and filled in a loop because read may
                // return fewer bytes; a file that shrinks ends on -1 and only the n bytes read are
                // decoded.
                byte[] buf = new byte[(int) file.length()];
                int n = 0;
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(buf, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Makes any missing parent folders, then appends or overwrites in UTF-8; null text still
     * creates or empties the file, and any IOException gives false.
     */
    private static boolean writeText(File file, String text, boolean append) {
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            java.io.Writer w = new java.io.OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            try {
                w.write(text == null ? "" : text);
            } finally {
                w.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
