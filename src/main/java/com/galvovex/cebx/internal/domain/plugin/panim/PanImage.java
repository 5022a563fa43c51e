/*
 * Holds the settings of one pan image plugin: the image file and its pixel size, the view frame
 * offsets where panning begins and ends, speed strings, and flags for gesture scaling, a scroll
 * bar, automatic scrolling and use as a printed page. The constructor passes 4 to AbsPlugin; every
 * other member stores or returns a value unchanged.
 */
package com.galvovex.cebx.internal.domain.plugin.panim;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

public class PanImage extends AbsPlugin {

    private String imagePath;
    /**
     * Both offset arrays stay null unless PanImageParser finds their keys, and each array's length
     * equals the count of numbers in the source text.
     */
    private float[] beginViewFrameOffset; // 左上开始
    private float[] endViewFrameOffset; // 左上结束
    private String animationSpeed; // 动画速度
    private int imageWidth; // 图片宽度
    private int imageHeight; // 图片高度
    /**
     * Defaults here and in PanImageParser do not all match: touchToScale is true in both, but
     * showScroll is false here and true when parsed from a map without Show_Scroll.
     */
    private boolean touchToScale = true; // 能否手势缩放
    private boolean showScroll; // 是否需要滚动条

    /**
     * Automatic scrolling is off and non-looping by default, at NORMAL speed, which matches the
     * parser's fallbacks.
     */
    private boolean isNeedAutoScroll = false; // 是否需要自动播放
    private boolean isAutoScrollLoop = false; // 是否循环播放
    private String autoScrollSpeed = "NORMAL"; // 自动播放时的动画播放速度
    /** 当前帧是否作为印刷页 */
    private boolean isPrinted;

    public PanImage() {
        super(4);
        // animationSpeed gets NORMAL here, while autoScrollSpeed already gets it from its field
        // initializer.
        animationSpeed = "NORMAL";
    }

    public boolean isPrinted() {
        return isPrinted;
    }

    public void setPrinted(boolean isPrinted) {
        this.isPrinted = isPrinted;
    }

    public float[] getBeginViewFrameOffset() {
        return beginViewFrameOffset;
    }

    public void setBeginViewFrameOffset(float[] beginViewFrameOffset) {
        this.beginViewFrameOffset = beginViewFrameOffset;
    }

    public float[] getEndViewFrameOffset() {
        return endViewFrameOffset;
    }

    public void setEndViewFrameOffset(float[] endViewFrameOffset) {
        this.endViewFrameOffset = endViewFrameOffset;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(String animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public boolean isTouchToScale() {
        return touchToScale;
    }

    public void setTouchToScale(boolean touchToScale) {
        this.touchToScale = touchToScale;
    }

    public boolean isShowScroll() {
        return showScroll;
    }

    public void setShowScroll(boolean showScroll) {
        this.showScroll = showScroll;
    }

    public boolean isNeedAutoScroll() {
        return isNeedAutoScroll;
    }

    public void setNeedAutoScroll(boolean isNeedAutoScroll) {
        this.isNeedAutoScroll = isNeedAutoScroll;
    }

    public boolean isAutoScrollLoop() {
        return isAutoScrollLoop;
    }

    public void setAutoScrollLoop(boolean isAutoScrollLoop) {
        this.isAutoScrollLoop = isAutoScrollLoop;
    }

    public String getAutoScrollSpeed() {
        return autoScrollSpeed;
    }

    public void setAutoScrollSpeed(String autoScrollSpeed) {
        this.autoScrollSpeed = autoScrollSpeed;
    }

}
