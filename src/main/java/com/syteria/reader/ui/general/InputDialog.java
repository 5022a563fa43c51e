/*
 * A full-screen dialog that places a caller-supplied input layout under a filler which dismisses
 * the dialog when tapped. Changes in its height caused by the soft keyboard fade the input in when
 * the keyboard opens, and fade it out and then close when the keyboard hides.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syteria.reader.common.AnimationHelper;

public class InputDialog extends FullScreenDialog {
    private final LinearLayout mContainerView;
    private final View mInputView;
    private final FrameLayout mEmptyView;
    private final EditText mEditView;

    public InputDialog(Context context, int layoutId, int editId) {
        super(context, true);

        // Resize mode is what makes the container shrink when the keyboard appears, which drives
        // onSizeChanged.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContainerView = new LinearLayout(getContext()) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // oldh is 0 on the first layout, which is skipped. Example: a height going from
                // 1920 to 1100 fades in, and going back to 1920 closes.
                if (h < oldh && oldh != 0) {
                    AnimationHelper.AlphaView(mInputView, 0, 1f, 300, true, null);
                }

                if (h > oldh && oldh != 0) {
                    close();
                }

                super.onSizeChanged(w, h, oldw, oldh);
            }
        };
        mContainerView.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(mContainerView);

        mEmptyView = new FrameLayout(getContext());
        // Zero height with weight 1 lets the filler take all the space above the input.
        mContainerView.addView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Inflating with a root attaches the layout and returns the root, so the fade is applied
        // to the whole container.
        mInputView = LayoutInflater.from(getContext()).inflate(layoutId, mContainerView);
        // Searches the content view, so editId must exist inside layoutId.
        mEditView = (EditText) findViewById(editId);

        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog.this.dismiss();
            }
        });
    }

    public EditText getEditView() {
        return mEditView;
    }

    /**
     * Dismisses only if the dialog is still showing after the 300 ms fade, since a tap may already
     * have closed it.
     */
    void close() {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (InputDialog.this.isShowing()) {
                    InputDialog.this.dismiss();
                }
            }
        };

        AnimationHelper.AlphaView(mInputView, 1f, 0, 300, true, callback);
    }
}
