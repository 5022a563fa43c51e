/*
 * Builds shopping-cart list rows from CartItem records, pairing each inflated row with a
 * CartItemView and a CartHolder kept in the view tag. The selected-id list and the update listener
 * are handed to the CartItemView only when a row is built or replaced. A recycled row whose stored
 * position and item uuid both match is reused as it is, and only its content is refreshed. The
 * public action methods set flags or simply call notifyDataSetChanged to trigger a redraw.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.handler.CartHandler;
import com.galvovex.dps.main.adapter.holder.CartHolder;
import com.galvovex.dps.main.adapter.view.CartItemView;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {

    private static final String TAG = "CartAdapter";

    private ArrayList<CartItem> mCartItems;
    public CartHolder mHolder;
    private ImageWorker mImageWorker;

    private CartHandler mHandler;

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mSelectedCartItemIDs;
    private ArrayList<String> mCartItemIDs;
    private ICartUpdateListener mCartUpdateListener;

    private boolean mIsSelect;//全选或全不选商品
    private boolean mIsDelete;//删除商品
    private boolean mIsEditing; //是否处于编辑状态

    public CartAdapter(Context context, ArrayList<CartItem> cartItems) {
        mCartItems = cartItems;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Replaces the list reference and redraws. A null list shows zero rows.
     */
    public void setData(ArrayList<CartItem> cartItems) {
        mCartItems = cartItems;
        notifyDataSetChanged();
    }

    /**
     * Stores the select-all flag and redraws the list.
     */
    public void setAllSelect(boolean isSelect) {
        mIsSelect = isSelect;
        notifyDataSetChanged();
    }

    /**
     * Marks a delete in progress and redraws; nothing in this method removes items from the list.
     */
    public void deleteItem() {
        mIsDelete = true;
        notifyDataSetChanged();
    }

    public void moveToFavor() {
        notifyDataSetChanged();
    }

    public void settlement() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCartItems != null ? mCartItems.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mCartItems != null ? mCartItems.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartItem cartItem = null;
        CartItemView cartItemView;
        CartHolder cartHolder;
        View view = null;
        // For a null list or a position past the end, getView returns null instead of a row.
        if (mCartItems != null && position < mCartItems.size()) {
            cartItem = mCartItems.get(position);

            if (convertView == null) { //无convertView
                LogTag.i(TAG, "position=" + position + ",convertView is null");
                cartItemView = new CartItemView(mContext, position);
                cartHolder = new CartHolder();
                if (DPSApplication.isPad) {
                    convertView = mInflater.inflate(R.layout.cart_item_phone, null);
                } else {
                    convertView = mInflater.inflate(R.layout.cart_item_phone, null);
                }

                // The selection state is worked out only here and when a row is replaced. A reused
                // row that passes the identity check is not re-bound with the current selection.
                cartItemView.bindView(convertView, cartHolder, getCartItemSelectState(cartItem.getUuid()));
                // The listener reaches only rows built after setCartUpdateListener was called.
                // Rows built earlier keep whatever listener they had.
                if (mCartUpdateListener != null)
                    cartItemView.setCartUpdateListener(mCartUpdateListener);
                cartHolder.cartItemView = cartItemView;
                cartHolder.cartItem = cartItem;
                convertView.setTag(cartHolder);

            } else {
                cartHolder = (CartHolder) convertView.getTag();
                cartItemView = cartHolder.cartItemView;

                // Reuse needs the same position and the same uuid. For example, if item "b" moves
                // from position 1 to 0 after setData, the row recycled for 0 has old position 1,
                // so a new row is inflated.
                if (!(cartItemView.getOldPosition() == position && cartHolder.cartItem.getUuid()
                        .equals(cartItem.getUuid()))) {
                    LogTag.i(TAG, "商品的位置已经不相等");
                    cartItemView = new CartItemView(mContext, position);
                    cartHolder = new CartHolder();

                    if (DPSApplication.isPad) {
                        convertView = mInflater.inflate(R.layout.cart_item_phone, null);
                    } else {
                        convertView = mInflater.inflate(R.layout.cart_item_phone, null);
                    }

                    cartItemView.bindView(convertView, cartHolder, getCartItemSelectState(cartItem.getUuid()));
                    if (mCartUpdateListener != null)
                        cartItemView.setCartUpdateListener(mCartUpdateListener);
                    cartHolder.cartItemView = cartItemView;
                    cartHolder.cartItem = cartItem;
                    convertView.setTag(cartHolder);
                }
            }

            // Content is rewritten on every call, whether the row is new or reused.
            cartItemView.setViewContent(cartItem, cartHolder, mImageWorker);
            view = convertView;
        }
        return view;
    }

    /**
     * 当前是否处于编辑状态
     */
    public void setIsInEdit(boolean isInEdit) {
        mIsEditing = isInEdit;
    }

    private void sortDataByTime() {
        if (null != mCartItems) {
            mCartItems.size();
        }
    }

    /**
     * Returns false for a null or empty selection list. For example, with selected ids ["a","b"],
     * uuid "b" gives true and "c" gives false.
     */
    private boolean getCartItemSelectState(String cartItemId) {
        return mSelectedCartItemIDs != null && mSelectedCartItemIDs.size() != 0 && mSelectedCartItemIDs.contains(cartItemId);
    }

    /**
     * Stored by reference without a redraw, so it affects only rows bound after this call.
     */
    public void setSelectedCartItemIDs(ArrayList<String> selectedCartItemIDs) {
        mSelectedCartItemIDs = selectedCartItemIDs;
    }

    /**
     * Writes the same editing flag as setIsInEdit.
     */
    public void cancleEdit(boolean isInEdit) {
        mIsEditing = isInEdit;
    }

    /**
     * Must be set before rows are built for those rows to receive it.
     */
    public void setCartUpdateListener(ICartUpdateListener cartUpdateListener) {
        mCartUpdateListener = cartUpdateListener;
    }
}
