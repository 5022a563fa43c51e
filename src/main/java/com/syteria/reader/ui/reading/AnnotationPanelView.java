/*
 * Holds a callback interface for annotation panel actions and an enum that names the panel tools.
 * The class has no state or behavior of its own.
 */
package com.syteria.reader.ui.reading;

public class AnnotationPanelView
{
    public interface AnnotationPanelListener
    {
        void onShareAnnotation();

        void onAnnotationColorChanged();

        void onNoteAnnotation();

        void onDeleteAnnotation();

        void onSearchAnnotationText();

        void onCorrectAnnotationText();

        void onSummaryAnnotation();

        void onCopyAnnotationText();

        void onDismiss();
    }

    public static enum AnnotationPanelTool
    {
        COPY,

        DELETE,

        SUMMARY,

        NOTE,

        DICT,

        SHARE,

        SEARCH,

        CHECKERROR
    }
}
