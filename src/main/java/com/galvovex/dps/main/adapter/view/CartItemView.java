/*
 * Binds one shopping-cart row and handles its taps. bindView looks up the row's views, attaches
 * the click and long-click listeners and sets the selection state. setViewContent then fills in
 * the CartItem's name, type, price, quantity, note, sale status and cover. Taps on the selector
 * flip mIsSelected and report select or unselect through the ICartUpdateListener. Taps on the
 * right area open a detail page, and a long press on an off-sale item offers deletion through the
 * same listener. The handlers read the item from mHolder.cartItem and the row from mPosition, so
 * both must be current before the user interacts.
 */
package com.galvovex.dps.main.adapter.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.ICartUpdateListener;
import com.galvovex.dps.main.adapter.holder.CartHolder;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.PaperDetailActivity;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.DecimalFormat;

/**
 * 购物车Item
 */
public class CartItemView {

	private static final String TAG = "CartItemView";
	/**
	 * Passed to the select and unSelect callbacks; updateViewPosition keeps it in step when the
	 * view is reused for another row.
	 */
	private int mPosition;
	private Context mContext;
	/**
	 * Holder that the listeners read from; bindView and setViewContent each replace it.
	 */
	private CartHolder mHolder;
	private ICartUpdateListener mCartUpdateListener;
	private IBookInfoUpdateListener mBookUpdateListener;
	private TextBookSQLiteDatabase mSqLiteDatabase;
	protected static final int ERROR = 1;
	private String mGeneralkey;
	private boolean isLocalShelf = true;
	private SharedPreferences sp;
	/**
	 * Local copy of the selection that the click handler toggles; bindView resets it from the
	 * caller's value, so a reused row does not carry over the previous item's state.
	 */
	private boolean mIsSelected = false;

	public CartItemView(Context context, int position) {
		super();
		mContext = context;
		mPosition = position;
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The field is still null at construction, so every CartItemView creates its own database
		// helper.
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
	}

	/**
	 * 类似adapter刷新后不再创建view，复用
	 * 
	 * @param position
	 */
	public void updateViewPosition(int position) {
		mPosition = position;
	}

	/**
	 * 获取原来的位置
	 * 
	 * @return
	 */
	public int getOldPosition() {
		return mPosition;
	}

	/**
	 * 初始化页面
	 * 
	 * @param view
	 */
	public void bindView(final View view, final CartHolder holder, boolean isSelected) {
		mHolder = holder;
		holder.ivSelect = (ImageView) view.findViewById(R.id.iv_select);
		holder.tvOffSale = (TextView) view.findViewById(R.id.tv_offsale);
		holder.ivCover = (ImageView) view.findViewById(R.id.iv_cover);
		holder.tvName = (TextView) view.findViewById(com.syteria.readerx.R.id.tv_name);
		holder.tvType = (TextView) view.findViewById(R.id.tv_type);
		holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
		holder.tvNumber = (TextView) view.findViewById(R.id.tv_number);
		holder.tvInfo = (TextView) view.findViewById(R.id.tv_info);
		holder.infoLayout = (RelativeLayout) view
				.findViewById(R.id.layout_bottom);
		holder.rlRight = (RelativeLayout) view.findViewById(R.id.layout_right);
		// The same listener objects serve several views and tell them apart by the clicked view's
		// id.
		holder.ivSelect.setOnClickListener(mClickListener);
		holder.rlRight.setOnClickListener(mClickListener);
		holder.rlRight.setOnLongClickListener(mLongClickListener);

		// The icon and mIsSelected both follow this argument.
		mIsSelected = isSelected;
		if (isSelected) {
			holder.ivSelect.setImageResource(R.drawable.cart_selected);
		} else {
			holder.ivSelect.setImageResource(R.drawable.cart_unselect);
		}
	}

	/**
	 * 设置控件内容
	 * 
	 * @param cartItem
	 * @param holder
	 */
	public void setViewContent(CartItem cartItem, CartHolder holder,
			ImageWorker imageWorker) {
		mHolder = holder;
		holder.tvName.setText(cartItem.getName());
		if (!TextUtils.isEmpty(cartItem.getGoods_form_alias())) {
			holder.tvType.setText(cartItem.getGoods_form_alias());
		} else {
			holder.tvType.setText("");
		}
		try {

			final DecimalFormat format = new DecimalFormat("0.00");
			// If getPrice yields a number, 12.5 becomes "¥12.50"; a value DecimalFormat cannot
			// format falls through to the catch and is shown as is after "¥".
			String price = format.format(cartItem.getPrice());
			holder.tvPrice.setText("¥" + price);
		} catch (Exception e) { // 出现价格表示为 “3.00 ￥”等不规则格式
			holder.tvPrice.setText("¥" + cartItem.getPrice());
		}
		// The quantity is prefixed with "x"; for example, 2 shows as "x2".
		holder.tvNumber.setText("x" + cartItem.getQuantity());
		if (TextUtils.isEmpty(cartItem.getInfo())) {
			// The whole bottom layout, not just the text, is hidden when there is no note.
			holder.infoLayout.setVisibility(View.GONE);
		} else {
			holder.tvInfo.setText(cartItem.getInfo());
			holder.infoLayout.setVisibility(View.VISIBLE);
		}
		// An empty status or "1" means selectable. Any other status marks the item off sale and
		// hides the selector.
		if(TextUtils.isEmpty(cartItem.getSalesStatus()) || cartItem.getSalesStatus().equals("1")){
			holder.tvOffSale.setVisibility(View.GONE);
			holder.ivSelect.setVisibility(View.VISIBLE);
		}else if(!cartItem.getSalesStatus().equals("1")){
			holder.tvOffSale.setVisibility(View.VISIBLE);
			holder.ivSelect.setVisibility(View.GONE);
		}
		ImageDownLoader.loadImageFromNet(cartItem.getCover(), holder.ivCover,
				R.drawable.book_cover);

	}

