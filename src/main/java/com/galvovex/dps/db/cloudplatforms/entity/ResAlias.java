/*
 * Pairs a goods_form value with its alias as two String properties with plain getters and setters;
 * both are null until set, and neither is derived from the other.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class ResAlias {
	// 类型
	private String goods_form;
	// 类型别名
	private String goods_form_alias;
	
	public String getGoods_form_alias() {
		return goods_form_alias;
	}

	public void setGoods_form_alias(String goods_form_alias) {
		this.goods_form_alias = goods_form_alias;
	}

	public String getGoods_form() {
		return goods_form;
	}

	public void setGoods_form(String goods_form) {
		this.goods_form = goods_form;
	}




}
