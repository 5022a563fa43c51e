package altanex.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native 2-D drawing core (the SWIG GiCoreView of a TouchVG-style renderer, which
 * can't be had): a plain Java shape list fed by gestures, drawn on an Android Canvas and stored as
 * JSON ({"shapes":[{"type","color","width","style","pts":[x,y,...],"image"}]}). Commands: splines
 * (free hand), line, rect, ellipse, image, erase/eraser (removes the shapes it touches), select.
 */
public class GiCoreView {

    /** What the views hear from the core. */
    public interface Callback {
        void onContentChanged();

        void onCommandChanged();

        void onSelectionChanged();

        void regen();
    }

    public static class Shape {
        public String type;
        public int color;
        public float width;
        public int style;
        public String image;
        public final List<Float> pts = new ArrayList<Float>();

        RectF bounds() {
            RectF r = new RectF(pts.get(0), pts.get(1), pts.get(0), pts.get(1));
            for (int i = 2; i + 1 < pts.size(); i += 2) {
                r.union(pts.get(i), pts.get(i + 1));
            }
            r.sort();
            return r;
        }
    }

    private final List<Shape> shapes = new ArrayList<Shape>();
    private final List<Shape> dynShapes = new ArrayList<Shape>();
    private Shape drawing;
    private Shape selected;
    private String command = "splines";
    private int lineColor = 0xFF000000;
    private float lineWidth = 4;
    private int lineStyle;
    private int changeCount;
    private int redrawCount;
    private Callback callback;
    private String imageDir;
    private boolean playback;

    /** Folder that relative image names of image shapes are read from. */
    public void setImageDir(String dir) {
        imageDir = dir;
    }

    /** Whether an image shape shows this image name. */
    public boolean usesImage(String name) {
        for (Shape s : shapes) {
            if (name.equals(s.image)) {
                return true;
            }
        }
        return false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String getCommandName() {
        return command;
    }

    public boolean setCommand(String name) {
        command = name;
        if (!"select".equals(name)) {
            selected = null;
        }
        if (callback != null) {
            callback.onCommandChanged();
        }
        return true;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int argb) {
        lineColor = argb;
        if (selected != null) {
            selected.color = argb;
            changed();
        }
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float w) {
        lineWidth = w;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int style) {
        lineStyle = style;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public int getRedrawCount() {
        return redrawCount;
    }

    public int getShapeCount() {
        return shapes.size();
    }

    public boolean isSelected() {
        return selected != null;
    }

    public Shape getSelected() {
        return selected;
    }

    public boolean hasImageShape() {
        for (Shape s : shapes) {
            if ("image".equals(s.type)) {
                return true;
            }
        }
        return false;
    }

    private void changed() {
        changeCount++;
        if (callback != null) {
            callback.onContentChanged();
            callback.regen();
        }
    }

    public void clear() {
        shapes.clear();
        dynShapes.clear();
        drawing = null;
        selected = null;
        changed();
    }

    /** Inserts an image shape showing the picture file in the given box. */
    public void addImage(String path, float x, float y, float w, float h) {
        Shape s = newShape("image");
        s.image = path;
        s.pts.add(x);
        s.pts.add(y);
        s.pts.add(x + w);
        s.pts.add(y + h);
        shapes.add(s);
        changed();
    }

    private Shape newShape(String type) {
        Shape s = new Shape();
        s.type = type;
        s.color = lineColor;
        s.width = lineWidth;
        s.style = lineStyle;
        return s;
    }

    private boolean erasing() {
        return "erase".equals(command) || "eraser".equals(command);
    }

    public boolean onGesture(GiGestureType type, GiGestureState state, int count, float x, float y, float x1, float y1) {
        return onGesture(type, state, count, x, y, x1, y1, true);
    }

    public boolean onGesture(GiGestureType type, GiGestureState state, int count, float x, float y, float x1, float y1,
            boolean switchGesture) {
        if (type == GiGestureType.kSingleTap) {
            if (erasing()) {
                eraseAt(x, y);
            } else if ("select".equals(command)) {
                selected = hit(x, y);
                if (callback != null) {
                    callback.onSelectionChanged();
                }
            }
            return true;
        }
        if (type != GiGestureType.kSinglePan) {
            return false;
        }
        switch (state) {
            case kGestureBegan:
                if (erasing()) {
                    eraseAt(x, y);
                } else if (!"select".equals(command) && command != null && !command.startsWith("@")) {
                    drawing = newShape(command);
                    drawing.pts.add(x);
                    drawing.pts.add(y);
                    drawing.pts.add(x);
                    drawing.pts.add(y);
                }
                break;
            case kGestureMoved:
                if (erasing()) {
                    eraseAt(x, y);
                } else if (drawing != null) {
                    if ("splines".equals(drawing.type)) {
                        drawing.pts.add(x);
                        drawing.pts.add(y);
                    } else {
                        drawing.pts.set(2, x);
                        drawing.pts.set(3, y);
                    }
                }
                break;
            case kGestureEnded:
                if (drawing != null) {
                    shapes.add(drawing);
                    drawing = null;
                    changed();
                }
                break;
            default:
                drawing = null;
                break;
        }
        if (callback != null) {
            callback.regen();
        }
        return true;
    }

    private Shape hit(float x, float y) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape s = shapes.get(i);
            RectF r = s.bounds();
            float tol = s.width / 2 + 10;
            r.inset(-tol, -tol);
            if (!r.contains(x, y)) {
                continue;
            }
            if (!"splines".equals(s.type) && !"line".equals(s.type)) {
                return s;
            }
            // each segment from a point to the next (the last point alone as well)
            for (int j = 0; j + 1 < s.pts.size(); j += 2) {
                int k = Math.min(j + 2, s.pts.size() - 2);
                if (distance(x, y, s.pts.get(j), s.pts.get(j + 1), s.pts.get(k), s.pts.get(k + 1)) <= tol) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The distance from (x, y) to the segment from (x0, y0) to (x1, y1). */
    private static double distance(float x, float y, float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x0) * dx + (y - y0) * dy) / len2));
        return Math.hypot(x0 + t * dx - x, y0 + t * dy - y);
    }

    private void eraseAt(float x, float y) {
        Shape s = hit(x, y);
        if (s != null) {
            shapes.remove(s);
            if (s == selected) {
                selected = null;
            }
            changed();
        }
    }

    /** While playing back, only the played shapes show. */
    public void setPlayback(boolean playback) {
        this.playback = playback;
        dynShapes.clear();
        if (callback != null) {
            callback.regen();
        }
    }

    /** The box round every shape, or null without shapes. */
    public RectF getExtent() {
        RectF r = null;
        for (Shape s : shapes) {
            RectF b = s.bounds();
            b.inset(-s.width / 2, -s.width / 2);
            if (r == null) {
                r = b;
            } else {
                r.union(b);
            }
        }
        return r;
    }

    /** Draws the stored shapes, the shapes shown during playback and the one being drawn. */
    public void draw(Canvas canvas) {
        redrawCount++;
        for (Shape s : playback ? new ArrayList<Shape>() : shapes) {
            drawShape(canvas, s);
        }
        for (Shape s : dynShapes) {
            drawShape(canvas, s);
        }
        if (drawing != null) {
            drawShape(canvas, drawing);
        }
    }

    private void drawShape(Canvas canvas, Shape s) {
        if (s.pts.size() < 4) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(s.color);
        paint.setStrokeWidth(s.width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (s.style != 0) {
            paint.setPathEffect(new DashPathEffect(new float[] { s.width * 3, s.width * 2 }, 0));
        }
        RectF r = s.bounds();
        if ("image".equals(s.type)) {
            String file = s.image == null || s.image.startsWith("/") || imageDir == null ? s.image
                    : imageDir + "/" + s.image;
            Bitmap bmp = file == null ? null : BitmapFactory.decodeFile(file);
            if (bmp != null) {
                canvas.drawBitmap(bmp, null, r, null);
            }
        } else if ("rect".equals(s.type)) {
            canvas.drawRect(r, paint);
        } else if ("ellipse".equals(s.type)) {
            canvas.drawOval(r, paint);
        } else {
            Path path = new Path();
            path.moveTo(s.pts.get(0), s.pts.get(1));
            for (int i = 2; i + 1 < s.pts.size(); i += 2) {
                path.lineTo(s.pts.get(i), s.pts.get(i + 1));
            }
            canvas.drawPath(path, paint);
        }
    }

    private static String toJson(List<Shape> list) {
        try {
            JSONArray arr = new JSONArray();
            for (Shape s : list) {
                JSONObject o = new JSONObject();
                o.put("type", s.type);
                o.put("color", s.color);
                o.put("width", (double) s.width);
                o.put("style", s.style);
                if (s.image != null) {
                    o.put("image", s.image);
                }
                JSONArray pts = new JSONArray();
                for (Float f : s.pts) {
                    pts.put((double) f);
                }
                o.put("pts", pts);
                arr.put(o);
            }
            return new JSONObject().put("shapes", arr).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean fromJson(String json, List<Shape> list) {
        list.clear();
        if (json == null || json.length() == 0) {
            return true;
        }
        try {
            JSONArray arr = new JSONObject(json).getJSONArray("shapes");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Shape s = new Shape();
                s.type = o.getString("type");
                s.color = o.getInt("color");
                s.width = (float) o.getDouble("width");
                s.style = o.optInt("style");
                s.image = o.optString("image", null);
                JSONArray pts = o.getJSONArray("pts");
                for (int j = 0; j < pts.length(); j++) {
                    s.pts.add((float) pts.getDouble(j));
                }
                list.add(s);
            }
            return true;
        } catch (JSONException e) {
            list.clear();
            return false;
        }
    }

    /** The stored shapes as JSON. */
    public String getContent() {
        return toJson(shapes);
    }

    /** Replaces the stored shapes by the JSON content (null or empty clears them). */
    public boolean setContent(String json) {
        boolean ret = fromJson(json, shapes);
        drawing = null;
        selected = null;
        changed();
        return ret;
    }

    /** The shape being drawn now (with the playback shapes) as JSON, for recording. */
    public String getDynamicContent() {
        List<Shape> list = new ArrayList<Shape>(dynShapes);
        if (drawing != null) {
            list.add(drawing);
        }
        return toJson(list);
    }

    /** Shows the JSON shapes over the stored ones without changing them (playback). */
    public boolean setDynamicContent(String json) {
        boolean ret = fromJson(json, dynShapes);
        if (callback != null) {
            callback.regen();
        }
        return ret;
    }
}
