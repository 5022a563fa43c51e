package com.syteria.reader.ui.general;

/**
 * Where a model stands in a GlView: its 4x4 model matrix (column-major, as android.opengl.Matrix
 * makes it) and its opacity.
 */
public interface GlTransform {
    float[] getMatrix();

    float getOpacity();
}
