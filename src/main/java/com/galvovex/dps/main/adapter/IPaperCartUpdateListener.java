/*
 * Callbacks for a paper cart item's quantity change, or for a general change.
 */
package com.galvovex.dps.main.adapter;

import com.galvovex.dps.main.bean.PaperCartGoodsBean;

public interface IPaperCartUpdateListener {
	public void changeQuantity(PaperCartGoodsBean bean);
	public void change();
}
