package org.oblefen.drag;

import android.view.View;

/**
 * Interface defining an object that can originate a drag between views
 * <p/>
 * <br/>
 * 视图间可拖动的接口
 */
public interface DragSource {

    /**
     * Set your {@link DragController} with this method.
     * <p/>
     * 拖动控制器
     *
     * @param dragger the drag controller
     */
    void setDragController(DragController dragger);

    /**
     * This tells whether it is acceptable to start dragging from the
     * source or not. Return TRUE if it is ok, FALSE otherwise
     * <p/>
     * 是否允许拖动
     *
     * @return true if dragging is allowed
     */
    boolean allowDrag();

    /**
     * After a drag and drop has completed, the DragSource object is told
     * what was dropped on, if anything. You are passed a reference to the
     * target view so that you can do some introspection if needed.
     *
     * @param target  If target is null, then it means the thing dropped on
     *                nothing in particular
     *                <p/>
     *                拖动完成后触发
     * @param success whether the drop succeeded
     */
    void onDropCompleted(View target, boolean success);
}
