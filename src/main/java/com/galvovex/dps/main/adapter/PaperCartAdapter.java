/*
 * Feeds a list of PaperCartItem rows to a list view. setData replaces the backing list, and most
 * of the flag setters record state and then ask for a redraw through notifyDataSetChanged. getView
 * either builds a new row or reuses a recycled row whose holder still matches. A new row is made
 * by inflating a layout, wrapping it in a PaperCartItemView and storing a PaperCartHolder as its
 * tag. Either way, the row is then filled through setViewContent, using the current editing flag.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.PaperCartHolder;
import com.galvovex.dps.main.adapter.view.PaperCartItemView;
import com.galvovex.dps.main.bean.PaperCartItem;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

public class PaperCartAdapter extends BaseAdapter
{
    public PaperCartHolder mHolder;
    private static final String TAG = "CartAdapter";
    
    /**
     * Backing list, kept by reference with the caller. It may be null, in which case the adapter
     * reports zero rows.
     */
    private ArrayList<PaperCartItem> mCartItems;
    
    /**
     * Passed to each row in setViewContent. setIsInEdit and cancleEdit change it without calling
     * notifyDataSetChanged, so rows show the new value only on their next redraw.
     */
    private boolean mIsEditing;
    
    private boolean mIsSelect;
    
    private LayoutInflater mInflater;
    
    private Context mContext;
    
    private ArrayList<String> mCartItemIDs;
    
    private boolean mIsDelete;
    
    private ArrayList<String> mSelectedCartItemIDs;
    
    private IPaperCartUpdateListener mCartUpdateListener;

    /**
     * Keeps the list by reference, and keeps the context for building rows later. The
     * LayoutInflater comes from the same context.
     */
    public PaperCartAdapter(Context context, ArrayList<PaperCartItem> cartItems)
    {
        mCartItems = cartItems;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        if(cartItems != null)
        Log.i("", "PaperCartAdapter: "+cartItems.size());
    }

    /**
     * Swaps in a new list, which may be null, and asks the attached view to redraw from it.
     */
    public void setData(ArrayList<PaperCartItem> cartItems)
    {
    	mCartItems = cartItems;
    	if(mCartItems != null)
        Log.i("", "PaperCartAdapter 111: "+mCartItems.size());
        notifyDataSetChanged();
    }
    
    /**
     * 全选/全不选
     * 
     * @param flag
     */
    public void setAllSelect(boolean flag)
    {
        mIsSelect = flag;
        notifyDataSetChanged();
    }
    
    /**
     * 删除项目
     */
    public void deleteItem()
    {
        mIsDelete = true;
        notifyDataSetChanged();
    }
    
    /**
     * 转移到收藏
     */
    public void moveToFavor()
    {
        notifyDataSetChanged();
    }
    
    /**
     * 结算
     */
    public void settlement()
    {
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mCartItems != null ? mCartItems.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mCartItems != null ? mCartItems.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are just positions, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With no list, or a position past its end, no row is built and null is returned.
        if (null == mCartItems || position >= mCartItems.size())
        {
            return null;
        }
        PaperCartItem cartItem = mCartItems.get(position);
        
        PaperCartHolder holder = null;
        PaperCartItemView cartItemView = null;
        // No row to recycle, so build a view, a holder and a PaperCartItemView and bind them
        // together. The holder is stored as the view's tag so later calls can find it again.
        if (convertView == null)
        {
            LogTag.i(TAG, "position=" + position + ",convertView is null");
            cartItemView = new PaperCartItemView(mContext, position, mInflater);
            holder = new PaperCartHolder();
            //判断平板或手机
            if(DPSApplication.isPad){
            	convertView = mInflater.inflate(R.layout.paper_cart_item_phone, null);
            	
            }else{
            	convertView = mInflater.inflate(R.layout.paper_cart_item_phone, null);
            	
            }
            cartItemView.bindView(convertView, holder);
            if (mCartUpdateListener != null)
            {
                cartItemView.setCartUpdateListener(mCartUpdateListener);
            }
            holder.cartItemView = cartItemView;
            holder.cartItem = cartItem;
            convertView.setTag(holder);
            // 如果convertView不为null，则进行如下判断，当两条ListItem商品id不一致
            
        }
        else
        {
            // Recycled row: its tag is the holder stored when the row was built.
            holder = (PaperCartHolder)convertView.getTag();
            cartItemView = holder.cartItemView;
            
            // A recycled row is reused only if it was built for this same position and its item
            // has the same login name. Otherwise a fresh row is built; for example, a row made for
            // position 3 arriving for position 7 is discarded rather than refilled.
            if (cartItemView.getOldPosition() != position
                    || !holder.cartItem.getCpLoginName()
                            .equals(cartItem.getCpLoginName()))
            {
                LogTag.i(TAG, "商品的位置已经不相等");
                cartItemView = new PaperCartItemView(mContext, position, mInflater);
                holder = new PaperCartHolder();
                //判断平板或手机
                if(DPSApplication.isPad){
                	convertView = mInflater.inflate(R.layout.paper_cart_item_phone, null);
                	
                }else{
                	convertView = mInflater.inflate(R.layout.paper_cart_item_phone, null);
                	
                }
                cartItemView.bindView(convertView, holder);
                if (mCartUpdateListener != null)
                {
                    cartItemView.setCartUpdateListener(mCartUpdateListener);
                }
                holder.cartItemView = cartItemView;
                holder.cartItem = cartItem;
                convertView.setTag(holder);
            }
        }

        // Both paths end here: the row's content is refreshed from the current item, the holder
        // and the editing flag.
        cartItemView.setViewContent(cartItem, holder, mIsEditing);
        return convertView;
    }
    
    /**
     * 
     * <p>
     * Description：是否处于编辑状态
     * </p>
     * 
     * @param flag
     */
    public void setIsInEdit(boolean flag)
    {
        mIsEditing = flag;
    }
    
    private void sortDataByTime()
    {
        if (null == mCartItems)
        {
            return;
        }
        mCartItems.size();
    }
    
    public void cancleEdit(boolean b)
    {
        mIsEditing = b;
    }
    
    /**
     * The listener is handed only to rows built after this call; existing rows keep whatever they
     * were given when built.
     */
    public void setCartUpdateListener(IPaperCartUpdateListener cartUpdateListener)
    {
        mCartUpdateListener = cartUpdateListener;
    }
    
}
