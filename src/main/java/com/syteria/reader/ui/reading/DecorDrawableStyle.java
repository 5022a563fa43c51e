/*
 * Enumerates reading decoration styles: bookmarks, notes, selection markers, highlights, media and
 * code blocks.
 */
package com.syteria.reader.ui.reading;

public enum DecorDrawableStyle {
    BOOK_MARK,
    BOOK_NOTE,
    SELECTION_INDICATOR_START,
    SELECTION_INDICATOR_END,
    SELECTION_HIGHLIGHT_RECT,
    SELECTION_HIGHLIGHT_LINE,
    MEDIA_PLAY,
    AUDIO_TEXT_HIGHLIGHT,
    CODE_BLOCK
}
