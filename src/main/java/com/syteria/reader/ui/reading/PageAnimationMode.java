package com.syteria.reader.ui.reading;

/**
 * List of paging animations supported by the application
 */
public enum PageAnimationMode {
    /**
     * Same constants, in the same order, as PageFlippingEffect.
     */
    NONE,
    SLIDE_OUT,
    FADE_OUT,
    TRANSLATION,
    CURL_OUT
}
