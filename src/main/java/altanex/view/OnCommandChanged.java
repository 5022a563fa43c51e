package altanex.view;

/**
 * 命令状态改变侦听器接口
 *
 */
public interface OnCommandChanged {
    /**
     * 命令状态改变事件
     */
    void onCommandChanged();

    /**
     * 形状选择状态改变事件
     */
    void onShapeSelChanged();

    /**
     * 3D视图显示状态改变事件
     */
    void onShow3DView();
}
