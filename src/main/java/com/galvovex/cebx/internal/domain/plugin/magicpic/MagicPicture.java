/*
 * Holds the settings of one magic picture plugin: a base image, an element image drawn over it,
 * and string and range options for how elements move, rotate, scale and react to the user. The
 * constructor passes 12 to AbsPlugin and seeds defaults, and MagicPictureParser reads two of those
 * defaults back as fallbacks for the range arrays. All other members are plain accessors that
 * store or return values as given.
 */
package com.galvovex.cebx.internal.domain.plugin.magicpic;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

public class MagicPicture extends AbsPlugin {

    private String imageLoc; // 图占位图
    private String elementLoc; // 魔法效果图
    private String animationPath; // 从中心开始 / 从上至下
    private String animationSpeed; // 动画速度 NORMAL / SLOW

    private int elementNum; // 效果图元素个数
    private String elementRotateStyle; // 元素旋转效果 LOOP
    private float[] elementRotateRange; // 元素旋转范围(默认顺时针为正)
    // 角度/-180～180度
    private String elementPathStyle; // 元素动画移动路线 RANDOM / LINE
    private float[] elementSizeRange; // 元素大小范围(只能是小于1的表示缩小，大于1的表示放大)
    private String interactionStyle; // 交互 NONE / TOUCH

    /**
     * Leaves elementRotateStyle null and elementNum 0; only the parser supplies LOOP as the rotate
     * style, so an instance built directly here has no rotate style.
     */
    public MagicPicture() {
        super(12);
        animationPath = "FROM_CENTER";
        animationSpeed = "NORMAL";
        // Each range holds two entries, a low and a high bound: -180 to 180 degrees for rotation,
        // and 0.5 to 2 times the size for scaling.
        elementRotateRange = new float[] { -180, 180 };
        elementPathStyle = "LINE";
        elementSizeRange = new float[] { 0.5f, 2f };
        interactionStyle = "NONE";
    }

    public String getImageLoc() {
        return imageLoc;
    }

    public void setImageLoc(String imageLoc) {
        this.imageLoc = imageLoc;
    }

    public String getElementLoc() {
        return elementLoc;
    }

    public void setElementLoc(String elementLoc) {
        this.elementLoc = elementLoc;
    }

    public String getAnimationPath() {
        return animationPath;
    }

    public void setAnimationPath(String animationPath) {
        this.animationPath = animationPath;
    }

    public String getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(String animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public int getElementNum() {
        return elementNum;
    }

    public void setElementNum(int elementNum) {
        this.elementNum = elementNum;
    }

    public String getElementRotateStyle() {
        return elementRotateStyle;
    }

    public void setElementRotateStyle(String elementRotateStyle) {
        this.elementRotateStyle = elementRotateStyle;
    }

    /**
     * Returns the stored array itself, so changing its entries changes this plugin;
     * getElementSizeRange does the same, and both setters keep the caller's array.
     */
    public float[] getElementRotateRange() {
        return elementRotateRange;
    }

    public void setElementRotateRange(float[] elementRotateRange) {
        this.elementRotateRange = elementRotateRange;
    }

    public String getElementPathStyle() {
        return elementPathStyle;
    }

    public void setElementPathStyle(String elementPathStyle) {
        this.elementPathStyle = elementPathStyle;
    }

    public float[] getElementSizeRange() {
        return elementSizeRange;
    }

    public void setElementSizeRange(float[] elementSizeRange) {
        this.elementSizeRange = elementSizeRange;
    }

    public String getInteractionStyle() {
        return interactionStyle;
    }

    public void setInteractionStyle(String interactionStyle) {
        this.interactionStyle = interactionStyle;
    }

}
