/*
 * Turns a GeoPoint into a street address by posting it to a remote reverse-geocoding service.
 * search starts a worker thread that calls requestAddress, which sends coordinates built by
 * buildRequestJson as a form POST and reads the whole reply. parseResult turns that reply into a
 * TGeoAddress. The result and a status code are then posted through a Handler, so the listener
 * runs on the thread that constructed this object rather than on the worker.
 */
package com.fenvalio.android.maps;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逆地址搜索实现类
 */
public class TGeoDecode {
	private OnGeoResultListener listener = null;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
	 * built on a thread that has one, usually the UI thread.
	 */
	private Handler handler = new Handler();
	private static final String SERVER_URL = com.fenvalio.android.b.c.e();

	public interface OnGeoResultListener {
		/**
		 * 逆地址搜索结果回调接口
		 * 
		 * @param address
		 *            逆地址搜索结果
		 * @param resultCode
		 *            结果码，0表示成功
		 */
		public void onGeoDecodeResult(TGeoAddress address, int resultCode);
	}

	/**
	 * 构造函数
	 * 
	 * @param listener
	 *            地址搜索结果监听器
	 */
	public TGeoDecode(OnGeoResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 生成逆地址搜索请求Json字符串
	 * 
	 * @param point
	 *            经纬度坐标
	 * @return 逆地址搜索请求Json字符串
	 */
	private String buildRequestJson(GeoPoint point) {
		JSONObject jsonObj = new JSONObject();
		try {
			// The E6 values are integer millionths of a degree, so 39908000 becomes 39.908.
			jsonObj.put("lon", point.getLongitudeE6() / 1E6);
			jsonObj.put("lat", point.getLatitudeE6() / 1E6);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("ver", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObj.toString();
	}

	/**
	 * 解析逆地址搜索查询结果
	 * 
	 * @param jsonResponse
	 *            查询返回的Json字符串
	 */
	private TGeoAddress parseResult(String jsonResponse) throws JSONException {
		TGeoAddress address = new TGeoAddress();
		JSONObject jsonObj = new JSONObject(jsonResponse);
		int status;
		try {
			// The status arrives as a string; a non-numeric value makes this method return null,
			// which requestAddress reports as -1.
			status = Integer.parseInt(jsonObj.getString("status"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		// Any non-zero service status yields null, not an exception.
		if (status != 0)
			return null;
		JSONObject result = jsonObj.getJSONObject("result");
		// A missing key in result or addressComponent throws JSONException; it reaches
		// requestAddress's catch block and becomes code -2.
		address.d(result.getString("formatted_address"));
		JSONObject addressComponent = result.getJSONObject("addressComponent");
		address.a(addressComponent.getString("poi"));
		address.a(addressComponent.getInt("poi_distance"));
		address.b(addressComponent.getString("poi_position"));
		address.g(addressComponent.getString("road"));
		address.c(addressComponent.getInt("road_distance"));
		address.c(addressComponent.getString("city"));
		address.e(addressComponent.getString("address"));
		address.b(addressComponent.getInt("address_distance"));
		address.f(addressComponent.getString("address_position"));

		return address;
	}

	/**
	 * 发送逆地址搜索请求
	 * 
	 * @param point
	 *            坐标点
	 * @param address
	 *            逆地址搜索结果
	 * @return 结果
	 */
	private int requestAddress(GeoPoint point, TGeoAddress address) {
		// Codes are 0 on success, -1 for no server URL, no request JSON or a rejected or
		// unparsable reply, -2 for encoding or I/O or JSON failures, and -3 for a non-200 HTTP
		// status.
		int resultCode = 0;
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);// 设置连接超时
		HttpConnectionParams.setSoTimeout(params, 10000);// 设置读取超时
		if (SERVER_URL == null || SERVER_URL.equals("")) {
			resultCode = -1;
			return resultCode;
		}
		HttpPost httpPost = new HttpPost(SERVER_URL);
		HttpClient httpClient = new DefaultHttpClient(params);
		String requestJson = buildRequestJson(point);
		if (requestJson == null) {
			resultCode = -1;
			return resultCode;
		}
		List<BasicNameValuePair> urlParam = new ArrayList<BasicNameValuePair>();
		// The JSON travels as the form field postStr, URL-encoded in UTF-8.
		urlParam.add(new BasicNameValuePair("postStr", requestJson));
		urlParam.add(new BasicNameValuePair("type", "geocode"));
		UrlEncodedFormEntity uefEntity;
		try {
			uefEntity = new UrlEncodedFormEntity(urlParam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultCode = -2;
			return resultCode;
		}

		httpPost.setEntity(uefEntity);
		String jsonResponse;
		ByteArrayBuffer baf = new ByteArrayBuffer(1024);
		byte[] tmpBuf = new byte[1024];
		InputStream istrm = null;
		try {
			HttpResponse response = httpClient.execute(httpPost);
			istrm = response.getEntity().getContent();
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 200) {
				// 读取Http Response
				while (true) {
					// The body is read in 1024-byte chunks until end of stream, and the buffer
					// grows as chunks are appended.
					int len = istrm.read(tmpBuf);
					if (len == -1)
						break;
					baf.append(tmpBuf, 0, len);
				}
				// Decoding uses the platform default charset.
				jsonResponse = new String(baf.toByteArray());
				// 解析查询结果
				TGeoAddress addr = parseResult(jsonResponse);
				// Fields are copied into the caller's object because the caller keeps its own
				// reference. On failure that object stays as it was created.
				if (addr != null) {
					address.b(addr.getAddrDistance());
					address.e(addr.getAddress());
					address.f(addr.getAddrDirection());
					address.c(addr.getCity());
					address.d(addr.getFullName());
					address.a(addr.getPoiDistance());
					address.a(addr.getPoiName());
					address.b(addr.getPoiDirection());
					address.c(addr.getRoadDistance());
					address.g(addr.getRoadName());
				}
				istrm.close();
				if (addr != null)
					resultCode = 0;
				else
					resultCode = -1;
			} else {
				resultCode = -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -2;
		} finally {
			if (istrm != null) {
				try {
					istrm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Each call makes a new client, so its connection manager is shut down here on every
			// path.
			httpClient.getConnectionManager().shutdown();
		}

		return resultCode;
	}

	/**
	 * 逆地址搜索
	 * 
	 * @param point
	 *            坐标点
	 */
	public void search(final GeoPoint point) {
		// A null point returns without any callback.
		if(point == null)
			return;

		// Each search runs on its own thread, so overlapping searches may report back in any
		// order.
		Thread searchThread = new Thread(new Runnable() {
			public void run() {
				final TGeoAddress address = new TGeoAddress();
				// The listener gets an address even when resultCode is non-zero, so it should
				// check the code first.
				final int resultCode = requestAddress(point, address);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onGeoDecodeResult(address, resultCode);
					}
				});
			}
		});
		searchThread.start();
	}
}
