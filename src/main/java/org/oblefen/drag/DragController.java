package org.oblefen.drag;

import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: a source starts it with what it drags, listeners hear it start, move and end, and
 * the source hears where it was dropped.
 */
public class DragController {
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private DragSource mSource;

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        mListeners.remove(listener);
    }

    /** Starts dragging when the source allows it. */
    public boolean startDrag(DragSource source, Object info, int dragAction) {
        if (!source.allowDrag()) {
            return false;
        }
        mSource = source;
        for (DragListener l : mListeners) {
            l.onDragStart(source, info, dragAction);
        }
        return true;
    }

    public void onDrag() {
        if (mSource != null) {
            for (DragListener l : mListeners) {
                l.onDrag();
            }
        }
    }

    /** Ends the drag on the target (null when dropped nowhere). */
    public void endDrag(View target, boolean success) {
        if (mSource == null) {
            return;
        }
        DragSource source = mSource;
        mSource = null;
        source.onDropCompleted(target, success);
        for (DragListener l : mListeners) {
            l.onDragEnd();
        }
    }
}
