/*
 * Renders one cart group of the paper-book cart (a PaperCartItem and its list of goods) inside a
 * list row, and keeps the selection state of the group and its goods in step. The adapter first
 * calls bindView to fill the PaperCartHolder with the row's child views. It then calls
 * setViewContent to show the group name, the postage and full-reduction labels and the group
 * selector, and to rebuild one child row per goods item. A tap on the group selector copies its
 * new state to every goods item. A tap on a goods selector recomputes whether the group is fully
 * selected. Both report through IPaperCartUpdateListener.change(), while the quantity buttons edit
 * the goods bean and report through changeQuantity.
 */
package com.galvovex.dps.main.adapter.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.IPaperCartUpdateListener;
import com.galvovex.dps.main.adapter.holder.PaperCartHolder;
import com.galvovex.dps.main.bean.PaperCartGoodsBean;
import com.galvovex.dps.main.bean.PaperCartItem;
import com.galvovex.dps.main.home.PaperGoodsDetailActivity;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 纸书购物车条目视图
 */
public class PaperCartItemView {

    private static final String TAG = "CartItemView";

    /**
     * Row position stored by the constructor or by updateViewPosition and handed back by
     * getOldPosition; no other method in this class reads it.
     */
    private int mPosition;

    private Context mContext;
    private PaperCartHolder mHolder;
    /**
     * The cart group currently shown. setViewContent sets it, and every click handler reads it, so
     * setViewContent must run before any tap is handled.
     */
    PaperCartItem mCartItem;

    /**
     * Receives change() after selection toggles and changeQuantity() after stepper taps; every
     * call is skipped while it is null.
     */
    private IPaperCartUpdateListener mCartUpdateListener;

    private IBookInfoUpdateListener mBookUpdateListener;

    private SharedPreferences sp;

    private boolean mIsSelected = false;

    protected static final int ERROR = 1;

    private LayoutInflater mInflater;

    public PaperCartItemView(Context context, int position,LayoutInflater inflater) {
        this.mContext = context;
        this.mPosition = position;
        this.mInflater = inflater;
        sp = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
    }

    public void updateViewPosition(int position) {
        this.mPosition = position;
    }

    public int getOldPosition() {
        return mPosition;
    }

    /**
     * 把视图和viewholder绑定
     *
     * @param convertView
     * @param holder
     */
    public void bindView(View convertView, PaperCartHolder holder) {
        // With a null holder nothing is bound and mHolder keeps its previous value.
        if (holder != null) {
            this.mHolder = holder;
            mHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            // tv_name is resolved through com.syteria.readerx.R rather than the app's own R; the id
            // must match the one in the inflated layout.
            mHolder.tvName = (TextView) convertView.findViewById(com.syteria.readerx.R.id.tv_name);
            mHolder.tvPostMoney = (TextView) convertView.findViewById(R.id.tv_postagemoney);
            mHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            mHolder.infoLayout = (RelativeLayout) convertView .findViewById(R.id.layout_bottom);
            mHolder.llGoods = (LinearLayout) convertView.findViewById(R.id.layout_goods);

            mHolder.tvFullSubtraction = (TextView) convertView.findViewById(R.id.tv_fullSubtraction);//满减

            // Only the group selector gets mClickListener, whose switch acts on R.id.iv_select
            // alone, so this view id and that case must stay the same.
            mHolder.ivSelect.setOnClickListener(mClickListener);

        }

    }

