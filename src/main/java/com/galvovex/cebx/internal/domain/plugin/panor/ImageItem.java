/*
 * Holds one panorama image as a pair of its direction label and its image location string, with
 * plain getters and setters and no checks.
 */
package com.galvovex.cebx.internal.domain.plugin.panor;

/**
 * 重新组织的图片列表
 *
 */
public class ImageItem {
    /** 图片方向 **/
    private String imageDirection;
    private String imageLoc;

    public String getImageDirection() {
        return imageDirection;
    }

    public void setImageDirection(String imageDirection) {
        this.imageDirection = imageDirection;
    }

    public String getImageLoc() {
        return imageLoc;
    }

    public void setImageLoc(String imageLoc) {
        this.imageLoc = imageLoc;
    }
    
}
