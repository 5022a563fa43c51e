/*
 * Supplies one image button for each visible slot of a GeneralButtonGridView, reading counts,
 * image tables and click handling from that parent. The parent maps each slot position to a button
 * index, and the index is kept in the view's tag so the click handlers read it at click time.
 * Enabled state and alpha are set on every call because views are reused.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;

/**
 * 隐藏菜单的底部隐藏按钮区控制类
 *
 */
class MenusAdapter extends BaseAdapter {
    private Context mContext;
    private GeneralButtonGridView mParent;

    public MenusAdapter(Context context, GeneralButtonGridView parent) {
        mContext = context;
        mParent = parent;
    }

    @Override
    public int getCount() {
        // The slot count comes from the parent's showNum, so changes to it show only after the
        // grid refreshes.
        return mParent.showNum;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layoutView = null;
        // New buttons are 50 by 50 on a pad and 40 by 40 on a phone, scaled by
        // AndroidUtils.transform. A recycled view keeps its existing size.
        if (convertView == null) {
            int maxWidth = 50;
            int maxHeight = 50;
            if (DPSApplication.isPad == false) {
                maxWidth = 40;
                maxHeight = 40;
            }
            ImageButton img = new ImageButton(mContext);
            AbsListView.LayoutParams imgbtn = new AbsListView.LayoutParams(AndroidUtils.transform(maxWidth), AndroidUtils.transform(maxHeight));
            img.setLayoutParams(imgbtn);
            layoutView = img;
        } else {
            layoutView = convertView;
        }
        // The parent maps the slot position to a button index, and the tag carries that index to
        // both listeners.
        int index = mParent.updateBtnsPosition(position);
        layoutView.setTag(index);
        // Listeners are set again on each call so a reused view reports its current index. The
        // parent's click result is passed on to readButtonInfo.
        layoutView.setOnClickListener(new ButtonOnClickListener() {
            public void onClick(View arg0) {
                readButtonInfo(mParent.onItemClickListener(arg0, (Integer) arg0.getTag()));
            }
        });
        layoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                mParent.onItemLongClickListener(v, (Integer) v.getTag());

                return true;
            }
        });
        // showImagesOrder gives a {group, column} pair for the index. The column picks the image,
        // and the group's row also holds a class value at slot 5 and a flag at slot 6.
        int[] imgNum = mParent.showImagesOrder.get(index);
        layoutView.setBackgroundResource(mParent.showImagess.get(imgNum[0])[imgNum[1]]);
        //当前所在控制面板对应的按钮置灰且不可点击
        if (mParent.showImagess.get(imgNum[0])[5] == mParent.mCurrentClass) {
            layoutView.setEnabled(false);
            layoutView.setClickable(false);
            ((ImageButton) layoutView).getBackground().setAlpha(100);
            ((ImageButton) layoutView).invalidate();
        } else {
            // Both branches reset enabled state and alpha, because a recycled view may still carry
            // the state of a button it showed before.
            layoutView.setEnabled(true);
            layoutView.setClickable(true);
            ((ImageButton) layoutView).getBackground().setAlpha(255);
            ((ImageButton) layoutView).invalidate();
        }

        // Outside the reader and viewer, buttons whose slot 6 flag is nonzero are dimmed, but
        // their enabled state stays as set above.
        if (!(mContext instanceof ReaderActivity) && !(mContext instanceof ViewerActivity) && mParent.showImagess.get(imgNum[0])[6] != 0) {
            ((ImageButton) layoutView).getBackground().setAlpha(100);
            ((ImageButton) layoutView).invalidate();
        }
        // In ViewerActivity, the same flagged buttons are also disabled when
        // AndroidUtils.judgeTheORIENTATION returns true.
        if (mContext instanceof ViewerActivity) {
            if (mParent.showImagess.get(imgNum[0])[6] != 0 && AndroidUtils.judgeTheORIENTATION(mContext)) {
                layoutView.setEnabled(false);
                layoutView.setClickable(false);
                ((ImageButton) layoutView).getBackground().setAlpha(100);
                ((ImageButton) layoutView).invalidate();
            }
        }
        return layoutView;
    }
}
