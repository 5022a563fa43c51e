/*
 * Builds request URLs for the cloud store service and sends blocking Apache HttpClient GET, form
 * POST and multipart file POST requests, each on a new client with its own timeouts.
 * syncDeleteEducationRecord ties these together: it reads a pending delete list from a local file,
 * posts it as a form field to the store endpoint and reports the outcome through a
 * DeleteEducationManager listener. On every path it also sets the shared
 * SynEducationRecordManager.isDeleteFinish flag.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * http请求管理类
 */
public class HttpRequestManager {
	// 普通get请求的命名
	public static final String URLNAME = "url";
	/**
	 * Each parameter fragment starts with an ampersand, so it must follow one of the type
	 * fragments below, which alone carry the question mark.
	 */
	public static final String USERIDNAME = "&userid=";
	public static final String VERSIONNAME = "&version=";
	public static final String PAGENUMNAME = "&pagenum=";
	public static final String IDNAME = "&id=";
	public static final String BOOKIDNAME = "&bookid=";
	public static final String DOWNLOADKEY = "idlist";
	private static final String DELETEKEY = "dellist"; // 删除key值

	// 文件key值
	private static final String POSTFILEKEY = "iconImage"; 
	private static final String TAG = "HttpRequestManager";
	public static final String REQUESTDOWNLOADNAME = "?type=download";
	public static final String REQUESTUPDATENAME = "?type=update";
	public static final String REQUESTGETSHARENAME = "?type=getshare";
	public static final String REQUESTSHARENAME = "?type=share";
	private static final String REQUESTDELETENAME = "?type=delete";
	// 服务器接口
	public static final String CLOUD_STORE = "cloudstore/store";
	public static final String CLOUD_SHARE = "cloudstore/share";
	// 针对发送判断解码换成的版本号
	public static final String Android_Record = "1";

	/**
	 * 返回发送用的bookid，目前不加版本号
	 * 
	 * @param bookID
	 *            书的编号
	 * @return 原样的bookid
	 */
	public static String addAndroidVersion(String bookID) {
		return bookID;
	}
	/**
	 * 去除版本号
	 * @param bookID
	 */
	public static String removeAndroidVersion(String bookID){
		return bookID;
	}

	/**
	 * 此方法执行普通的http get请求
	 * 
	 * @param url
	 *            请求的url
	 * @return 返回此次请求的响应
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse doHttpGetRequest(String url)
			throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet(url);
		// 超时参数
		BasicHttpParams httpParams = new BasicHttpParams();
		// Both the connect and the read timeout are 3 seconds here, shorter than the 10 seconds
		// the POST methods use; a slower server makes execute throw an IOException.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
		// A new client per call means requests share no connections or cookies; the caller gets
		// the response and reads or consumes its entity.
		HttpClient client = new DefaultHttpClient(httpParams);
		return client.execute(request);
	}

	/**
	 * 普通的http post请求
	 * 
	 * @param url
	 *            url地址
	 * @param paramsList
	 *            参数键值对的集合
	 * @return 返回此次请求的响应
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse doHttpPostRequest(String url,
			List<NameValuePair> paramsList) throws ClientProtocolException,
			IOException {
		HttpPost request = new HttpPost(url);
		// 封装请求参数
		if (paramsList != null) {
			// A null list sends a POST with no body; otherwise the pairs are percent-encoded as
			// UTF-8 form data.
			HttpEntity entity = new UrlEncodedFormEntity(paramsList, "utf-8");
			request.setEntity(entity);
		}
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client.execute(request);
	}

	/**
	 * 此方法用于上传图片
	 * 
	 * @param url
	 *            请求地址
	 * @param filepath
	 *            请求文件路径
	 * @return 返回此次请求的响应
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse postFile(String url, String filepath)
			throws ClientProtocolException, IOException {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		// Browser-compatible mode writes part headers the way a browser form upload does; the
		// single part is named by POSTFILEKEY and streams the file from disk when the request
		// executes.
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// 要上传的图片文件
		File file = new File(filepath);
		entity.addPart(POSTFILEKEY, new FileBody(file));
		httpPost.setEntity(entity);
		return httpClient.execute(httpPost, localContext);
	}

	/**
	 * 连接超时
	 */
	private static final int REQUEST_TIMEOUT = 10 * 1000;
	/**
	 * socket超时
	 */
	private static final int SO_TIMEOUT = 10 * 1000;

