/*
 * Holds the views of one cart row together with the CartItem it shows and its CartItemView.
 * CartHandler reads it from a row's tag and compares cartItem's uuid with a message id before
 * changing ivSelect.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.main.adapter.view.CartItemView;

public class CartHolder
{
    public ImageView ivSelect;
    
    public ImageView ivCover;
    
    public TextView tvInfo;
    
    public TextView tvType;
    
    public TextView tvName;
    
    public TextView tvPrice;
    
    public TextView tvNumber;
    
    public RelativeLayout rlRight;
    
    public RelativeLayout infoLayout;

    public TextView tvOffSale;
    
    public CartItem cartItem;
    
    public CartItemView cartItemView;
    
}
