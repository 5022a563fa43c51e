/*
 * Subclasses implement doGet and doPost. doInBackground checks the address, turns the remaining
 * arguments into an ordered form map, and dispatches by the mode fixed in the constructor; any
 * mode other than POST, null included, falls through to GET. onPostExecute then hands the returned
 * string to onSuccess or onError according to isSuccess.
 */
package com.galvovex.dps.db.cloudplatforms.utils;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 后台执行一次 GET 或 POST 请求，完成后在主线程回调 {@link ResponceLintener}。
 * execute 的第一个参数是地址，其余参数是 "key=value" 形式的表单项（GET 时拼到地址后）。
 * 监听可以在 execute 之后设置，只要在请求返回前设好即可。
 */
public abstract class NetworkTask extends AsyncTask<String, Integer, String> {

	public static final String GET = "GET";
	public static final String POST = "POST";

	private final String mMode;
	private ResponceLintener mResponceLintener;
	/** 子类在请求失败时置为 false；每次请求开始时重置为 true。 */
	protected boolean isSuccess = true;

	public interface ResponceLintener {
		void onSuccess(String result);

		void onError(String error);
	}

	public NetworkTask(String mode) {
		mMode = mode;
	}

	public void setResponceLintener(ResponceLintener lintener) {
		mResponceLintener = lintener;
	}

	public abstract String doGet(String urlString);

	public abstract String doPost(String urlString, Map<String, String> params);

	@Override
	protected String doInBackground(String... params) {
		// Resetting first means that only a failure during this run, from the check below or from
		// doGet or doPost, makes onPostExecute call onError.
		isSuccess = true;
		if (params == null || params.length == 0 || params[0] == null) {
			isSuccess = false;
			return "请求地址为空";
		}
		// LinkedHashMap keeps argument order; a repeated key keeps its first position but takes
		// the last value.
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 1; i < params.length; i++) {
			String p = params[i];
			if (p == null) {
				continue;
			}
			// Splits at the first '=' only: "q=a=b" gives key q with value "a=b", and "flag" gives
			// key flag with an empty value.
			int eq = p.indexOf('=');
			if (eq < 0) {
				form.put(p, "");
			} else {
				form.put(p.substring(0, eq), p.substring(eq + 1));
			}
		}
		if (POST.equals(mMode)) {
			return doPost(params[0], form);
		}
		return doGet(appendQuery(params[0], form));
	}

	static String appendQuery(String url, Map<String, String> form) {
		if (form.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Continues an existing query: appendQuery("/p?x=1", {a: "b c"}) gives "/p?x=1&a=b+c".
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		if (mResponceLintener == null) {
			return;
		}
		if (isSuccess) {
			mResponceLintener.onSuccess(result);
		} else {
			mResponceLintener.onError(result);
		}
	}
}
