/*
 * Shows a drop-down popup holding a three-column grid of selectable text cells, one per
 * ResTypeBean, plus reset and confirm buttons. setTableData seeds the selected-index list from
 * each bean's isSelect flag and rebuilds the grid through addItems. Taps on cells then toggle
 * indices in that list and the cell's selected state, without writing back to the beans. Reset
 * clears flags, cell states and the list, and confirm hands the list to the registered
 * OnFilterClickListener, which also hears about dismissal. Call setTableData before showPopup so
 * the grid has content.
 */
package com.galvovex.dps.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.ResTypeBean;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupView implements View.OnClickListener{
    public static final String TAG = "FilterPopupView";

    /**
     * Inner padding of every grid cell, real or placeholder, on all four sides.
     */
    public final int DEFAULT_PADDING = AndroidUtils.transform(10);

    // UI references.
    private LinearLayout mTopLayout;
    private TextView mReset;
    private TextView mSure;

    private TableView mTableView;

    private PopupWindow mPopupWindow;
    /**
     * Holds the caller's list itself, not a copy. setTableData replaces it and may set it to null,
     * and while it is null, cell taps change nothing.
     */
    private List<ResTypeBean> mTableData = new ArrayList<ResTypeBean>();

    /**
     * Indices into mTableData of the selected cells, in the order they were added. This same list
     * object is passed to onSure, so later taps or a reset change what the receiver holds.
     */
    private List<Integer> selectTabs = new ArrayList<Integer>();
    private Context mContext;
    private LayoutInflater mInflater;

    private OnFilterClickListener listener;

    /**
     * The popup is built once here and reused for every show. Passing false for topShow strips the
     * root layout's padding.
     */
    public FilterPopupView(Context ctx,boolean topShow) {
        this.mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        initLayout(topShow);
    }


    /**
     * Field initializers run before the constructor body, so this is already 3 when initLayout
     * reads it. addItems groups rows by i % 3 to match it.
     */
    private int mColumnCount = 3;

    private void initLayout(boolean topShow) {
        View popupLayout = mInflater.inflate(R.layout.popup_goods_filter, null);
        if (mPopupWindow == null) {
            // The last argument makes the popup focusable, so it takes input focus while shown.
            mPopupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        //需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Fires on any dismissal, whether from closePopupWindow or from the user touching outside,
        // so the caller's onDismiss is the single place to react to the popup closing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        mTopLayout = (LinearLayout) popupLayout.findViewById(R.id.ll_root);
        if (!topShow) {
            mTopLayout.setPadding(0, 0, 0, 0);
        }
        mTableView = (TableView) popupLayout.findViewById(R.id.tableview);


        // TableView reads these values on every measure and layout pass, so the grid gets three
        // columns with the same gap horizontally and vertically.
        mTableView.setColumnCount(mColumnCount);
        mTableView.setHorizontalSpace(AndroidUtils.transform(10));
        mTableView.setVerticalSpace(AndroidUtils.transform(10));
        // 初始化控件
        mReset = (TextView) popupLayout.findViewById(R.id.tv_reset);
        mSure = (TextView) popupLayout.findViewById(R.id.tv_sure);

        mSure.setText("确定");
        mSure.setOnClickListener(this);

        mReset.setOnClickListener(this);

    }


    /**
     * Clears selection at three levels: the bean flags, the selected state of every child view in
     * the grid, and the index list. This keeps all three consistent for the next setTableData or
     * confirm.
     */
    private void setReset() {
        if (mTableData != null && mTableData.size() > 0) {
            for (ResTypeBean b : mTableData) {
                b.isSelect = false;
            }
        }

        if (mTableView != null) {
            int childCount = mTableView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mTableView.getChildAt(i).setSelected(false);
            }
        }
        if (selectTabs != null) {
            selectTabs.clear();
        }

    }

    /**
     * Toggles one cell. The position comes from the Integer tag set in addItems, so views without
     * such a tag are ignored. Example: tapping cell 4 twice adds 4 and then removes it, leaving
     * its view unselected.
     */
    View.OnClickListener mTableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = -1;
            if (v.getTag() instanceof Integer) {
                position = (Integer) v.getTag();
            }
            if (position != -1) {
                if (mTableData != null) {
                    if (selectTabs.contains(position)) {
                        // Boxing forces List.remove(Object), which removes the value. remove(int)
                        // would instead drop whatever sits at that index.
                        selectTabs.remove(new Integer(position));
                        v.setSelected(false);
                    } else {
                        selectTabs.add(position);
                        v.setSelected(true);
                    }
                }
            }
        }
    };

    /**
     * Handles only the reset and confirm buttons. Reset updates local state before calling
     * onReset, so the listener sees a cleared selection. Neither branch dismisses the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                setReset();
                if (listener != null) {
                    listener.onReset();
                }
                break;
            case R.id.tv_sure:
                if (listener != null) {
                    listener.onSure(selectTabs);
                }
                break;
            default:
                break;
        }

    }

    public void showPopup(View v) {
        //设置在屏幕中的位置
        mPopupWindow.showAsDropDown(v, 0, -1);
    }

    /**
     * Dismissing runs the OnDismissListener set in initLayout, so the caller's onDismiss fires
     * here too.
     */
    public void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Drops the popup reference, after which closePopupWindow does nothing.
     */
    public void releaseRes() {
        mPopupWindow = null;
    }

    /**
     * Rebuilds the index list from the isSelect flags in ascending order, then recreates all
     * cells; for example, flags false, true, true give [1, 2]. A null list only clears the stored
     * reference, and the existing cells and selections stay on screen.
     */
    public void setTableData(List<ResTypeBean> tableData) {
        mTableData = tableData;
        if (tableData != null) {
            selectTabs.clear();
            for (int i=0;i<mTableData.size();i++) {
                if (mTableData.get(i).isSelect) {
                    selectTabs.add(i);
                }
            }
            addItems(tableData);
        }

    }

    @SuppressLint("NewApi")
    private void addItems(List<ResTypeBean> data) {
        if (data != null) {
            mTableView.removeAllViews();
            TextView tv = null;
            int dataSize = data.size();
            for (int i = 0; i < data.size(); i++) {
                tv = new TextView(mContext);
                tv.setTextColor(mContext.getResources().getColor(R.color.category_default_text_color));
                tv.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
                Drawable drawable =null;
                // Context.getDrawable exists from API 21, so older releases use the Resources
                // method; the NewApi suppression covers this guarded call.
                if (Build.VERSION.SDK_INT >= 21) {
                     drawable = mContext.getDrawable(R.drawable.popup_category_filter_selecter);
                } else {
                     drawable = mContext.getResources().getDrawable(R.drawable.popup_category_filter_selecter);
                }
                tv.setBackground(drawable);
                tv.setGravity(Gravity.CENTER);
                // Initial state mirrors the bean flag, matching the indices setTableData just put
                // in selectTabs.
                if (data.get(i).isSelect) {
                    tv.setSelected(true);
                } else {
                    tv.setSelected(false);
                }

                // Line count follows the longest label in the same row of three
                switch (i % 3) {
                    // For the first cell of a row, the neighbours are i+1 and i+2, but only those
                    // that exist. i+1 == dataSize means it is alone in the last row, and i+2 ==
                    // dataSize means it has one neighbour. A row whose longest alias is over 16
                    // characters gets 3 lines and any other row gets 2; for example, lengths 5, 10
                    // and 20 give all three cells 3 lines.
                    case 0:
                    if ( i + 1 == dataSize ) {
                        if (data.get(i).resType.getGoods_form_alias().length() > 16) {
                            tv.setLines(3);
                        } else if (data.get(i).resType.getGoods_form_alias().length() > 8) {
                            tv.setLines(2);
                        } else {
                            tv.setLines(2);
                        }
                    } else if ( i + 2 == dataSize) {
                        if (data.get(i).resType.getGoods_form_alias().length() > 16 || data.get(i+1).resType.getGoods_form_alias().length() > 16) {
                            tv.setLines(3);
                        } else if (data.get(i).resType.getGoods_form_alias().length() > 8 || data.get(i+1).resType.getGoods_form_alias().length() > 8) {
                            tv.setLines(2);
                        } else {
                            tv.setLines(2);
                        }
                    } else {
                        if (data.get(i).resType.getGoods_form_alias().length() > 16 || data.get(i+1).resType.getGoods_form_alias().length() > 16 || data.get(i+2).resType.getGoods_form_alias().length() > 16) {
                            tv.setLines(3);
                        } else if (data.get(i).resType.getGoods_form_alias().length() > 8 || data.get(i+1).resType.getGoods_form_alias().length() > 8 || data.get(i+2).resType.getGoods_form_alias().length() > 8) {
                            tv.setLines(2);
                        } else {
                            tv.setLines(2);
                        }

                    }
                    break;
                    // The middle cell always has i-1, and it has i+1 unless it is the final item.
                    // For example, with 5 items, index 4 shares a row only with index 3.
                    case 1:
                        if ( i + 1 == dataSize ) {
                            if (data.get(i).resType.getGoods_form_alias().length() > 16 || data.get(i-1).resType.getGoods_form_alias().length() > 16) {
                                tv.setLines(3);
                            } else if (data.get(i).resType.getGoods_form_alias().length() > 8 || data.get(i-1).resType.getGoods_form_alias().length() > 8) {
                                tv.setLines(2);
                            } else {
                                tv.setLines(2);
                            }
                        } else {
                            if (data.get(i).resType.getGoods_form_alias().length() > 16 || data.get(i+1).resType.getGoods_form_alias().length() > 16 || data.get(i-1).resType.getGoods_form_alias().length() > 16) {
                                tv.setLines(3);
                            } else if (data.get(i).resType.getGoods_form_alias().length() > 8 || data.get(i+1).resType.getGoods_form_alias().length() > 8 || data.get(i-1).resType.getGoods_form_alias().length() > 8) {
                                tv.setLines(2);
                            } else {
                                tv.setLines(2);
                            }

                        }
                        break;
                    // In the last column the row is always full, so i-2 and i-1 both exist.
                    case 2:
                        if (data.get(i).resType.getGoods_form_alias().length() > 16 || data.get(i-1).resType.getGoods_form_alias().length() > 16 || data.get(i-2).resType.getGoods_form_alias().length() > 16) {
                            tv.setLines(3);
                        } else if (data.get(i).resType.getGoods_form_alias().length() > 8 || data.get(i-1).resType.getGoods_form_alias().length() > 8 || data.get(i-2).resType.getGoods_form_alias().length() > 8) {
                            tv.setLines(2);
                        } else {
                            tv.setLines(2);
                        }
                        break;
                    default:
                        break;
                }
                tv.setText(data.get(i).resType.getGoods_form_alias());
                // The Integer tag equals the index in data. Both the click listener and TableView
                // use it to tell a real cell from a placeholder.
                tv.setTag(i);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mTableView.addView(tv);
                tv.setOnClickListener(mTableClickListener);
            }

            // Fill the last row with disabled placeholder cells
            int mod = data.size() % mTableView.getColumnCount();
            // mod is how many real cells the last row holds. For example, 7 items in 3 columns
            // give mod 1 and two placeholders, while a multiple of 3, including zero, adds none.
            if (mod != 0) {
                int columnCount = mTableView.getColumnCount();
                for (int i = mod; i < columnCount; i++) {
                    tv = new TextView(mContext);
                    tv.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setText("kongde");
                    tv.setTextColor(mContext.getResources().getColor(com.syteria.readerx.R.color.white));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // Placeholders are disabled, untagged and get no click listener, so they never
                    // change selectTabs; TableView widens untagged cells over the spacing.
                    tv.setEnabled(false);

                    // Placeholder line count follows the same rule as the real cells in its row,
                    // so the row keeps one height. mod 1 looks at the last item, and mod 2 looks
                    // at the last two.
                    if (mod == 1) {
                        if (data.get(dataSize - 1).resType.getGoods_form_alias().length() > 16) {
                            tv.setLines(3);
                        } else if (data.get(dataSize - 1).resType.getGoods_form_alias().length() > 8) {
                            tv.setLines(2);
                        } else {
                            tv.setLines(2);
                        }
                    } else {
                        if (data.get(dataSize - 1).resType.getGoods_form_alias().length() > 16 || data.get(dataSize - 2).resType.getGoods_form_alias().length() > 16) {
                            tv.setLines(3);
                        } else if (data.get(dataSize - 1).resType.getGoods_form_alias().length() > 8 || data.get(dataSize - 2).resType.getGoods_form_alias().length() > 8) {
                            tv.setLines(2);
                        } else {
                            tv.setLines(2);
                        }
                    }
                    mTableView.addView(tv);
                }
            }

        }
    }

    /**
     * Only one listener is held: a new call replaces the previous one, and null silences all
     * callbacks.
     */
    public void setOnFilterClickListener(OnFilterClickListener l) {
        listener = l;
    }

    /**
     * onSure receives indices into the list last passed to setTableData, as the live selection
     * list rather than a copy.
     */
    public interface OnFilterClickListener {

        public void onReset();

        public void onSure(List<Integer> list);

        public void onDismiss();

        public void onTableClick(View view, int position);
    }
}
