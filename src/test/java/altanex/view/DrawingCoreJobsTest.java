package altanex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import altanex.jni.GiCoreView;
import altanex.jni.GiGestureState;
import altanex.jni.GiGestureType;
import brimeria.altanex.view.ViewHelperImpl;

/**
 * The drawing cores of the annotation views: shapes drawn by gestures are recorded into JSON
 * storage and loaded back (old stack), and the new stack's undo and erase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawingCoreJobsTest {

    private static void stroke(GiCoreView core, float x, float y, float x1, float y1) {
        core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureBegan, 1, x, y, x, y);
        core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureMoved, 1, (x + x1) / 2, (y + y1) / 2, 0, 0);
        core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureMoved, 1, x1, y1, x1, y1);
        core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureEnded, 1, x1, y1, x1, y1);
    }

    @Test
    public void shapesRecordedIntoStorageLoadBackIntoAnotherView() {
        MyPaintView paint = new MyPaintView(RuntimeEnvironment.getApplication());
        paint.setShapeType("splines");
        paint.setRedPen();
        paint.penWidthChanged(6);
        int before = paint.getChangeCount();
        stroke(((PaintView) paint.getView()).getCoreView(), 10, 10, 50, 60);
        paint.setShapeType("rect");
        stroke(((PaintView) paint.getView()).getCoreView(), 100, 100, 150, 130);
        assertEquals(before + 2, paint.getChangeCount());

        // as VideoTask saves a frame and PlayTask plays it back
        MgStorageJson storage = new MgStorageJson();
        paint.record(storage.storageForWrite());
        String json = storage.getContent(true);
        storage.delete();

        MyPaintView other = new MyPaintView(RuntimeEnvironment.getApplication());
        MgStorageJson read = new MgStorageJson();
        read.setContent(json);
        other.playback(read.storageForRead());
        assertEquals(paint.getSaveContent(true), other.getSaveContent(true));
        assertEquals(2, ((PaintView) other.getView()).getCoreView().getShapeCount());

        other.loadFromString(null);
        assertEquals(0, ((PaintView) other.getView()).getCoreView().getShapeCount());
        other.loadFromString("not json");
        assertEquals(0, ((PaintView) other.getView()).getCoreView().getShapeCount());
    }

    @Test
    public void newStackUndoesAndErases() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ViewHelperImpl helper = new ViewHelperImpl();
        helper.createGraphView(RuntimeEnvironment.getApplication(), parent);
        helper.setCommand("splines");
        helper.startUndoRecord("undo");
        GiCoreView core = helper.getGraphView().coreView();
        stroke(core, 10, 10, 40, 40);
        stroke(core, 200, 200, 240, 240);
        assertEquals(2, helper.getShapeCount());
        assertTrue(helper.canUndo());
        helper.undo();
        assertEquals(1, helper.getShapeCount());
        helper.redo();
        assertEquals(2, helper.getShapeCount());
        assertFalse(helper.canRedo());

        helper.setCommand("erase");
        core.onGesture(GiGestureType.kSingleTap, GiGestureState.kGestureBegan, 1, 220, 220, 0, 0);
        assertEquals(1, helper.getShapeCount());
        core.onGesture(GiGestureType.kSingleTap, GiGestureState.kGestureBegan, 1, 500, 500, 0, 0);
        assertEquals(1, helper.getShapeCount());
    }
}
