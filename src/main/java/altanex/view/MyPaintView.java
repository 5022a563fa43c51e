package altanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import altanex.jni.Chars;
import altanex.jni.Floats;
import altanex.jni.GiCoreView;
import altanex.jni.MgStorage;

/**
 * Pen annotation over a PaintView: pen settings and commands, shapes saved and loaded as text,
 * recorded into and played back from MgStorage.
 */
public class MyPaintView {
    private final PaintView mView;
    private final GiCoreView mCore;
    private String mFilePath;
    private int mAlpha = 255;
    private OnCommandChanged mListener;
    private final List<String> mImages = new ArrayList<String>();

    public MyPaintView(Context context) {
        this(new PaintView(context), context);
    }

    public MyPaintView(PaintView view, Context context) {
        mView = view;
        mCore = view.getCoreView();
        mCore.setCallback(new GiCoreView.Callback() {
            public void onContentChanged() {
            }

            public void onCommandChanged() {
                if (mListener != null) {
                    mListener.onCommandChanged();
                }
            }

            public void onSelectionChanged() {
                if (mListener != null) {
                    mListener.onShapeSelChanged();
                }
            }

            public void regen() {
                mView.postInvalidate();
            }
        });
    }

    public View getView() {
        return mView;
    }

    public void postInvalidate() {
        mView.postInvalidate();
    }

    public void setOnCommandChangedListener(OnCommandChanged listener) {
        mListener = listener;
    }

    public void setFilePath(String path) {
        mFilePath = path;
        mCore.setImageDir(path);
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setCommandName(String name) {
        mCore.setCommand(name);
    }

    public String getCommandName() {
        return mCore.getCommandName();
    }

    public void setShapeType(String name) {
        mCore.setCommand(name);
    }

    public void onSelect() {
        mCore.setCommand("select");
    }

    public void onEraser() {
        mCore.setCommand("erase");
    }

    public void setColorPen(int argb) {
        mCore.setLineColor((argb & 0x00FFFFFF) | (mAlpha << 24));
    }

    public void setRedPen() {
        setColorPen(Color.RED);
    }

    public void setBluePen() {
        setColorPen(Color.BLUE);
    }

    public void setBlackPen() {
        setColorPen(Color.BLACK);
    }

    public int getPenColor() {
        return mCore.getLineColor();
    }

    public void penAlphaChanged(int alpha) {
        mAlpha = alpha;
        setColorPen(mCore.getLineColor());
    }

    public int getPenAlpha() {
        return mAlpha;
    }

    public void penWidthChanged(float width) {
        mCore.setLineWidth(width);
    }

    public float getPenWidth() {
        return mCore.getLineWidth();
    }

    public void penStyleChanged(int style) {
        mCore.setLineStyle(style);
    }

    public int getPenStyle() {
        return mCore.getLineStyle();
    }

    public void setBkColor(int color) {
        mView.setBackgroundColor(color);
    }

    /** Zooming is not offered by the stand-in core: shapes stay in view coordinates. */
    public void setZoomFeature(int feature) {
    }

    /** Handle images of the selection; the stand-in core draws no handles. */
    public void setBitmapIDs(int[] ids) {
    }

    /** Context button images of the selection; the stand-in core shows no context buttons. */
    public void setContextButtonImages(int[] ids) {
    }

    public void setGestureEnable(boolean enable) {
        mView.getGestureListener().setGestureEnable(enable);
    }

    public void setDisallowInterceptTouchEvent(boolean disallow) {
        mView.getGestureListener().setDisallowInterceptTouchEvent(disallow);
        mView.setTouchEnabled(disallow);
    }

    public boolean isPainted() {
        return mView.getGestureListener().isPainted();
    }

    public void loadFromString(String content) {
        mCore.setContent(content);
    }

    public String getSaveContent(boolean all) {
        return mCore.getContent();
    }

    public void clearShapes() {
        mCore.clear();
    }

    /** Drops the shapes shown by playback. */
    public void clearRemainShapes() {
        mCore.setDynamicContent(null);
    }

    public int getChangeCount() {
        return mCore.getChangeCount();
    }

    public int getRedrawCount() {
        return mCore.getRedrawCount();
    }

    public void record(MgStorage storage) {
        storage.setJson(mCore.getContent());
    }

    public void playback(MgStorage storage) {
        mCore.setContent(storage.getJson());
    }

    public void getDynamicShapes(MgStorage storage) {
        storage.setJson(mCore.getDynamicContent());
    }

    public void setDynamicShapes(MgStorage storage) {
        mCore.setDynamicContent(storage.getJson());
    }

    /** Adds the picture named (in the file path) or given by path, in the middle of the view. */
    public void addImage(String name) {
        int w = Math.max(mView.getWidth(), 2);
        int h = Math.max(mView.getHeight(), 2);
        mImages.add(name);
        mCore.addImage(name, w / 4f, h / 4f, w / 2f, h / 2f);
    }

    /** Deletes the pictures added here that no shape shows any more. */
    public void clearAllUnusedFiles() {
        for (String name : new ArrayList<String>(mImages)) {
            if (!mCore.usesImage(name)) {
                new File(name.startsWith("/") || mFilePath == null ? name : mFilePath + File.separator + name).delete();
                mImages.remove(name);
            }
        }
    }

    /** The shapes drawn as a PNG on a transparent background. */
    public byte[] getCanvasBitmap() {
        Bitmap bmp = Bitmap.createBitmap(Math.max(mView.getWidth(), 1), Math.max(mView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mCore.draw(new Canvas(bmp));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        bmp.recycle();
        return out.toByteArray();
    }

    /** Measures of the selected solid for the 3D view: the stand-in core knows no solids, so none. */
    public int getDimensions(Floats vars, Chars types) {
        return 0;
    }

    public void release() {
        mCore.setCallback(null);
    }
}
