/*
 * Hosts a handwriting annotation surface in a dialog laid out like the parent's web view,
 * optionally starting from saved drawing data. When the surface closes, the finished image goes
 * back to the HandleWebRequest that opened it.
 */
package com.galvovex.dps.view.html5;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.view.annotation.AnnotationFactory;
import com.galvovex.dps.view.annotation.IJSAnnotationHelper;
import com.galvovex.dps.view.annotation.OnCloseListener;

public class JSDialog extends Dialog implements OnCloseListener {
    private Context mContext;
    private HandleWebRequest mParent;
    private IJSAnnotationHelper mIjsView;

    public JSDialog(Context context, HandleWebRequest parent) {
        super(context, R.style.handwritedialog);
        mContext = context;
        mParent = parent;
        FrameLayout mJavascriptLayout = new FrameLayout(mContext);
        mJavascriptLayout.setLayoutParams(parent.getWebViewLayout());
        mIjsView = AnnotationFactory.getJSAnnotationHelper(mContext, mJavascriptLayout);
        setContentView(mJavascriptLayout);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Non-empty data is Base64-decoded and opened as the starting drawing; null or empty data
     * opens a blank surface. In both cases this dialog is passed as the close listener.
     */
    public void show(String paintingData) {
        if (paintingData != null && !paintingData.equals("")) {
            mIjsView.open(Base64.decode(paintingData), this);
        } else {
            mIjsView.open(this);
        }
        show();
    }

    @Override
    public void onClose(boolean flage) {
        // The image goes to the parent under its current id, and the id is reset to "0" only after
        // the update, so this order must hold. A null image skips the update, but the dialog still
        // closes.
        byte[] rData = mIjsView.getBitmap(0.2f);
        if (rData != null) {
            mParent.updateHandwriteImage(mParent.getId(), rData, mIjsView.getShapes(), flage);
        }

        this.dismiss();
        mParent.setId("0");
    }

}
