/*
 * Abstract image entry exposing the source path, source width and height, and main and sub titles.
 */
package com.syteria.reader.domain.document;

public abstract class ImageContent {
    // Getter
    public abstract String getSourceImagePath();

    public abstract int getSourceImageWidth();

    public abstract int getSourceImageHeight();

    public abstract String getMainTitle();

    public abstract String getSubTitle();

}
