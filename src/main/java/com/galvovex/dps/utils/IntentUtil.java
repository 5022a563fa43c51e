/*
 * Builds and starts intents for an activity class or an action string, optionally carrying string
 * extras, a bundle or flags. It also routes a book id to one of three detail screens by a pay-way
 * code. The start methods launch at once and return nothing, while hasExtra only inspects the
 * current activity's intent.
 */
package com.galvovex.dps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.PaperDetailActivity;
import com.galvovex.dps.main.home.PaperGoodsDetailActivity;

import org.apache.http.message.BasicNameValuePair;

public class IntentUtil {

	public static void startActivity(Context context, Class<?> activity,
			BasicNameValuePair... datas) {

		Intent intent = new Intent();

		intent.setClass(context, activity);

		// Each pair becomes a string extra under its name. With no pairs the intent has no extras,
		// and a repeated name keeps the last value.
		for (BasicNameValuePair data : datas) {

			intent.putExtra(data.getName(), data.getValue());

		}

		context.startActivity(intent);
	}

	public static void startActivity(Context context, int flag, Class<?> activity,
			BasicNameValuePair... datas) {

		Intent intent = new Intent();
		intent.addFlags(flag);

		intent.setClass(context, activity);

		for (BasicNameValuePair data : datas) {

			intent.putExtra(data.getName(), data.getValue());

		}

		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> activity) {

		Intent intent = new Intent();

		intent.setClass(context, activity);
		context.startActivity(intent);
	}
	
	public static void startActivity(Context context, Class<?> activity,Bundle bundle) {

		Intent intent = new Intent();
		intent.setClass(context, activity);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, String action,
			Bundle bundle) {
		Intent intent = new Intent();

		// Only an action is set, so the system resolves the target from the action; a null bundle
		// is skipped rather than added.
		intent.setAction(action);

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		context.startActivity(intent);
	}

	/**
	 * Returns false when the activity has no intent instead of calling through to it.
	 */
	public static boolean hasExtra(Activity pAc, String pExtraKey) {

		if (pAc.getIntent() != null) {

			return pAc.getIntent().hasExtra(pExtraKey);

		}

		return false;

	}

	public static void gotoBookDetailActivity(Context context, int paywayType,
			String bookId) {
		// A null or empty id does nothing. Codes 0 and 4 open GoodsDetailActivity with the code as
		// "bookType", and 1 opens PaperDetailActivity without it. Code 3 delegates to
		// gotoPaperBookDetailActivity, and 2 or any other code does nothing.
		if (!TextUtils.isEmpty(bookId)) {
			if(paywayType == 0){//全电子书
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("bookId", bookId);
				intent.putExtra("bookType", paywayType);
				context.startActivity(intent);
			}else if(paywayType == 1){
				Intent intent = new Intent(context, PaperDetailActivity.class);
				intent.putExtra("bookId", bookId);
				context.startActivity(intent);
			}else if(paywayType == 3){//电子书套餐,卷册
				gotoPaperBookDetailActivity(context, bookId);
			}else if(paywayType == 4){//电子书加卷册
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("bookId", bookId);
				intent.putExtra("bookType", paywayType);
				context.startActivity(intent);
			}
		}
	}
	
	public static void gotoPaperBookDetailActivity(Context context, String bookId) {
		if (!TextUtils.isEmpty(bookId)) {
			Intent intent = new Intent(context, PaperGoodsDetailActivity.class);
			intent.putExtra("bookId", bookId);
			context.startActivity(intent);
		}
	}
}
