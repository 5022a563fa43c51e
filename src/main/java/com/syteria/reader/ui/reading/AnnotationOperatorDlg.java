/*
 * Shows a full-screen dialog with a toolbar for an existing comment annotation, and turns each
 * toolbar command into a call on TextSelectionListener. show() locks the reading view's visible
 * state, records the annotation, finds its on-screen text rectangles and places the bar outside
 * them. The overridden dismiss() unlocks the view and hides the bar. The command callbacks read
 * mAnnotation, so they depend on show() having run first. onExcerpt does nothing and leaves the
 * dialog open.
 */
package com.syteria.reader.ui.reading;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.syteria.core.app.ManagedContext;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.CommentColorManager;
import com.syteria.reader.domain.document.CharAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.ui.general.FullScreenDialog;

public class AnnotationOperatorDlg
{
    /**
     * The toolbar callbacks refer to this field before it is assigned below. That works only
     * because they run after the dialog exists and is shown.
     */
    private FullScreenDialog mDialog;
    private final ReadingFeature mReadingFeature;
    private Comment mAnnotation;
    private final SelectedAnnotationBarController mSelectedAnnotationBarController;
    /**
     * Screen rectangles covering the annotation's text, as returned by getTextRects. The value may
     * be null or empty.
     */
    private Rect[] mRects;

    public AnnotationOperatorDlg( Activity activity, ReadingFeature feature, final TextSelectionListener listener )
    {
        mReadingFeature = feature;

        mSelectedAnnotationBarController = new SelectedAnnotationBarController( ManagedContext.of( activity ), new SelectedAnnotationBarController.OnCommandListener()
        {
            @Override
            public void onDismiss()
            {
                mDialog.dismiss();
            }

            @Override
            public void onShare()
            {
                listener.onShareAnnotation( mAnnotation );
                mDialog.dismiss();
            }

            @Override
            public void onSearch()
            {
                // Search and copy pass the reading preference value to getSample. Error correction
                // uses getOriginalSample with the start anchor.
                listener.onSearchText( mAnnotation.getSample( mReadingFeature.getPrefs().getChsToCht() ) );
                mDialog.dismiss();
            }

            @Override
            public void onExcerpt()
            {

            }

            @Override
            public void onCorrect()
            {
                listener.correctError( mAnnotation.getStartAnchor(), mAnnotation.getOriginalSample() );
                mDialog.dismiss();
            }

            @Override
            public void onCopy()
            {
                listener.onCopyText( mAnnotation.getSample( mReadingFeature.getPrefs().getChsToCht() ) );
                mDialog.dismiss();
            }

            @Override
            public void onComment()
            {
                listener.editComment( mAnnotation );
                mDialog.dismiss();
            }

            @Override
            public void onErase()
            {
                listener.deleteAnnotation( mAnnotation );
                mDialog.dismiss();
            }

            @Override
            public void onColor1()
            {
                // The manager's current index is set first, and the annotation's color is then
                // read back from it. For example, onColor3 sets index 2, and later uses of
                // getCurrentColor also see index 2.
                CommentColorManager.get().setCurrentColorIndex( 0 );
                mAnnotation.setHighlightColor( CommentColorManager.get().getCurrentColor() );
                listener.changeCommentColor( mAnnotation );
                mDialog.dismiss();
            }

            @Override
            public void onColor2()
            {
                CommentColorManager.get().setCurrentColorIndex( 1 );
                mAnnotation.setHighlightColor( CommentColorManager.get().getCurrentColor() );
                listener.changeCommentColor( mAnnotation );
                mDialog.dismiss();
            }

            @Override
            public void onColor3()
            {
                CommentColorManager.get().setCurrentColorIndex( 2 );
                mAnnotation.setHighlightColor( CommentColorManager.get().getCurrentColor() );
                listener.changeCommentColor( mAnnotation );
                mDialog.dismiss();
            }

            @Override
            public void onColor4()
            {
                CommentColorManager.get().setCurrentColorIndex( 3 );
                mAnnotation.setHighlightColor( CommentColorManager.get().getCurrentColor() );
                listener.changeCommentColor( mAnnotation );
                mDialog.dismiss();
            }
        } );

        // Every dismiss call, whether from a command or from a tap on the content view, goes
        // through this override.
        mDialog = new FullScreenDialog( activity, true )
        {
            @Override
            public void dismiss()
            {
                super.dismiss();
                // This unlockVisible call balances the lockVisible call at the start of show().
                mReadingFeature.unlockVisible();
                mSelectedAnnotationBarController.hide();
            }
        };
        mDialog.setContentView( mSelectedAnnotationBarController.getContentView() );
        // A tap on the toolbar's content view closes the dialog without running any command.
        mSelectedAnnotationBarController.getContentView().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                mDialog.dismiss();
            }
        } );
    }

    /**
     * comment must be a Comment whose anchors are CharAnchor instances. Otherwise the casts below
     * throw ClassCastException.
     */
    public void show( Annotation comment, View button )
    {
        mReadingFeature.lockVisible();

        mAnnotation = (Comment) comment;
        TextAnchor textAnchor = mReadingFeature.getDocument().getTextAnchor( (CharAnchor) comment.getStartAnchor(), (CharAnchor) comment.getEndAnchor() );
        mRects = mReadingFeature.getTextRects( textAnchor );
        mSelectedAnnotationBarController.refresh( mAnnotation.getOriginalSample(), false );
        // Turns the annotation's highlight color into a color index so the bar can mark the
        // matching color button.
        mSelectedAnnotationBarController.setSelectedColor( CommentColorManager.get().getColorIndex( mAnnotation.getHighlightColor() ) );
        // The bar is positioned only after the dialog is shown.
        mDialog.show();
        // If no rectangles are found, the bar is placed relative to the document's whole text area
        // instead.
        if ( ( mRects != null ) && ( mRects.length > 0 ) )
        {
            mSelectedAnnotationBarController.showOutside( mRects );
        }
        else
        {
            Rect rect = mReadingFeature.getDocument().getLayoutParams().getTextRect();
            mSelectedAnnotationBarController.showOutside( rect );
        }
    }
}
