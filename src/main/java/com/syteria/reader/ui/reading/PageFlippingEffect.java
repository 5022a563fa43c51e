/*
 * Names the five page-turn effects, from none to a curl.
 */
package com.syteria.reader.ui.reading;

//定义动画效果
public enum PageFlippingEffect {
    NONE,
    SLIDE_OUT,
    FADE_OUT,
    TRANSLATION,
    CURL_OUT;
}
