/*
 * Signals that the first frame is ready, so the placeholder can be hidden.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

public interface IBitmapListener {
 void dismiss();
 void show();
}
