/*
 * Builds a vertical list of clickable rows, each inflated from one item layout with text, an
 * optional left icon and an optional background. The addItem overloads turn resource ids into
 * strings and drawables, treating 0 as "none". All of them end in the String/Drawable overload,
 * which appends the row and wires its click handler. A click clears selection on every row,
 * selects the clicked one and reports its position to the listener set through
 * setItemsClickListener.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.readerx.R;

public class VerticalItemsView extends LinearLayout {

    public interface ItemsClickListener {
        void onItemClick(int which);
    }

    /**
     * May stay null, in which case clicks still update selection but report nothing.
     */
    private ItemsClickListener mItemClickListener;

    public VerticalItemsView(Context context) {
        this(context, null);
    }

    public VerticalItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addItem(int leftIcon) {
        addItem(leftIcon, 0);
    }

    public void addItem(int leftIcon, int resId) {
        addItem(leftIcon, resId, 0);
    }

    /** 设置列表点击事件 */
    public void setItemsClickListener(ItemsClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Each 0 id means empty text, no icon or no background respectively, so addItem(0, R.string.x)
     * yields a text-only row with no background.
     */
    public void addItem(int leftIcon, int resId, int bkId) {
        addItem(0 == resId ? "" : getResources().getString(resId),
                0 == leftIcon ? null : getResources().getDrawable(leftIcon),
                0 == bkId ? null : getResources().getDrawable(bkId));
    }

    public void addItem(int leftIcon, int resId, Drawable bkResId) {
        addItem(0 == resId ? "" : getResources().getString(resId),
                0 == leftIcon ? null : getResources().getDrawable(leftIcon),
                bkResId);
    }

    public void addItem(int leftIcon, String content) {
        addItem(content, 0 == leftIcon ? null : getResources().getDrawable(leftIcon), null);
    }

    public void addItem(String content, Drawable leftIcon, Drawable bkResId) {
        // The position is fixed when the row is appended, so it matches the row's place only while
        // rows are added solely through this method and never removed.
        final int index = getChildCount();
        final View v = genItemView(content, leftIcon, bkResId, index);
        // addViewInLayout attaches the row without requesting a layout pass of its own.
        addViewInLayout(v, index, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every row first means only the clicked row ends up selected.
                unSelectedAllItems();
                v.setSelected(true);
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(index);
            }
        });
    }

    protected View genItemView(String content, Drawable leftIcon, Drawable bkResId, int pos) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.general__vertical_item_view, this, false);
        TextView text = (TextView) v.findViewById(R.id.general__vertical_item_view__text);
        ImageView image = (ImageView) v.findViewById(R.id.general__vertical_item_view__icon);
        text.setText(content);
        v.setBackgroundDrawable(bkResId);
        image.setImageDrawable(leftIcon);
        // GONE also drops the icon's space, so icon-less rows start their text at the edge.
        image.setVisibility(leftIcon == null ? View.GONE : View.VISIBLE);
        // The first divider shows only on the row at position 0, so it appears once, at the top of
        // the list.
        v.findViewById(R.id.general__vertical_item_view__split1).setVisibility(
                pos == 0 ? View.VISIBLE : View.GONE);
        return v;
    }

    public void unSelectedAllItems() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

}
