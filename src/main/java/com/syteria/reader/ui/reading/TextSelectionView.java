/*
 * Hosts the selection overlay on the reading screen: a magnifier shown while text is being picked,
 * and a floating bar of commands for the selected text. showMagnifierView and
 * showAnnotationMenuView each hide the other's part, and hide clears both. Bar commands are
 * forwarded to the AnnotationPanelListener given at construction. The read-only flag set by
 * updateAnnotationMenuViewTools is stored and only takes effect on the next
 * showAnnotationMenuView.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.syteria.core.app.ManagedContext;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.TextAnchor;

public class TextSelectionView extends FrameLayout {

    private final SelectedTextBarController mSelectedTextBarController;
    private final MagnifierView mMagnifierView;
    private boolean mReadonly = false;

    public TextSelectionView(Context context, final AnnotationPanelView.AnnotationPanelListener listener) {
        super(context);
        mMagnifierView = new MagnifierView(context);
        mSelectedTextBarController = new SelectedTextBarController(ManagedContext.of(context),
                new SelectionBarController.OnCommandListener() {
                    @Override
                    public void onDismiss() {
                        // Dismiss hides the bar before notifying the listener, so the listener
                        // sees it already gone; the other commands leave the bar as it is.
                        mSelectedTextBarController.hide();
                        listener.onDismiss();
                    }

                    @Override
                    public void onCorrect() {
                        listener.onCorrectAnnotationText();
                    }

                    @Override
                    public void onSearch() {
                        listener.onSearchAnnotationText();
                    }

                    @Override
                    public void onShare() {
                        listener.onShareAnnotation();
                    }

                    @Override
                    public void onCopy() {
                        listener.onCopyAnnotationText();
                    }

                    @Override
                    public void onExcerpt() {
                        listener.onSummaryAnnotation();
                    }

                    @Override
                    public void onComment() {
                        listener.onNoteAnnotation();
                    }

                });

        addView(mMagnifierView);
        addView(mSelectedTextBarController.getContentView());
        // The magnifier starts hidden and only appears through showMagnifierView; the clear
        // background keeps the page underneath visible.
        mMagnifierView.setVisibility(View.INVISIBLE);
        setBackgroundColor(0x00000000);
    }

    public void showMagnifierView(View sourceView, final Point contentPoint, Point touchPoint) {
        mMagnifierView.setVisibility(View.VISIBLE);
        mMagnifierView.setSourceView(sourceView);
        mMagnifierView.setPoint(contentPoint, touchPoint);
        mMagnifierView.invalidate();
        mSelectedTextBarController.hide();
    }

    public void showAnnotationMenuView(Rect[] rect) {
        mMagnifierView.setVisibility(View.INVISIBLE);
        ReadingFeature readingFeature = getReadingFeature();
        PageDrawable currDrawable = readingFeature.getCurrentPageDrawable();
        TextAnchor wordAnchor = getReadingFeature().getSelection();
        String word =null;
        // The selected text comes from the current page when that page's anchor contains the
        // selection, and otherwise from the whole document, as for a selection that runs past the
        // current page.
        if (currDrawable.getPageAnchor().contains(wordAnchor)) {
            word = currDrawable.getOriginalTextContent(wordAnchor);
        } else {
            Document doc = readingFeature.getDocument();
            word = doc.getOriginalTextContent(wordAnchor);
        }
        // The read-only flag passed here is whatever updateAnnotationMenuViewTools last set, false
        // if it was never called.
        mSelectedTextBarController.refresh(word, mReadonly);
        mSelectedTextBarController.showOutside(rect);
    }

    public void updateAnnotationMenuViewTools(boolean selectGalleryText) {
        mReadonly = selectGalleryText;
    }

    public void hide() {
        mMagnifierView.setVisibility(View.INVISIBLE);
        mSelectedTextBarController.hide();
    }

    /**
     * True only while the view is attached to a parent.
     */
    public boolean isAvailable() {
        return getParent() != null;
    }

    /**
     * Looked up again from the managed context on every call rather than cached.
     */
    private ReadingFeature getReadingFeature() {
        return ManagedContext.of(getContext()).queryFeature(ReadingFeature.class);
    }

}
