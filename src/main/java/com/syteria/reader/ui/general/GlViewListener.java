/*
 * Tells a listener that a GlView has dropped a model.
 */
package com.syteria.reader.ui.general;

public interface GlViewListener {
    public void onModelRemoved(GlView view, GlModel model);
}
