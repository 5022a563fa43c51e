/*
 * Dialog whose only content is a QzLoadingView, with text that can be set from a resource id or a
 * string.
 */
package com.syteria.reader.ui.general;

import android.app.Activity;
import android.content.Context;

import com.syteria.core.ui.TopLevelDialog;
import com.syteria.reader.QzApp;
import com.syteria.readercore.R;

public class QzLoadingDialog extends TopLevelDialog {
    
    private final QzLoadingView mLoadingView;

    public QzLoadingDialog(Context ctx) {
        super(ctx, R.style.general__shared__common_dialog);
        mLoadingView = new QzLoadingView(ctx);
        setContentView(mLoadingView);
    }
    
    public void setText(int id) {
        mLoadingView.setText(getContext().getString(id));
    }
    
    public void setText(String text) {
        mLoadingView.setText(text);
    }
    
    @Override
    public void dismiss() {
        // Dismissal happens only when the app has a top activity that is not finishing; otherwise
        // the call is ignored and the dialog stays up.
        Activity activity = QzApp.get().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            super.dismiss();
        }
    }
}
