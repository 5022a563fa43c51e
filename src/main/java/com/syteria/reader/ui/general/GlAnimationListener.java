package com.syteria.reader.ui.general;

/**
 * Hears a GlAnimation start, end or get cancelled.
 */
public interface GlAnimationListener {
    void onAnimationStart(GlAnimation animation);

    void onAnimationEnd(GlAnimation animation);

    void onAnimationCancel(GlAnimation animation);
}
