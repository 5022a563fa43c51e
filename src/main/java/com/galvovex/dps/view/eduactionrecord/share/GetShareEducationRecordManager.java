/*
 * Fetches one page of records that other users shared for a book, downloads the zipped icon
 * package of each new or newer record, unpacks it and adds the parsed record to the caller's list.
 * getShareRecord sets the static state flag and starts a worker thread that clears the icon folder
 * and runs doGetShareRecord. That method queries the server, uses checkDatasource to skip local
 * copies that are current, and hands zip URLs with listeners from registListener to the download
 * group. Each outcome resets state to FINISHED before onFinishGetData or onFailedGetData is
 * called, so a new fetch can start only after the callback.
 */
package com.galvovex.dps.view.eduactionrecord.share;

import android.content.Context;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.decompress.zip.ZipDecompression;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadAllFinishedListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadFileGroupsManager;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户分享的备注
 * 
 *
 */
public class GetShareEducationRecordManager {
	private static final String TAG = "GetShareEducationRecord";
	public static final int GETSHARESTATE = 0; //正在获取某一页的分享备注
	public static final int FINISHED = 1; //完成部分分享页的获取
	/**
	 * Shared busy flag: GETSHARESTATE while a fetch runs, FINISHED otherwise; being static, it is
	 * one flag for every caller and every page.
	 */
	public static int state = FINISHED;//默认该获取数据的线程是完成的
	
	

	private static final String URL = "url";
	private static final String ICONURL = "iconurl";
	/**
	 * Key in a record's meta JSON that holds the content file URL taken from the server's url
	 * field.
	 */
	public static final String ZIPURL = "zipurl";
	

