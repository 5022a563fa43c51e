/*
 * Declares what a host screen does with a drawing view: create and close it, pick the drawing
 * command and line and fill attributes, insert pictures, take snapshots, load and save shapes as
 * text, and follow the activity lifecycle. It also covers undo and redo, and recording a drawing
 * that PlayingHelper can play back.
 */
package brimeria.altanex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/** Creates a drawing view of the annotation core and drives it. */
public interface IViewHelper {
    String getVersion();

    /**
     * In ViewHelperImpl this must run before most other calls, since they reach the core through
     * the view it creates.
     */
    void createGraphView(Context context, ViewGroup layout);

    void createSurfaceAndImageView(Context context, ViewGroup layout, Bundle savedState);

    /**
     * The detach listener is passed here rather than set on the graph view, and is called once the
     * view has been taken out of its layout.
     */
    void close(IGraphView.OnViewDetachedListener listener);

    IGraphView getGraphView();

    View getView();

    int cmdViewHandle();

    void setZoomEnabled(boolean enabled);

    void setBackgroundDrawable(Drawable background);

    void setBackgroundColor(int color);

    String getCommand();

    boolean setCommand(String name);

    boolean setCommand(String name, String params);

    int getLineWidth();

    void setLineWidth(int w);

    int getStrokeWidth();

    void setStrokeWidth(int w);

    int getLineStyle();

    void setLineStyle(int style);

    int getLineColor();

    void setLineColor(int argb);

    int getLineAlpha();

    void setLineAlpha(int alpha);

    int getFillColor();

    void setFillColor(int argb);

    int getFillAlpha();

    void setFillAlpha(int alpha);

    void setContextEditing(boolean editing);

    void setExtraContextImages(Context context, int[] ids);

    int addShapesForTest();

    boolean zoomToExtent();

    boolean zoomToModel(float x, float y, float w, float h);

    Bitmap snapshot(boolean transparent);

    /**
     * spaceAround adds that many pixels of margin on each side of the shapes' extent.
     */
    Bitmap extentSnapshot(int spaceAround, boolean transparent);

    boolean exportPNG(String filename);

    int getShapeCount();

    int getSelectedCount();

    int getSelectedType();

    int getSelectedShapeID();

    int getChangeCount();

    boolean hasImageShape();

    String getContent();

    boolean setContent(String content);

    boolean loadFromFile(String vgfile);

    boolean loadFromFile(String vgfile, boolean readOnly);

    boolean saveToFile(String vgfile);

    void clearShapes();

    int insertSVGFromResource(String name);

    int insertSVGFromResource(int id);

    int insertSVGFromResource(String name, int xc, int yc);

    int insertSVGFromResource(int id, int xc, int yc);

    int insertBitmapFromResource(String name);

    int insertBitmapFromResource(int id);

    int insertBitmapFromResource(String name, int xc, int yc);

    int insertBitmapFromResource(int id, int xc, int yc);

    int insertImageFromFile(String filename);

    void setImagePath(String path);

    void onPause();

    void onResume();

    void onDestroy();

    void onSaveInstanceState(Bundle outState, String path);

    void onRestoreInstanceState(Bundle savedState);

    boolean startUndoRecord(String path);

    void stopUndoRecord();

    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();

    /**
     * path names a folder; the record file is written inside it, and PlayingHelper.startPlay reads
     * it back from the same folder.
     */
    boolean startRecord(String path);

    void stopRecord();

    boolean isRecording();

    /**
     * Milliseconds since startRecord; ViewHelperImpl gives 0 when no recording is running.
     */
    int getRecordTicks();

    boolean isPlaying();

    boolean isPaused();
}