    private void setGoodsView(LinearLayout goodsView ,ArrayList<PaperCartGoodsBean> goodsItems  , boolean isInEdit){
        // Clears old child rows first so that rebinding a recycled row does not append duplicates;
        // each goods item then gets a newly inflated row in list order.
        goodsView.removeAllViews();
        for (int i = 0;i<goodsItems.size();i++){
            final View view = mInflater.inflate(R.layout.paper_cart_goods_item_phone,null);
            final PaperCartGoodsBean goods = goodsItems.get(i);

            final ImageView ivSelect = (ImageView)view.findViewById(R.id.iv_select);
            ImageView ivCover = (ImageView)view.findViewById(R.id.iv_cover);
            TextView tvName = (TextView)view.findViewById(com.syteria.readerx.R.id.tv_name);
            TextView tvPrice = (TextView)view.findViewById(R.id.tv_price);
            final TextView tvNumber = (TextView)view.findViewById(R.id.tv_number);
            TextView tvInfo = (TextView)view.findViewById(R.id.tv_info);
            RelativeLayout layoutBottom = (RelativeLayout)view.findViewById(R.id.layout_bottom);
            RelativeLayout rlRight = (RelativeLayout)view.findViewById(R.id.layout_right);
            final RelativeLayout cartCountLayout = (RelativeLayout)view.findViewById(R.id.cart_count_layout);
            final TextView tvCartCountDel = (TextView)view.findViewById(R.id.tv_cart_count_del);
            final TextView tvCartCountAdd = (TextView)view.findViewById(R.id.tv_cart_count_add);
            final TextView tvCartCount = (TextView)view.findViewById(R.id.tv_cart_count);
            // Edit mode swaps the read-only "xN" label for the add/remove stepper. INVISIBLE
            // rather than GONE keeps the hidden one taking up space, so the row layout does not
            // shift between modes.
            if (isInEdit){
                cartCountLayout.setVisibility(View.VISIBLE);
                tvNumber.setVisibility(View.INVISIBLE);
            }else{
                cartCountLayout.setVisibility(View.INVISIBLE);
                tvNumber.setVisibility(View.VISIBLE);
            }
            goodsView.addView(view);

            if (goods.isSelect()){
                Log.i("","goods select");
                ivSelect.setImageResource(R.drawable.cart_selected);
            }else{
                Log.i("","goods unselect");
                ivSelect.setImageResource(R.drawable.cart_unselect);
            }

            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this goods item's flag and redraws only its own selector icon.
                    goods.setSelect(!goods.isSelect());

                    if (goods.isSelect()){
                        Log.i("","goods 111 select");
                        ivSelect.setImageResource(R.drawable.cart_selected);
                    }else{
                        Log.i("","goods 111 unselect");
                        ivSelect.setImageResource(R.drawable.cart_unselect);
                    }

                    // Recomputes the group flag so that it is true only when every goods entry is
                    // selected: 3 of 3 selected gives true, 2 of 3 gives false. Null entries count
                    // as unselected, and an empty or null list leaves the group flag unchanged.
                    ArrayList<PaperCartGoodsBean> cartGoodsItems = mCartItem.getGoods();
                    if (cartGoodsItems != null && cartGoodsItems.size() > 0) {
                        int selectedCount = 0;
                        for (int j = 0; j < cartGoodsItems.size(); j++) {
                            PaperCartGoodsBean cartGoods = cartGoodsItems.get(j);
                            if (cartGoods != null && cartGoods.isSelect()) {
                                selectedCount = selectedCount + 1;
                            }
                        }
                        if (selectedCount > 0 && selectedCount == cartGoodsItems.size()){
                            mCartItem.setSelect(true);
                        }else {
                            mCartItem.setSelect(false);
                        }
                    }
                    // This handler does not redraw the group selector icon, so that icon shows the
                    // new group flag only after setViewContent runs again.
                    if (mCartUpdateListener != null) {
                        mCartUpdateListener.change();
                    }
                }
            });
            rlRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isInEdit is captured when the row is built. In edit mode a tap on the right
                    // side does nothing; otherwise it opens the paper book detail for this goods
                    // item's paperbookId.
                    if (!isInEdit) {
                        IntentUtil.gotoPaperBookDetailActivity(mContext,goods.getPaperbookId());
                    }
                }
            });

            tvCartCount.setText(goods.getQuantity());
            tvCartCountDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrement clamps at 1: "3" becomes "2", while "1" stays "1" and
                    // changeQuantity is still called with the unchanged bean.
                    int count = Integer.parseInt(goods.getQuantity());
                    count = count - 1;
                    if (count < 1) {
                        count = 1;
                    }
                    goods.setQuantity("" + count);
                    tvCartCount.setText("" + count);

                    if (mCartUpdateListener != null) {
                        mCartUpdateListener.changeQuantity(goods);
                    }
                }
            });
            tvCartCountAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is parsed, raised by one and stored back as a string, so "2"
                    // becomes "3" in both the bean and the stepper label.
                    int count = Integer.parseInt(goods.getQuantity());
                    count = count + 1;

                    goods.setQuantity("" + count);
                    tvCartCount.setText("" + count);

                    if (mCartUpdateListener != null) {
                        mCartUpdateListener.changeQuantity(goods);
                    }
                }
            });

            // The discount price replaces the list price whenever it is non-null and non-empty, so
            // a discount of "0" still wins and shows as ¥0.00.
            String prices = goods.getPaperbookPrice();

            if (goods.getDiscountPrice() != null && !"".equals(goods.getDiscountPrice())) {
                prices = goods.getDiscountPrice();
            }

            // Formats to two decimals, so "9" shows as ¥9.00 and "12.5" as ¥12.50. Text that does
            // not parse lands in the catch and is shown as it came.
            try {
                // DecimalFormat为NumberFormat的一个具体实现类，用于格式化十进制使用的DecimalFormat类
                DecimalFormat formater = new DecimalFormat("0.00");

                // 此方法可将给定的double类型格式化为文本。
                String price = formater.format(Double.parseDouble(prices));

                tvPrice.setText("¥" + price);

            } catch (Exception e) {
                tvPrice.setText("¥" + prices);
            }
            tvNumber.setText("x" + goods.getQuantity());
            // An empty or null name hides the view with GONE; a name that is present also resets
            // the view to VISIBLE, since rows from an earlier bind may have hidden it.
            if (TextUtils.isEmpty(goods.getPaperbookName())){
                tvName.setVisibility(View.GONE);
            }else{
                tvName.setText(goods.getPaperbookName());
                tvName.setVisibility(View.VISIBLE);
            }

            ImageDownLoader.loadImageFromNet(goods.getIconUrl(), ivCover,
                    R.drawable.book_cover);
        }

    }

    /**
     * 设置视图内容
     *
     * @param cartItem
     * @param holder
     */
    public void setViewContent(PaperCartItem cartItem, PaperCartHolder holder, boolean isInEdit) {
        this.mHolder = holder;
        this.mCartItem = cartItem;
        // Expects a holder already filled by bindView, because its views are used here without a
        // null check.
        holder.tvName.setText(cartItem.getCpShowName());
        // Postage label rules: empty hides it, "-1" hides it, "0" shows 包邮, and any other value v
        // shows 满v包邮, so "99" gives 满99包邮.
        if(!StringUtil.isEmpty(cartItem.getCpFreePostageMoney())) {
            if (cartItem.getCpFreePostageMoney().equals("-1")) {
                holder.tvPostMoney.setVisibility(View.GONE);
            } else {
                holder.tvPostMoney.setVisibility(View.VISIBLE);
                if (cartItem.getCpFreePostageMoney().equals("0")) {
                    holder.tvPostMoney.setText("包邮");
                } else {
                    holder.tvPostMoney.setText("满" + cartItem.getCpFreePostageMoney() + "包邮");
                }
            }
        }else {
            holder.tvPostMoney.setVisibility(View.GONE);
        }


        //是否有满减
        if (cartItem.getStandardMoney()!=null&&!"0".equals(cartItem.getStandardMoney())){
            holder.tvFullSubtraction.setVisibility(View.VISIBLE);
            holder.tvFullSubtraction.setText("满"+cartItem.getStandardMoney()+"减"+cartItem.getDiscountMoney());//满减
        }else{
            holder.tvFullSubtraction.setVisibility(View.GONE);
        }

        Log.i("","setViewContent");

        if (cartItem!=null && cartItem.isSelect()){
            Log.i("","setViewContent select");
            mHolder.ivSelect.setImageResource(R.drawable.cart_selected);
        }else{
            Log.i("","setViewContent unselect");
            mHolder.ivSelect.setImageResource(R.drawable.cart_unselect);
        }
        // With a null or empty goods list setGoodsView is skipped, so llGoods keeps whatever child
        // rows it already had.
        if (holder.llGoods!=null && cartItem!=null && cartItem.getGoods()!=null && cartItem.getGoods().size()>0) {
            setGoodsView(holder.llGoods, cartItem.getGoods(), isInEdit);
        }
    }

    /**
     * Group selector handler. It toggles mCartItem, redraws the group icon and pushes the new
     * state down to the goods.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_select:
                    mCartItem.setSelect(!mCartItem.isSelect());
                    if (mCartItem.isSelect()){
                        Log.i("","cart_selected");
                        mHolder.ivSelect.setImageResource(R.drawable.cart_selected);
                    }else{
                        Log.i("","cart_unselect");
                        mHolder.ivSelect.setImageResource(R.drawable.cart_unselect);
                    }

                    // Copies the new group state to every non-null goods entry, so selecting the
                    // group selects all of its goods and clearing it clears them. The goods icons
                    // change only when setGoodsView runs again.
                    ArrayList<PaperCartGoodsBean> cartGoodsItems = mCartItem.getGoods();
                    if (cartGoodsItems != null && cartGoodsItems.size() > 0) {

                        for (int j = 0; j < cartGoodsItems.size(); j++) {

                            Log.i("","cart_subselect");

                            PaperCartGoodsBean cartGoods = cartGoodsItems.get(j);
                            if (cartGoods != null){
                                Log.i("","cart_subselect 111: "+mCartItem.isSelect());
                                cartGoods.setSelect(mCartItem.isSelect());

                            }

                        }
                    }
                    if (mCartUpdateListener != null) {
                        mCartUpdateListener.change();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be set before taps happen for totals to be notified; taps made while it is null change
     * only the beans.
     */
    public void setCartUpdateListener(
            IPaperCartUpdateListener cartUpdateListener) {
        mCartUpdateListener = cartUpdateListener;
    }

    public void setOnBookInfoUpdateListener(IBookInfoUpdateListener listener) {
        mBookUpdateListener = listener;
    }

    /**
     * 跳转到图书详情
     *
     * @param bookID
     */
    private void gotoBookDetailActivity(int bookType, String bookID) {

        if (bookID != null) {
            Intent intent = new Intent(mContext, PaperGoodsDetailActivity.class);
            intent.putExtra("bookId", bookID);
            mContext.startActivity(intent);
        }

    }

}
