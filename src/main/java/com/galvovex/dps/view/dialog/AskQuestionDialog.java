/*
 * Builds a question-entry dialog in code: a button bar (send, blank spacer, cancel) above a text
 * box, in a Dialog window moved from its default position and flagged full screen. Send checks
 * that the text is not empty; if it has text, it clears the box, dismisses the dialog and shows a
 * success toast. Cancel and destory dismiss the dialog without clearing, so typed text is still
 * there on the next show.
 */
package com.galvovex.dps.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;

public class AskQuestionDialog {

    private Dialog mDialog;
    private EditText content;
    private Button mSendBtn;
    private Button mCancleBtn;
    private RelativeLayout.LayoutParams relativeParams, btnsParams,
            contentParams;
    private TextView nullText;
    private Context context;
    private RelativeLayout bgLayout;
    private LinearLayout btnsLinearLayout;

    public AskQuestionDialog(final Context context) {
        this.context = context;
        mDialog = new Dialog(context, R.style.dialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Shifts the window 30 px left and 20 px down from where its gravity would place it.
        wl.x = -30;
        wl.y = 20;
        window.setAttributes(wl);
        // Hides the status bar while the dialog is on screen.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);// 设置背景透明

        // Must run before the listeners below, because the buttons are created there.
        initialnizedLayout();

        mCancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                destory(); // 销毁弹出框
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String question = content.getText().toString();
                // Only exactly empty text is rejected; text made only of spaces passes.
                if (question.equals("") || question == null) {
                    Toast.makeText(context, "文本不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Clears before dismissing so the next show starts empty.
                    clear();
                    mDialog.dismiss();
                    Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void initialnizedLayout() {
        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        bgLayout = new RelativeLayout(context); // 初始化弹出框布局

        bgLayout.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.bg);

        // The bar is 50 px tall; these sizes are raw pixels, not density-scaled.
        btnsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 50);
        contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        btnsLinearLayout = new LinearLayout(context);
        // The id lets contentParams place the text box BELOW this bar.
        btnsLinearLayout.setId(100);
        btnsLinearLayout.setBackgroundColor(Color.DKGRAY);
        btnsLinearLayout.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.btnshape);
        btnsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnsLinearLayout.setPadding(15, 5, 0, 0);

        // This empty, 200 px wide view only adds space between the send and cancel buttons.
        nullText = new TextView(context);
        nullText.setWidth(200);
        mSendBtn = new Button(context);
        mSendBtn.setTextColor(Color.WHITE);
        mSendBtn.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape);
        mSendBtn.setText("发送");
        mSendBtn.setHeight(40);
        mSendBtn.setWidth(70);
        btnsLinearLayout.addView(mSendBtn);
        btnsLinearLayout.addView(nullText);
        mCancleBtn = new Button(context);
        mCancleBtn.setTextColor(Color.WHITE);
        mCancleBtn.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape);
        mCancleBtn.setText("取 消");
        mCancleBtn.setHeight(40);
        mCancleBtn.setWidth(70);
        btnsLinearLayout.addView(mCancleBtn);

        content = new EditText(context);
        /* 设置输入框的一系列的效果 */
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.setGravity(Gravity.TOP);
        content.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.lrcshape);
        content.setTextSize(20);
        content.setHeight(110);
        content.setWidth(LayoutParams.MATCH_PARENT);

        btnsParams.addRule(RelativeLayout.ALIGN_TOP);
        // The text box fills from under the bar down to the bottom of the layout.
        contentParams.addRule(RelativeLayout.BELOW, btnsLinearLayout.getId());
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bgLayout.addView(btnsLinearLayout, btnsParams);
        bgLayout.addView(content, contentParams);

        // Replaces the dialog's content with the layout built in code.
        mDialog.setContentView(bgLayout, relativeParams);
    }

    public void show() {
        // Guards against calling show on a dialog that is already visible.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void clear() {
        if (content != null)
            content.setText("");
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }

    /**
     * Dismisses only; the same instance can be shown again, with its text kept.
     */
    public void destory() {
        mDialog.dismiss();
    }

}
