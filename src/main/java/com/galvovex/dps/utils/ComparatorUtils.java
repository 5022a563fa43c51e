package com.galvovex.dps.utils;

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.Module;

import java.util.Comparator;

/**
 * 书籍与首页模块的排序（按 orderNo 升序）。
 */
public class ComparatorUtils {

	public static Comparator<SaleBook> comparator = new Comparator<SaleBook>() {
		@Override
		public int compare(SaleBook lhs, SaleBook rhs) {
			return compareOrder(lhs.getOrderNo(), rhs.getOrderNo());
		}
	};

	public static Comparator<Module> moduleComparator = new Comparator<Module>() {
		@Override
		public int compare(Module lhs, Module rhs) {
			return compareOrder(lhs.getOrderNo(), rhs.getOrderNo());
		}
	};

	static int compareOrder(String l, String r) {
		return Integer.compare(toInt(l), toInt(r));
	}

	private static int toInt(String s) {
		if (s != null && StringUtil.isNumeric(s.trim())) {
			return Integer.parseInt(s.trim());
		}
		return Integer.MAX_VALUE;
	}
}
