/*
 * Shows a comment's note, a footnote or a rich text block in a floating window anchored to a
 * rectangle. Plain text goes into one label built at construction and reused, while rich text gets
 * a new label each time. Both are sized to min(screen width - 60 dp, 320 dp) wide and to their
 * measured height. Tapping the label dismisses the window and, if it was opened for a comment with
 * a listener, passes that annotation to editComment. The footnote call clears the annotation and
 * listener, and the rich-text call leaves them from before.
 */
package com.syteria.reader.ui.reading;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.document.Footnote;
import com.syteria.reader.domain.document.RichTextBlock;
import com.syteria.reader.ui.general.QzTextView;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

/**
 * @brief 批注,脚注弹出窗口
 */
public class NoteTextWindow {

    private FloatingWindow mDialog = null;
    private Activity mActivity = null;
    private QzTextView mLabelView;


    private class NoteDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dismisses on every tap; editing is only asked for when both fields were set by the
            // comment show call.
            mDialog.dismiss();
            if (mAnnotation != null && mListener != null) {
                mListener.editComment(mAnnotation);
            }
        }
    }


    private Annotation mAnnotation;
    private TextSelectionListener mListener;
    private final ReadingFeature mReadingFeature;
    private NoteDialogListener mDialogListener;


    public NoteTextWindow(Activity activity, ReadingFeature readingFeature, Runnable dismissCallback) {
        mActivity = activity;
        mReadingFeature = readingFeature;
        mDialogListener = new NoteDialogListener();
        mDialog = new FloatingWindow(mActivity, mDialogListener, readingFeature);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setDismissCallBack(dismissCallback);

        initLabelView();
    }


    public void show(Annotation annotation, Rect rect, TextSelectionListener listener) {
        mAnnotation = annotation;
        mListener = listener;
        // The annotation must be a Comment, or the cast throws.
        Comment comment = (Comment) annotation;
        show(rect, comment.getNoteText(), true);
    }


    public void show(Rect anchor, Footnote footnote) {
        mAnnotation = null;
        mListener = null;
        // Empty or null footnote text shows nothing, though the fields are already cleared.
        if (!TextUtils.isEmpty(footnote.getNoteText())) {
            show(anchor, footnote.getNoteText(), false);
        }
    }


    public void show(Rect anchor, RichTextBlock richText, boolean disableT2s) {
        RichLabelView labelView = new RichLabelView(mActivity, richText);
        labelView.setTextSize(mReadingFeature.getNoteFontSize());
        labelView.setTextColor(mActivity.getResources().getColor(R.color.general__floatingWindow__text_color));
        labelView.setOnClickListener(mDialogListener);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 1080 px wide screen at 3 px per dp, 1080 - 180 = 900 is below 960, so the label is
        // 900 px wide.
        int maxWidth = Math.min(dm.widthPixels - PublicFunc.dip2px(mActivity, 60), PublicFunc.dip2px(mActivity, 320));
        labelView.setMaxWidth(maxWidth);
        // Exact width and unspecified height yield the height the text needs at that width, which
        // the window then gets as the child's size.
        labelView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = labelView.getMeasuredWidth();
        int height = labelView.getMeasuredHeight();

        mDialog.setChildView(labelView, width, height, true);
        Rect[] anchors = new Rect[] { anchor };
        mDialog.show(anchors);
    }


    /**
     * Reuses the label built in initLabelView. The label is measured again for the new text and
     * that size is given to the window.
     */
    public void show(Rect anchor, String text, boolean disableT2s) {
        mLabelView.setText(text);
        // The width is the one initLabelView set as the label's maximum.
        int maxWidth = mLabelView.getMaxWidth();
        mLabelView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // setChildView wraps the label in a new scroll view, so it leaves the one initLabelView gave it.
        ((ViewGroup) mLabelView.getParent()).removeView(mLabelView);
        mDialog.setChildView(mLabelView, mLabelView.getMeasuredWidth(), mLabelView.getMeasuredHeight(), true);
        Rect[] anchors = new Rect[] { anchor };
        mDialog.show(anchors);
    }


    /**
     * Called once from the constructor; the night-mode text color is chosen here, so it stays as
     * it was at construction.
     */
    private void initLabelView() {
        mLabelView = new QzTextView(mActivity);
        mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mLabelView.setGravity(Gravity.FILL);
        if (mReadingFeature.inNightMode()) {
            mLabelView.setTextColor(mActivity.getResources().getColor(R.color.general__floatingWindow__nightly_text_color));
        } else {
            mLabelView.setTextColor(mActivity.getResources().getColor(R.color.general__floatingWindow__text_color));
        }

        mLabelView.setOnClickListener(mDialogListener);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxWidth = Math.min(dm.widthPixels - PublicFunc.dip2px(mActivity, 60), PublicFunc.dip2px(mActivity, 320));
        mLabelView.setMaxWidth(maxWidth);
        mLabelView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mLabelView.getMeasuredWidth();
        int height = mLabelView.getMeasuredHeight();

        mDialog.setChildView(mLabelView, width, height, true);
    }


    public boolean isShowing() {
        return mDialog.isShowing();
    }

}