	/**
	 * 选择
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_select:
				// Local state flips first, so the icon and the listener call below both follow the
				// new value.
				mIsSelected = !mIsSelected;
				if (mIsSelected) {
					mHolder.ivSelect.setImageResource(R.drawable.cart_selected);
					if (mCartUpdateListener != null) {
						// The uuid comes from mHolder.cartItem, which this class never assigns, so
						// the caller must set it before the row can be clicked.
						mCartUpdateListener.select(mPosition, mHolder.cartItem
								.getUuid());
					}

				} else {
					mHolder.ivSelect
							.setImageResource(R.drawable.cart_unselect);
					if (mCartUpdateListener != null) {
						mCartUpdateListener.unSelect(mPosition,
								mHolder.cartItem.getUuid());
					}

				}
				break;
			case R.id.layout_right:
				String type = mHolder.cartItem.getResourceType();
				String id = mHolder.cartItem.getResourceId();
				// Only an all-digit type is parsed; for example, "3" opens the detail page for
				// type 3 with the item's resource id, while an empty or non-numeric type ignores
				// the tap.
				if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
					IntentUtil.gotoBookDetailActivity(mContext,
							Integer.parseInt(type), id);
				}
				break;
			}
		}
	};

	View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.layout_right:
				// Only items with a non-empty status other than "1" (the ones shown as off sale)
				// open the delete dialog; a long press on an on-sale item does nothing, though it
				// is still consumed.
				if(!TextUtils.isEmpty(mHolder.cartItem.getSalesStatus())&&!mHolder.cartItem.getSalesStatus().equals("1")){
					showDelDialog();
				}
				
				break;
			
			}
			 return true; // false继续往系统中写入事件消息，比如click事件已经执行。
		}
	};

	/**
	 * 设置购物车更新监听
	 * 
	 * @param cartUpdateListener
	 */
	public void setCartUpdateListener(
			ICartUpdateListener cartUpdateListener) {
		// The listener may stay null; every call site checks it before use.
		mCartUpdateListener = cartUpdateListener;
	}

	/**
	 * 设置书籍更新监听
	 * 
	 * @param listener
	 */
	public void setOnBookInfoUpdateListener(
			IBookInfoUpdateListener listener) {
		mBookUpdateListener = listener;
	}

	/**
	 * Chooses a placeholder by type code (7, 8 and 6 have their own drawables; anything else uses
	 * the generic cover) and decodes a new Bitmap on every call.
	 */
	public Bitmap getDefaultCover(int bookType) {
		int resId;
		if (bookType == 7) {
			resId = R.drawable.multifiles_cover;
		} else if (bookType == 8) {
			resId = R.drawable.multibooks_00;
		} else if (bookType == 6) {
			resId = R.drawable.exam;
		} else {
			resId = R.drawable.book_cover;
		}
		return BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * 跳转到图书详细页
	 * 
	 * @param bookType
	 * @param bookID
	 */
	private void gotoBookDetailActivity(int bookType, String bookID) {
		// A null id does nothing; otherwise "bookId" and "bookType" are passed as extras to the
		// goods detail screen.
		if (bookID != null) {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookType", bookType);

			mContext.startActivity(intent);
		}
	}

	/**
	 * 跳转到报纸详细页
	 * 
	 * @param bookID
	 */
	private void gotoPaperDetailActivity(String bookID) {
		// Same pattern for the paper detail screen, which receives only "bookId".
		if (bookID != null) {
			Intent intent = new Intent(mContext, PaperDetailActivity.class);
			intent.putExtra("bookId", bookID);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 弹出删除对话框
	 */
	private void showDelDialog() {
		// Builds a dialog with one delete entry and a cancel button; the cancel handler does
		// nothing itself.
		AlertDialog ad = new AlertDialog(mContext).builder().setTitle("删除操作")
				.setTvGravity(Gravity.CENTER)
				.setItem1("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCartUpdateListener != null) {
							// Deletion itself is left to the listener; this row only reports the
							// item's uuid.
							mCartUpdateListener.delete(mHolder.cartItem
									.getUuid());
						}

					}

				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		ad.show();
	}
}
