/*
 * Abstract footnote exposing its text, its rich text block and a bounds rectangle that can be set.
 */
package com.syteria.reader.domain.document;

import android.graphics.Rect;

public abstract class Footnote {
    // Getter
    public abstract String getNoteText();

    public abstract RichTextBlock getNoteBlock();

    public abstract Rect getNoteBounds();

    // Setter
    public abstract void setNoteBounds(Rect noteBounds);
}
