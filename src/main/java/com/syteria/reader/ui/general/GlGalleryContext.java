/*
 * Lists what a gallery item may ask of the gallery showing it. It can read the gallery's status
 * and viewport size, animate a model with a flat transform, lock item dragging, close the gallery,
 * show or hide more info, and fade the background.
 */
package com.syteria.reader.ui.general;

/**
 * What a gallery item asks of the gallery that shows it.
 */
public interface GlGalleryContext {
    GlGallery.GlGalleryStatus getGlGalleryStatus();

    void requestClosingGallery();

    void requestClosedGallery();

    void animate(GlModel model, GlTransform2dAnimation animation);

    GlTransform2d getCurrentTransform(GlModel model);

    void notifyGalleryWatching();

    void lockDragItem();

    void unlockDragItem();

    boolean isLockedDragItem();

    boolean isStationaryGallery();

    void requestShowMoreInfo();

    void requestHideMoreInfo();

    void requestRefreshBkgd(float opacity, long duration);

    int getViewportWidth();

    int getViewportHeight();
}
