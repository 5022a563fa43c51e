/*
 * Pulls one user's education records for one book down from the cloud store and into the local
 * database and file tree, run as a Runnable. A first POST with type=update returns the cloud's
 * id/version pairs. These are compared with the local records: out-of-date or orphaned local
 * records are deleted, and the ids still needed are sent in a second POST with type=download. That
 * request answers with one url per id. Each url is downloaded as <id>.zip into a temp folder by
 * DownloadFileGroupsManager, and afterDownload unpacks it, saves its JSON record and moves its
 * files into place. A static state flag shared by all instances stops a second sync from starting
 * while one is running, and SynEducationRecordManager.isSyncDownloadFinish is kept in step with
 * it.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;
import android.util.Log;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.decompress.zip.ZipDecompression;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadAllFinishedListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadFileGroupsManager;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.threadpool.MyThreadPool;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEducationManager implements Runnable{
	private static final String TAG = "DownloadEducationManager";
	private Context mContext;
	private String userId;
	private String bookId;
	private OnSynDownloadListener onSynDownloadListener;

	/**
	 * Passed to DownloadFileGroupsManager just before the downloads start, so the caller hears
	 * about each finished file task.
	 */
	private MyThreadPool.OnFinishEachTaskListener onFinishEachTaskListener;
	
	
	private final static int DOWNLOADING = 1;
	private final static int FINISHED = 2;
	/**
	 * Static, so the guard spans every instance. Volatile, because finishAll may set it from a
	 * download thread while run reads it on another.
	 */
	private static volatile int state = FINISHED;
	public DownloadEducationManager(Context context, String userId, String bookId){
		this.mContext = context;
		this.userId = userId;
		this.bookId = bookId;
	}
	public void regedistSynDownloadListener(
			OnSynDownloadListener onSynDownloadListener) {
		this.onSynDownloadListener = onSynDownloadListener;
	}

	public void regedistFinishEachTaskListener(
			MyThreadPool.OnFinishEachTaskListener onFinishEachTaskListener) {
		this.onFinishEachTaskListener = onFinishEachTaskListener;
	}

	@Override
	public void run() {
		boolean start;
		// Check and set happen together under the class lock, so two concurrent runs cannot both
		// see FINISHED and both start a sync.
		synchronized (DownloadEducationManager.class) {
			start = state == FINISHED;
			if (start) {
				state = DOWNLOADING;
			}
		}
		if (start) {
			synDownloadEducationRecord(mContext, userId, bookId);
			
		} else {
			LogTag.i(TAG, "正在同步下载数据，请等待");
		}
	}
	/**
	 * Every return here is false. Success is reported only through onSynDownloadListener, because
	 * the file downloads finish after this method has returned. The lock is on this instance only,
	 * so the class-wide exclusion comes from run's guard.
	 */
	public synchronized boolean synDownloadEducationRecord(Context context, String userId, String bookId){
		try {

			state = DOWNLOADING;
			SynEducationRecordManager.isSyncDownloadFinish = false;
			LogTag.i("Download","进入同步下载逻辑");
			
			// The same base address and path are reused for the second request, and only type
			// changes from update to download.
			String urlname = Formater.formatUrl(DPSApplication.cloudStorageIPAddress, "cloudstore/store")
			+ "?type=update" + "&userid=" + userId
			+ "&bookid=" + HttpRequestManager
					.addAndroidVersion(bookId);
		
			HttpResponse firResponse = HttpRequestManager.doHttpPostRequest(urlname, null);
			LogTag.i("download获得第一次请求状态",""+firResponse.getStatusLine().getStatusCode());
			if (firResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = firResponse.getEntity();
				String resultValue = EntityUtils.toString(httpEntity);
				LogTag.i("download--resultValue",resultValue+"");
				Log.i("text","resultValue="+resultValue+"--------------------");
				// An empty reply means the cloud has nothing for this book, so the sync ends here
				// without a second request.
				if(resultValue==null||resultValue.equals("")){
					state = FINISHED;
					SynEducationRecordManager.isSyncDownloadFinish = true;
					EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
				}else{
					// A reply that is not a JSON array throws JSONException, which the outer catch
					// turns into a finished, failed sync.
					JSONArray idArray = new JSONArray(resultValue);
					LogTag.i(TAG, "组织云平台数据");
					List<HashMap<String, String>> idDataList = new LinkedList<HashMap<String, String>>();
					if(idArray!=null){
						// Elements that cannot be read as objects are logged and skipped. An
						// object missing id or version is still added, with only the fields that
						// were read.
						for (int i = 0; i < idArray.length(); i++) {
							JSONObject jsObject = null;
							try {
								jsObject = (JSONObject)idArray.get(i);
							} catch (JSONException e) {
								e.printStackTrace();
								LogTag.i(TAG, "" + e.getMessage());
							}
							if(jsObject!=null){
								HashMap<String, String> dataMap = new HashMap<String, String>();
								try {
									dataMap.put("id", jsObject.getString("id"));
									dataMap.put("version", jsObject.getString("version"));
								} catch (JSONException e) {
									e.printStackTrace();
									LogTag.i(TAG, "" + e.getMessage());
								}
								idDataList.add(dataMap);
							}
						}
					}
					LogTag.i(TAG, "组织数据库数据");
					List<EducationRecord> sqlinklist = getDataFromDB(context);
					List<HashMap<String, String>> idreDataList = new LinkedList<HashMap<String,String>>();
					LogTag.i(TAG, "数据比对");
					// Each cloud id is matched against the local list. With cloud version 200 and
					// local timeCreated 150, the local record is deleted and the id is queued for
					// download. With version 150 against 150 the record is kept and not
					// downloaded. A version that is not a number throws NumberFormatException into
					// the outer catch.
					for(int j=0;j<idDataList.size();j++){
						boolean flag=false;
						for(int k=0;k<sqlinklist.size();k++){
							if(idDataList.get(j).get("id").equals(sqlinklist.get(k).getId())){
								flag=true;
								if(Long.valueOf(idDataList.get(j).get("version"))>sqlinklist.get(k).getTimeCreated()){
									sqlinklist.get(k).setShareState(1);
									LogTag.i("第一次比对删除", "" + sqlinklist.get(k).getId());
									EducationRecordManager.delete(context, sqlinklist.get(k));
									// Matched records are removed either way, so afterwards the
									// list holds only local records the cloud did not return. The
									// break right after the removal means the shifted indexes are
									// never used.
									sqlinklist.remove(k);
									idreDataList.add(idDataList.get(j));
								}else{
									sqlinklist.remove(k);
								}
								break;
							}

						}
						// Ids with no local record are always queued for download.
						if(!flag){
							idreDataList.add(idDataList.get(j));
						}
						
					}
					LogTag.i(TAG, "数据库list的剩余数据");
					if(sqlinklist.size()>0){
						for(EducationRecord eRecord:sqlinklist){
							// Both folder listings are taken again for every leftover record.
							File[] directorys = FileHandlerUtil.getAllDirectory(
									EducationRecordUtil.getFileUploadManager(userId, bookId));

							File[] files = FileHandlerUtil.getAllFiles(EducationRecordUtil
									.getFileSendManager(userId, bookId));
							// records still waiting in the upload or send folders are kept
							boolean needDownload=false;
							for(File dfile:directorys){
								LogTag.i("第一个for循环",""+dfile.getName());
								if(eRecord.getId().equals(dfile.getName())){
									needDownload=true;
									break;
								}
							}
							for(File file:files){
								// Files in the send folder are named <id>.<ext>, so the id is the
								// name up to the last dot.
								String name=file.getName().substring(0, file.getName().lastIndexOf("."));
								LogTag.i("第一个for循环",""+name);
								if(eRecord.getId().equals(name)){
									needDownload=true;
									break;
								}
							}
							// A leftover record is deleted only when all three hold: it is not
							// pending upload, its share state is 0, and its record type is not 9.
							if(!needDownload){
								if(eRecord.getShareState()==0){
									if(eRecord.getRecordType()!=9){
										eRecord.setShareState(1);
										LogTag.i("第二次比对删除",""+eRecord.getId());
										EducationRecordManager.delete(context, eRecord);
									}	
								}
							}
							
						}
						
					}
					
					LogTag.i(TAG, "剩余数据"+idreDataList.size());
					
					
					
					// The queued id/version pairs are serialized back into a JSON array, so the
					// second request names exactly the records to fetch.
					JSONArray finalIdArray = new JSONArray();
					for(HashMap<String, String> map : idreDataList){
						JSONObject obj = new JSONObject();
						try {
							obj.put("id", map.get("id"));
							obj.put("version", map.get("version"));
						} catch (JSONException e) {
							e.printStackTrace();
							LogTag.i(TAG, "" + e.getMessage());
						}
						finalIdArray.put(obj);
					}					
					
					try {
						LogTag.i(TAG, "发送第二次请求" + idreDataList.size() +"条记录");
						List<NameValuePair> secparamsList = new ArrayList<NameValuePair>();

						// The id list goes as a form field named idlist in the POST body, not in
						// the query string.
						secparamsList.add(new BasicNameValuePair("idlist", finalIdArray.toString()));

						urlname = Formater.formatUrl(DPSApplication.cloudStorageIPAddress, "cloudstore/store")
						+ "?type=download" + "&userid=" + userId
						+ "&bookid=" + HttpRequestManager
						.addAndroidVersion(bookId);
						
						HttpResponse secResponse = HttpRequestManager.doHttpPostRequest(urlname, secparamsList);
						LogTag.i(TAG, "第二次请求给回应");
						
						Log.i("text","StatusCode="+secResponse.getStatusLine().getStatusCode()+"-------------------");
						if (secResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity = secResponse.getEntity();
							String strValue = EntityUtils.toString(entity);
							Log.i("text","strValue="+strValue+"-----------------------------");
							LogTag.i("download--第二次请求返回数据",strValue+"");
							JSONArray urlArray = null;
							// An empty array reply counts as a completed sync, so the listener is
							// notified directly rather than through the download group.
							if(strValue==null||strValue.equals("") || strValue.equals("[]")){
								state = FINISHED;
								SynEducationRecordManager.isSyncDownloadFinish = true;
								if (onSynDownloadListener != null) {
									onSynDownloadListener.onSynDownloadFinished();
								}
							}else{
								try {
									urlArray = new JSONArray(strValue);
									if(urlArray==null)
										return false;
								} catch (JSONException e) {
									e.printStackTrace();
									LogTag.i(TAG, "" + e.getMessage());
									state = FINISHED;
									SynEducationRecordManager.isSyncDownloadFinish = true;
									EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
									return false;
								}
								List<HashMap<String,String>> urlist = new ArrayList<HashMap<String,String>>();
								for (int i = 0; i < urlArray.length(); i++) {
									JSONObject jsObject = null;
									try {
										jsObject = (JSONObject)urlArray.get(i);
									} catch (JSONException e) {
										e.printStackTrace();
										LogTag.i(TAG, "" + e.getMessage());
									}
									if(jsObject!=null){
										String url = null;
										String id = null;
										try {

											url = (String) jsObject.get("url");
											id = (String)jsObject.get("id");
										} catch (JSONException e) {
											e.printStackTrace();
											LogTag.i(TAG, "" + e.getMessage());
										}
										// Entries without a non-empty url and id are dropped,
										// since both are needed to name the target file.
										if(url!=null&&!url.equals("")&&id!=null&&!id.equals("")){
	
											HashMap<String, String> urlmap = new HashMap<String, String>();
											urlmap.put("id", id);
											urlmap.put("url", url);
											urlist.add(urlmap);
										}
									}

								}
								// Both maps are keyed by url, so two entries with the same url
								// collapse into one, and the last id seen decides the file name.
								Map<String, String> pathMap = new HashMap<String, String>();
								Map<String, DownloadListener> listenerMap =  new HashMap<String, DownloadListener>();
	
								for(Map<String, String> emap : urlist){
									String strurl = emap.get("url");
									String id = emap.get("id");
									LogTag.i("download--获取第二次请求并下载的每个URL",""+strurl);
									// Every archive goes into the same temp folder, as <id>.zip,
									// and afterDownload later takes the id back from that name.
									String path = EducationRecordUtil.EDUCATIONRECORD_PATH + File.separatorChar
											+ userId + File.separatorChar
											+ bookId + File.separatorChar + "fileSynManager"
											+ File.separatorChar + "tempDownloadManager";
	
									File file = new File(path);
									if (file.exists() == false) {
										FileHandlerUtil.createNewDirectory(path);
									}
									String filePath = path + File.separatorChar + id + ".zip";
									// An id containing path parts such as ../ would resolve
									// outside the temp folder, so that entry is skipped instead of
									// downloaded.
									if (!isInsideDirectory(file, new File(filePath))) {
										LogTag.i(TAG, "skip id " + id);
										continue;
									}
									
									pathMap.put(strurl, filePath);
									listenerMap.put(strurl, new DownloadListener() {
										
										@Override
										public void finishDownload(String path) {
											// Every downloaded archive is unpacked with share
											// state 0.
											DownloadEducationManager.afterDownload(context, userId, path, 0);
										}
									});
								}
								
								DownloadFileGroupsManager.registOnFinishEachTaskListener(onFinishEachTaskListener);
								// From here the work continues on download threads. The state
								// stays DOWNLOADING until finishAll resets it and notifies the
								// listener.
								DownloadFileGroupsManager.startDownload(userId, pathMap, listenerMap, new DownloadAllFinishedListener() {
									
									@Override
									public void finishAll() {
										Log.i("text","下载完成");
										state = FINISHED;
										SynEducationRecordManager.isSyncDownloadFinish = true;
										if(onSynDownloadListener != null){
											onSynDownloadListener.onSynDownloadFinished();
										}
										
									}
								});
								
								
							}
						}else{
							state = FINISHED;
							SynEducationRecordManager.isSyncDownloadFinish = true;
							EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						state = FINISHED;
						SynEducationRecordManager.isSyncDownloadFinish = true;
						EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
						return false;
					}

				}
			}else{
				state = FINISHED;
				SynEducationRecordManager.isSyncDownloadFinish = true;
				EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
				return false;
			}
			
			

		} catch (IOException e) {
			Log.i("text","出现网络异常");
			state = FINISHED;
			SynEducationRecordManager.isSyncDownloadFinish = true;
			EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
		}catch (Exception e){
			e.printStackTrace();
			state = FINISHED;		
			SynEducationRecordManager.isSyncDownloadFinish = true;
			EducationRecordNotifyDialog.getInstance(bookId).showDownloadText(0);
		}
		return false;	
	
	}
	/**
	 * Both paths are made canonical first. With dir /a/tmp, the target /a/tmp/../x.zip resolves to
	 * /a/x.zip and fails. The added separator stops /a/tmpX/y.zip from passing as a prefix match.
	 */
	private static boolean isInsideDirectory(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String resolved = target.getCanonicalPath();
		return resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * A null DAO result becomes an empty list, because the caller iterates it and removes items
	 * from it.
	 */
	public List<EducationRecord> getDataFromDB(Context context){
		IEducationRecordDao iDao = new EducationRecordDao(context);
		List<EducationRecord> sqlList= iDao.getAllInTextBook(userId, bookId, true);
		List<EducationRecord> tempShareList = new LinkedList<EducationRecord>();
		if(sqlList!=null)
			return sqlList;
		else
			return tempShareList;
	}
	
	/**
	 * The archive path, for example /t/abc.zip, gives both the extract folder /t/abc and the
	 * record id abc. The archive is deleted once its outer layer is unpacked.
	 */
	public static void afterDownload(Context context, String userId, String localpath, final int shareState){
		File file = new File(localpath);
		if(file.exists()){
			String deCompression = localpath.substring(0, localpath.lastIndexOf("."));
			try {
				ZipDecompression.decompression(localpath, deCompression);
			} catch (IOException e) {
				e.printStackTrace();
				LogTag.i(TAG, "" + e.getMessage());
				return;
			}
			file.delete();
			File dataFile = new File(deCompression);
			String[] ids = dataFile.list();
			String id = file.getName().substring(0, file.getName().lastIndexOf("."));

			if(ids!=null){
				for(String zipname : ids){
					// Any entry whose name contains .zip counts as an inner archive. Each is
					// extracted into a subfolder named after the id, so /t/abc/files.zip is
					// unpacked into /t/abc/abc and then deleted.
					if(zipname.contains(".zip")){
						LogTag.i("zip", "" + zipname);
						try {
							// If an inner archive fails, the method returns and leaves the partly
							// extracted folder in place.
							ZipDecompression.decompression(deCompression + File.separatorChar + zipname, deCompression + File.separatorChar + id);
						} catch (IOException e) {
							e.printStackTrace();
							LogTag.i(TAG, "" + e.getMessage());
							return;
						}
						new File(deCompression + File.separatorChar + zipname).delete();
					}

				}
				if(id!=null&&!id.equals("")){
					LogTag.i("id", ""+id);
					// The record's metadata is expected in <id>.json at the top of the extract
					// folder. A missing or unparseable file discards the whole extract folder.
					String jsonstr = FileHandlerUtil.readFile(deCompression + File.separatorChar  + id + ".json");
					LogTag.i("json串", "" + jsonstr);
					if (jsonstr != null){
						EducationRecord eRecord = EducationRecordUtil.jsonToEducationRecord(jsonstr);
						if(eRecord == null){
							FileHandlerUtil.deleteDirectory(deCompression);
							return;
						}	
						
						IEducationRecordDao iDao = new EducationRecordDao(context);
						// The share state is set from the argument before saving, so the download
						// path always stores 0.
						eRecord.setShareState(shareState);
						// The record's files are moved only after the database save succeeds. A
						// failed save deletes the extracted data instead.
						if(iDao.save(eRecord)){
							new File(deCompression + File.separatorChar  + id + ".json").delete();
							if(new File(deCompression + File.separatorChar + id).exists()){
								File newFile = new File(EducationRecordUtil.getFileName(userId, id, null));
								if(!newFile.exists()){
									newFile.mkdirs();
								}else{
									// An existing target folder is cleared before the rename, so
									// stale files from an older version do not mix with the new
									// ones.
									FileHandlerUtil.deleteDirectory(newFile.getAbsolutePath());
								}	
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								new File(deCompression + File.separatorChar + id).renameTo(newFile);
							}
							FileHandlerUtil.deleteDirectory(deCompression);
							LogTag.i("文件拷贝成功", "文件拷贝成功");
							LogTag.i(TAG, "调用界面更新");
							
						}else{
							FileHandlerUtil.deleteDirectory(deCompression);
							LogTag.i("数据库保存失败", "数据库保存失败");
						}
						// The DAO is closed whether the save succeeded or failed.
						iDao.close();
					}else{
						FileHandlerUtil.deleteDirectory(deCompression);
					}
				}

			}else{
				FileHandlerUtil.deleteDirectory(deCompression);
			}
		}
	}
	
	/**
	 * Fires when the whole download group finishes, or straight away when the cloud returns
	 * nothing to download.
	 */
	public interface OnSynDownloadListener {
		public void onSynDownloadFinished();
	}
	

}
