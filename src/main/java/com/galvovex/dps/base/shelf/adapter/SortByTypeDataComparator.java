/*
 * Orders TextBook items for the shelf by the key given at construction. "name" compares book names
 * with a Chinese-locale Collator, "date" puts later times first, "booktype" ranks book types
 * through getBookOrderByType, and "sort_default" defers to sortBooksByDefaultType.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.util.Log;

import com.galvovex.dps.db.cf.entity.TextBook;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SortByTypeDataComparator implements Comparator<TextBook> {

	public String ordertyp;

	public SortByTypeDataComparator(String type) {
		super();
		this.ordertyp = type;
	}

	@Override
	public int compare(TextBook one, TextBook two) {

		int flag = -1;
		if (ordertyp.equals("name")) {
			Collator instance = Collator.getInstance(Locale.CHINA);
			flag = instance.compare(one.getTextBookName(),
					two.getTextBookName());
			Log.i("sort", "互换了吗？？" + flag);
		} else if (ordertyp.equals("date")) {
			// newest first
			long time1 = one.getTime();
			long time2 = two.getTime();
			// Sorts newest first: when the first book is older (smaller time), this returns 1, so
			// it sorts after the second.
			if (time1 < time2) {
				flag = 1;
			} else if (time1 == time2) {
				flag = 0;
			}
		} else if (ordertyp.equals("booktype")) {
			flag = -1;
			// Lower rank sorts first; for example, type 9 (rank 0) comes before type 6 (rank 1),
			// and type 0 (rank 5) comes after both.
			int types1 = this.getBookOrderByType(one.getBookType());
			int types2 = this.getBookOrderByType(two.getBookType());
			if (types1 == types2) {
				flag = 0;
			} else if (types1 > types2) {
				flag = 1;
			}
		} else if (ordertyp.equals("sort_default")) {
			flag = sortBooksByDefaultType(one, two);
		}
		return flag;
	}

	private int getBookOrderByType(int type) {
		// Any type with no case keeps rank 0 and so ties with type 9.
		int flag = 0;

		switch (type) {
		case 1:
			flag = 3;
			break;
		case 2:
			flag = 4;
			break;
		case 0:
			flag = 5;
			break;
		case 4:
			flag = 2;
			break;
		case 7:
			flag = 7;
			break;
		case 6:
			flag = 1;
			break;
		case 8:
			flag = 6;
			break;
		case 9:
			flag = 0;
			break;

		}

		return flag;

	}

	public int sortBooksByDefaultType(TextBook tb1, TextBook tb2) {
		int flag = -1;

		// Within the same download type, type 0 compares getTime and other types compare
		// getHasDeCompressed, with the larger value first in both. Across download types, the
		// smaller one comes first, for example 0 before 1.
		if (tb1.getDownloadType() == tb2.getDownloadType()) {
			if (tb1.getDownloadType() == 0) {
				long time1 = tb1.getTime();
				long time2 = tb2.getTime();
				if (time1 < time2) {
					flag = 1;
				} else if (time1 == time2) {
					flag = 0;
				}
			} else {
				long time1 = tb1.getHasDeCompressed();
				long time2 = tb2.getHasDeCompressed();
				if (time1 < time2) {
					flag = 1;
				} else if (time1 == time2) {
					flag = 0;
				}

			}

		} else if (tb1.getDownloadType() > tb2.getDownloadType()) {
			return 1;
		}
		return flag;

	}

}