	/**
	 * 获取分享的备注并下载与之关联的文件
	 */
	synchronized public static void getShareRecord(final Context context,
			final List<EducationRecord> list, final String userId,
			final String bookId, final int pageNum, final EducationRecordDialog.OnFinishGetShareData onFinishGetShareData) {
		// The method is synchronized so the check and the switch to GETSHARESTATE happen as one
		// step; a second call during a fetch only logs and returns, and neither callback is called
		// for it.
		if (state != FINISHED) {// 正在获取分享备注，防止多个线程阻塞
			LogTag.i(TAG, "正在下载分享缩略图包，请等待。。。");
			return;
		} else {
			state = GETSHARESTATE;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				//首先删除原来已经下载好的图片压缩包
				String zipDir = EducationRecordUtil.getICONFileDownloadManager(
						userId, bookId);
				// Packages from an earlier fetch are cleared before downloading, so old zips and
				// unpacked folders do not mix with this page's files.
				FileHandlerUtil.deleteDirectory(zipDir);
				GetShareEducationRecordManager.doGetShareRecord(context, list,
						userId, bookId, pageNum,onFinishGetShareData);
			}
		}).start();
	}

	/**
	 * 获取分享的备注并下载与之关联的文件
	 */
	private static void doGetShareRecord(Context context,
			List<EducationRecord> list, String userId, String bookId,
			int pageNum, final EducationRecordDialog.OnFinishGetShareData onFinishGetShareData) {
		StringBuffer url = new StringBuffer();
		// Example: user u1, book b1, page 3 gives the share endpoint plus
		// ?type=getshare&userid=u1&bookid=<b1 after addAndroidVersion>&pagenum=3.
		url.append(Formater.formatUrl(DPSApplication.cloudStorageIPAddress,
				"cloudstore/share")).append("?type=getshare")
				.append("&userid=").append(userId).append("&bookid=")
				.append(HttpRequestManager.addAndroidVersion(bookId))
				.append("&pagenum=").append(pageNum);
		HttpResponse response;
		try {
			response = HttpRequestManager.doHttpPostRequest(url.toString(),
					null);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = null;
					try {
						result = EntityUtils.toString(entity);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					}
					// A null body (also the result of a ParseException while reading), an empty
					// body or "[]" counts as zero shares and ends in onFinishGetData, not in a
					// failure.
					if (result != null && !result.equals("") && !result.equals("[]")) {// 返回的数据不为空，则开始处理数据
						
						LogTag.i(TAG, "获取分享列表--" + result);
						LogTag.i("获取分享记录", "解析获取的分享记录");
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(result);
						} catch (JSONException e) {
							state = FINISHED;
							e.printStackTrace();
							onFinishGetShareData.onFailedGetData("网络异常");
							return;
						}
						try {
							int lenght = jsonArray.length();
							LogTag.i("获取分享记录", "遍历解析到的" + lenght + "条json数据");
							Map<String, String> iconUrlMap = new HashMap<String, String>();
							Map<String, DownloadListener> listenerMap = new HashMap<String, DownloadListener>();

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = null;
								try {
									jObject = (JSONObject) jsonArray.get(i);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// 检查数据源，看该分享记录在本地是否存在，如果存在比较两者的更新时间，如果本地的较旧则将本地的删除
								String id = jObject.getString("id");
								long timeModified = jObject.getLong("version");
								// The server's version is compared with the local record's
								// creation time; true means the local copy is at least as new, and
								// the item is skipped.
								boolean checkDatasource = checkDatasource(context, list, id, timeModified);

								if (checkDatasource) {// 数据源是最新的
									
								}else {
									// optString yields an empty string when iconurl is absent, so
									// an item without a package is skipped instead of failing the
									// page.
									String zipUrl = jObject.optString("iconurl");//获取压缩包下载链接
									String contentUrl = jObject.getString("url");//获取内容文件下载连接
									if (zipUrl != null && !zipUrl.equals("")) {
										StringBuilder sb = new StringBuilder();
										String dirPath = EducationRecordUtil.getICONFileDownloadManager(
												userId, bookId);
										sb.append(dirPath);
										sb.append(File.separatorChar);
										sb.append(id);
										sb.append(".");
										sb.append("zip");
										// Example: id abc gives <icon dir>/abc.zip; the listener
										// later unpacks it into <icon dir>/abc.
										String localFileName = sb.toString();
										// Both maps use the zip URL as key, which ties each local
										// target file to the listener registered for the same URL.
										iconUrlMap.put(zipUrl, localFileName);
										// 注册下载监听器
										registListener(list,zipUrl,contentUrl, listenerMap);
									}
								}
							}

							// When nothing needs downloading, state is reset and completion is
							// reported.
							if (iconUrlMap != null && iconUrlMap.size() > 0) {
								// state stays GETSHARESTATE until finishAll runs, so no new fetch
								// can start while this group is downloading.
								DownloadFileGroupsManager.startDownload(
										userId,
										iconUrlMap,
										listenerMap,
										new DownloadAllFinishedListener() {

											@Override
											public void finishAll() {
												state = FINISHED;
												onFinishGetShareData.onFinishGetData();
											}

										});
								
							} else {//不需要进行任何的操作
								state = FINISHED;
								onFinishGetShareData.onFinishGetData();
							}
						} catch (Exception e) {
							e.printStackTrace();
							state = FINISHED;
							onFinishGetShareData.onFailedGetData("网络异常");
						}
					}else {//分享个数为0个
						state = FINISHED;
						onFinishGetShareData.onFinishGetData();
					}
				} else {
					state = FINISHED;
					onFinishGetShareData.onFailedGetData("网络异常");
				}
			} else {
				state = FINISHED;
				onFinishGetShareData.onFailedGetData("网络异常");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LogTag.i(TAG, "请求分享的衍生数据出问题");
			state = FINISHED;
			onFinishGetShareData.onFailedGetData("网络异常");
		} catch (IOException e) {
			e.printStackTrace();
			LogTag.i(TAG, "请求分享的衍生数据出问题");
			state = FINISHED;
			onFinishGetShareData.onFailedGetData("网络异常");
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.w(TAG, "请求分享的衍生数据出问题");
			state = FINISHED;
			onFinishGetShareData.onFailedGetData("网络异常");
		}
	}

	/**
	 * 注册下载监听器
	 * 
	 * @param zipUrl
	 * @param contentUrl
	 * @param listenerMap
	 */
	private static void registListener(final List<EducationRecord> list,final String zipUrl,final String contentUrl,
			Map<String, DownloadListener> listenerMap) {
		
		listenerMap.put(zipUrl, new DownloadListener() {
			
			@Override
			public void finishDownload(String finishedFileName) {
				
				// Strips the extension: /x/abc.zip becomes /x/abc, the folder the package is
				// unpacked into.
				String dirName = finishedFileName.substring(0, finishedFileName.lastIndexOf("."));//获取解压后文件夹的名字
				//新建文件夹
				FileHandlerUtil.createNewDirectory(dirName);
				// 将压缩包解压并删除
				try {
					// An unzip error is only logged; the zip is deleted anyway, and the JSON check
					// below decides whether anything usable was extracted.
					ZipDecompression.decompression(finishedFileName,
							dirName);
				} catch (IOException e) {
					LogTag.i(TAG,e.getMessage()+"");
				}
				new File(finishedFileName).delete();
				
				File file = new File(dirName);
				String jsonFileName = null;
				//遍历解析得到json文件，如果遍历不到json文件那么就将解压后的文件全部删除
				for (String filename : file.list()) {
					if (filename.contains(".json")) {//存在json文件
						jsonFileName = filename;
						break;
					}
				}
				// 如果不存在json文件则表明这个文件是不正确的将不解析，如果正常生成了备注则将其以json文件的类型进行缓存(将json转换成EducationRecord)
				if (jsonFileName == null) {
					FileHandlerUtil.deleteDirectory(dirName);
				} else {
					String path = dirName+File.separatorChar+jsonFileName;
					//读取出json文件的内容
					String jsonContent = FileHandlerUtil.readFile(path);
					EducationRecord eRecord = EducationRecordUtil.jsonToEducationRecord(jsonContent);
					if (eRecord == null) {//解析出来的备注为null则删除该里面的文件
						FileHandlerUtil.deleteDirectory(dirName);
					}else {//解析的备注不为空则加入列表
						// Share state 1 marks the record as taken from another user's share;
						// checkDatasource sets the same value on stale local copies before
						// deleting them.
						eRecord.setShareState(1);//将该条记录的状态改为属于分享的数据
						String meta = eRecord.getMeta();//在meta中记录内容文件的下载链接
						JSONObject json = null;
						// Existing meta keys are kept; meta that cannot be parsed is replaced by a
						// fresh object, so only the content URL survives in that case.
						if (meta!=null && !meta.equals("")) {//原来含有meta
							try {
								json = new JSONObject(meta);
							} catch (JSONException e) {
								e.printStackTrace();
								LogTag.i(TAG, e.getMessage());
								json = new JSONObject();
							}
						}else {//原来不含有meta
							json = new JSONObject();
						}
						try {
							json.put(ZIPURL, contentUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						eRecord.setMeta(json.toString());
						//缩略图默认放在与json文件相同的文件夹下，并且名字是recordIcon.png
						StringBuilder sb = new StringBuilder();
						sb.append(dirName);
						sb.append(File.separatorChar);
						sb.append("recordIcon.png");
						// The file path points at the icon recordIcon.png, expected beside the
						// JSON file; whether that file exists is not checked.
						eRecord.setFilePath(sb.toString());
						list.add(eRecord);
					}
					
				}
			}
		});
	}

	/**
	 * 判断在本地列表中是否存在分享备注，如果存在比较两者的更新时间，如果比本地的还新则将本地的删除
	 */
	private static boolean checkDatasource(Context context,
			List<EducationRecord> list, String id, long timeCreated) {
		// Returns true only when a local record with the same id is at least as new as
		// timeCreated. Example: local 100 and server 120 deletes the record from storage and from
		// the list and returns false, so it is downloaded again; local 120 and server 120 returns
		// true. A null list, or no matching id, returns false.
		if (list != null) {
			for (EducationRecord note : list) {
				if (note.getId() != null) {
					if (note.getId().equals(id)) {
						if (note.getTimeCreated() < timeCreated) {// 表明本地的记录不是最新的，因此要将其删除
							note.setShareState(1);
							EducationRecordManager.delete(context, note);
							// The removal inside the for-each is followed at once by a return, so
							// the iterator is never advanced after the list changes.
							list.remove(note);
							return false;
						} else {// 表明本地的记录是最新的，不需要进行更新
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}
}
