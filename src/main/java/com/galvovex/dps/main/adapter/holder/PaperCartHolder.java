/*
 * Holds the views of one paper-cart row plus the PaperCartItem and PaperCartItemView bound to it.
 * PaperCartAdapter stores it as the row view's tag and checks cartItem and the view's old position
 * before reusing a row.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.main.adapter.view.PaperCartItemView;
import com.galvovex.dps.main.bean.PaperCartItem;

public class PaperCartHolder
{
    public ImageView ivSelect;
    
    public ImageView ivCover;
    
    public TextView tvInfo;
    
    public LinearLayout llGoods;
    
    public TextView tvFullSubtraction;
    
    public TextView tvName;
    
    public TextView tvPostMoney;

    public RelativeLayout infoLayout;

    public PaperCartItem cartItem;
    
    public PaperCartItemView cartItemView;
    
}
