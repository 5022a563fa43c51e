/*
 * Popup menu built from ActionItems. Each added item becomes a white text button in one
 * LinearLayout, horizontal when orientation is 0 and vertical otherwise, inside a wrap-content
 * PopupWindow. A click reports the item's position and action id, then dismisses the window, which
 * fires the dismiss listener.
 */
package org.oblefen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of text buttons shown in a popup above (or below) the selected text.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
    private final PopupWindow mWindow;
    private final LinearLayout mRow;
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mRow = new LinearLayout(context);
        mRow.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mRow.setBackgroundColor(0xEE333333);
        mWindow = new PopupWindow(mRow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        // Every close of the window, whether by a button, dismiss() or an outside tap, is relayed
        // to the optional dismiss listener.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(final ActionItem item) {
        // pos is taken before the add, so the first item reports 0 and the second 1, matching
        // button order in mRow.
        final int pos = mItems.size();
        mItems.add(item);
        TextView button = new TextView(mContext);
        button.setText(item.getTitle());
        button.setTextColor(Color.WHITE);
        button.setPadding(24, 16, 24, 16);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                mWindow.dismiss();
            }
        });
        mRow.addView(button);
    }

    public ActionItem getActionItem(int index) {
        return mItems.get(index);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /** Shows the menu above the rectangle (in the anchor's coordinates), or below it near the top. */
    public void show(View anchor, Rect rect) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Unspecified specs let the row take its natural size, so its width and height are known
        // before the window is placed.
        mRow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int h = mRow.getMeasuredHeight();
        int x = loc[0] + rect.centerX() - mRow.getMeasuredWidth() / 2;
        int y = loc[1] + rect.top - h;
        // If the menu would start above the anchor's top, it goes below the rectangle instead. For
        // example, anchor y 100, rect.top 30 and height 80 give 50 < 100, so y becomes 100 +
        // rect.bottom.
        if (y < loc[1]) {
            y = loc[1] + rect.bottom;
        }
        // x is clamped at 0 on the left only; nothing limits it on the right.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(x, 0), y);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
