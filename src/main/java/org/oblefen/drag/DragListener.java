package org.oblefen.drag;

/**
 * Listener interface for objects that are interested in knowing about the
 * beginning and end of drag operations<br/>
 * <br/>
 * 拖动时视图的 拖动开始和结束时的监听器 接口
 */
public interface DragListener {

    /**
     * The user has started a drag. Your application may wish to hide some views
     * <p/>
     * 用户已触发拖动并执行拖动功能，你可以在该方法中隐藏当前应该隐藏的视图
     *
     * @param source      拖动源
     * @param info        拖动源携带的信息
     * @param dragAction  拖动动作
     */
    void onDragStart(DragSource source, Object info, int dragAction);

    /**
     * Takes no arguments, so a listener that needs the source or info must keep them from
     * onDragStart.
     */
    void onDrag();

    // The drag operation has terminated
    void onDragEnd();
}
