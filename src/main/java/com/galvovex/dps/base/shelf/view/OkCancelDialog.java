/*
 * Wraps a styled Dialog that has a title line and OK and cancel buttons, all built once in the
 * constructor and reused on every show. show replaces the listener, sets the title text and
 * displays the dialog. Either button dismisses the dialog first and then calls the matching
 * listener method if a listener is set. A touch outside the dialog cancels it without calling the
 * listener.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syteria.readerx.R;

public class OkCancelDialog {
    private Context mContext = null;
    private TextView mTitle = null;
    private TextView mOk = null;
    private TextView mCancle = null;
    private Dialog mDialog = null;
    /**
     * Holds the listener from the latest show call. When it is null, both buttons only close the
     * dialog.
     */
    private onOkCancelListener mOkCancelListener = null;

    public interface onOkCancelListener {
        void onOkBtnClick();
        void onCancelBtnClick();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button IDs come from two different R classes: ok_btn from the founderreader package
            // and cancel_btn from the imported one.
            switch (v.getId()) {
                case com.galvovex.dps.founderreader.R.id.ok_btn:
                    onOkBtn();
                    break;
                case R.id.cancel_btn:
                    onCancelBtn();
                    break;
                default:
                    break;
            }
        }
    };

    public OkCancelDialog (Context context) {
        mContext = context;
        mDialog = new Dialog(context, com.galvovex.dps.founderreader.R.style.setdialog);
        Window window = mDialog.getWindow();
        // Both dimensions wrap content, so the size follows the inflated ok_cancel_dialog layout.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        // An outside touch closes the dialog directly, skipping onOkBtn and onCancelBtn, so
        // neither callback runs.
        mDialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(com.galvovex.dps.founderreader.R.layout.ok_cancel_dialog, null);

        mTitle = (TextView) v.findViewById(com.galvovex.dps.founderreader.R.id.ok_cancel_title);
        mOk = (TextView) v.findViewById(com.galvovex.dps.founderreader.R.id.ok_btn);
        mCancle = (TextView) v.findViewById(R.id.cancel_btn);
        mDialog.setContentView(v);
        mOk.setOnClickListener(onClickListener);
        mCancle.setOnClickListener(onClickListener);
    }

    /**
     * The dialog is already dismissed when the callback runs, so a listener can call show again
     * and have it reappear.
     */
    private void onCancelBtn () {
        dismiss();
        if (mOkCancelListener != null) {
            mOkCancelListener.onCancelBtnClick();
        }
    }

    private void onOkBtn() {
        dismiss();
        if (mOkCancelListener != null) {
            mOkCancelListener.onOkBtnClick();
        }
    }

    /**
     * The message is shown in the title view. Each call replaces the previous listener, so only
     * the last caller is notified.
     */
    public void show(String message, onOkCancelListener okCancelListener) {
        mOkCancelListener = okCancelListener;
        mTitle.setText(message);
        mDialog.show();
    }

    public void dismiss () {
        mDialog.dismiss();
    }
}
