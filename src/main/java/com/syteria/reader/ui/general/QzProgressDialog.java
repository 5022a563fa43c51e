/*
 * Progress dialog built from its own layout, with a message that can be set. On HD builds it is
 * centred; otherwise it slides in at the bottom and spans the screen width. The static show
 * overloads all pass through to the six-argument version, which builds, configures and shows the
 * dialog. Dismissal is ignored while no top activity exists or the top activity is finishing.
 */
package com.syteria.reader.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syteria.core.ui.TopLevelDialog;
import com.syteria.reader.QzApp;
import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

public class QzProgressDialog extends TopLevelDialog  {
    
    private View mContentView;
    
    public QzProgressDialog(Context context) {
        super(context, R.style.general__shared__common_dialog);

        mContentView = LayoutInflater.from(context).inflate(
                                  R.layout.general__dk_progress_dialog_view, null);
        setContentView(mContentView);
        
        Window window = getWindow();
        
        // On non-HD builds the window gets a custom animation here, and below it is pinned to the
        // bottom at the full screen width.
        if (!ReaderEnv.get().forHd()) {
            window.setWindowAnimations(R.style.general__shared__spirt_dialog_animation);
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        if (ReaderEnv.get().forHd()) {
            wl.gravity = Gravity.CENTER;
        } else {
            wl.gravity = Gravity.BOTTOM;
            wl.width = PublicFunc.getScreenWidth(context);
        }
        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(wl);       
    }
    
    public static QzProgressDialog show(Context context, CharSequence title, 
        CharSequence message) {
        // The shorter overloads default to indeterminate false, cancelable false and no cancel
        // listener.
        return show(context, title, message, false);
    }
        
    public static QzProgressDialog show(Context context, CharSequence title, 
        CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }
    
    public static QzProgressDialog show(Context context, CharSequence title, 
        CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }
    
    public static QzProgressDialog show(Context context, CharSequence title, 
        CharSequence message, boolean indeterminate, boolean cancelable, 
        DialogInterface.OnCancelListener cancelListener) {
        QzProgressDialog dialog = new QzProgressDialog(context);
        
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // A single cancelable flag controls both the back key and touches outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
    
    /**
     * Looks up the text view on every call instead of keeping a reference to it.
     */
    public void setMessage(CharSequence message) {
        ((TextView) mContentView.findViewById(
                R.id.general__shared__dkprogress_dialog_view)).setText(message);
    }
    
    @Override
    public void dismiss() {
        // If there is no top activity or it is finishing, the call does nothing and the dialog
        // stays shown.
        Activity activity = QzApp.get().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            super.dismiss();
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }
    
    /**
     * Has no effect.
     */
    public void setIndeterminate(boolean indeterminate) {
    }
}
