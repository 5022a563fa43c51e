/*
 * Updates the select icon of one visible cart row in a ListView in response to a Message, without
 * rebuilding the list. A message carries the row's adapter position in arg1, the item's uuid in
 * obj and the new state in what. The handler maps the position to a child view, checks that the
 * child's CartHolder still shows that uuid, then swaps the icon. The target list can be replaced
 * later through updateViewGroup.
 */
package com.galvovex.dps.main.adapter.handler;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.CartHolder;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.MyListView;

public class CartHandler extends Handler
{
    private static final String TAG="CartHandler";
    /**
     * Accepted values for what; any other value passes the checks but changes nothing.
     */
    public static final int STATE_ITEM_SELECTED = 9; //选中
    public static final int STATE_ITEM_UNSELECT = 10; //取消选中

    private ListView mViewGroup;
    
    public CartHandler(MyListView viewGroup)
    {
        mViewGroup = viewGroup;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        if (mViewGroup == null)
        {
            LogTag.i(TAG, "ViewGroup为null");
            return;
        }
        
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible one; for example, position 7 with first visible 5 gives child 2.
        int currentChildIndex = msg.arg1 - mViewGroup.getFirstVisiblePosition();
        if (currentChildIndex < 0)
        {
            LogTag.i(TAG,
                    "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
            
            return;
        }
        
        // A position after the last visible row yields no child.
        View currChild = mViewGroup.getChildAt(currentChildIndex);
        if (currChild == null)
        {
            LogTag.i(TAG,
                    "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
            return;
        }
        //从对应的位置获取item对应的holder,比对holder中cartItem的uuid与消息中的id是否一致.
        CartHolder holder = (CartHolder)currChild.getTag();
        
        // Rows are recycled, so the child at that index may now show another item. A row whose
        // item has no uuid is left alone.
        String cartItemId = holder.cartItem.getUuid();
        if(TextUtils.isEmpty(cartItemId))
        {
            return;
        }
        // obj must be non-null, since its string form is compared with the row's uuid.
        if(!cartItemId.equals(msg.obj.toString()))
        {
            LogTag.i(TAG, "不是同一列表项，就无需更新视图");
            return;
        }
        
        switch(msg.what)
        {
        case STATE_ITEM_SELECTED:
        	ImageView select = (ImageView) currChild.findViewById(R.id.iv_select);
        	select.setImageResource(R.drawable.cart_selected);
        	break;
        case STATE_ITEM_UNSELECT:
        	ImageView select1 = (ImageView) currChild.findViewById(R.id.iv_select);
        	select1.setImageResource(R.drawable.cart_unselect);
        	break;
        default:
        	break;
        }
        
    }
    
    public void updateViewGroup(ListView viewGroup)
    {
        mViewGroup = viewGroup;
    }

}