	/**
	 * 同步删除操作
	 * 
	 * @return 没有待删除内容时返回true，否则返回false
	 */
	public static boolean syncDeleteEducationRecord(Context context,
			String userID, String bookID, String filename,
			DeleteEducationManager.OnDeleteFinishListener onDeleteFinishListener) {
		// Returns true only when there is nothing to send; any non-empty content yields false
		// whatever the server answers, and the request's outcome reaches the caller only through
		// the listener.
		boolean result = true;
		String content = FileHandlerUtil.readFile(filename);
		// A null result, an empty file and the text [] all count as nothing to delete; the finish
		// callback still fires so the listener can start the remaining sync steps.
		if (content == null || content.equals("") || content.equals("[]")) {
			SynEducationRecordManager.isDeleteFinish = true;
			if (onDeleteFinishListener != null) {
				onDeleteFinishListener.onDelteFinish();
			}
			result = true;
		} else {
			try {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				LogTag.i("content", content + "");
				paramsList.add(new BasicNameValuePair(DELETEKEY, content));

				// With userID 42 and bookID 7, the query ?type=delete&userid=42&bookid=7 is
				// appended to the URL Formater.formatUrl builds from the cloud storage address and
				// the store path.
				String url = Formater
						.formatUrl(DPSApplication.cloudStorageIPAddress,
								CLOUD_STORE)
						+ REQUESTDELETENAME
						+ USERIDNAME
						+ userID
						+ BOOKIDNAME + addAndroidVersion(bookID);
				HttpResponse response = HttpRequestManager.doHttpPostRequest(
						url, paramsList);
				// Only a 200 status whose body is exactly success removes the local list file; any
				// other 200 body keeps the file but still calls the finish callback, so syncing
				// goes on.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity localEntity = response.getEntity();
					String resultValue = EntityUtils.toString(localEntity);
					if (resultValue != null && resultValue.equals("success")) {
						LogTag.i(TAG, "删除成功");
						File myFile = new File(filename);
						myFile.delete();
						if (onDeleteFinishListener != null) {
							onDeleteFinishListener.onDelteFinish();
						}
					} else {
						LogTag.i(TAG, "删除失败");
						if (onDeleteFinishListener != null) {
							onDeleteFinishListener.onDelteFinish();
						}
					}
					SynEducationRecordManager.isDeleteFinish = true;
				} else {
					// Consuming the entity releases the connection; a non-200 status goes to the
					// failure callback, which in SynEducationRecordManager stops the remaining
					// sync steps.
					HttpEntity errorEntity = response.getEntity();
					if (errorEntity != null) {
						errorEntity.consumeContent();
					}
					SynEducationRecordManager.isDeleteFinish = true;
					if (onDeleteFinishListener != null) {
						onDeleteFinishListener.onFailDelete("网络异常");
					}
				}
			} catch (IOException e) {
				SynEducationRecordManager.isDeleteFinish = true;
				if (onDeleteFinishListener != null) {
					onDeleteFinishListener.onFailDelete("网络异常");
				}
			} catch (Exception e) {
				// Any exception other than an IOException is logged and treated like a finished
				// delete, so the later sync steps still run.
				e.printStackTrace();
				LogTag.i(TAG, e.getMessage() + "");
				SynEducationRecordManager.isDeleteFinish = true;
				if (onDeleteFinishListener != null) {
					onDeleteFinishListener.onDelteFinish();
				}
			}
			// Setting the flag again after the try leaves it true however the block exits, which
			// lets the next sync start.
			SynEducationRecordManager.isDeleteFinish = true;
			result = false;
		}
		return result;
	}
}
