/*
 * Posts homework answers over HTTP for the user and book set by initData on a single shared
 * instance; initData must run first to build the paths. doUpload sends hwork_answer.log on a new
 * thread, but only when upload_time.log shows a save newer than the last upload. doHworksUpload
 * collects the directory's files whose names contain hwork_ and posts each one on a background
 * thread, deleting any the server answers with yes. upload_time.log holds a JSON object with
 * saveTime and uploadTime. updateSaveTime and updateUploadTime each rewrite one of these and keep
 * the other.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadHworkManager{
	public static final String HWORK_ANSWER_FILE = "hwork_answer.log";
	public static final String HWORK_TIME_LOG = "upload_time.log";
	/**
	 * Static and set to Constant.ANSWER until initData sets the per-user, per-book paths.
	 */
	public static String hworkPath_answer = Constant.ANSWER;
	public static String hworkPath_time = Constant.ANSWER;
	private String mUserName;
	private String mBookName;
	private String mBookID;
	private String mUserId;
	private boolean isUpload = true;
	private final String YES = "yes";
	private final String UPLOAD_URL = "/clientInterface/answerSetController/getAddAnswerSet.do";
	ArrayList<File> mHworkFiles = new ArrayList<File>();
	public static final boolean newRecordStyle = true;
	
	private static UploadHworkManager mInstance;
	
	private UploadHworkManager(){
		
	}
	
	/**
	 * Creates the single instance lazily on first call.
	 */
	public static UploadHworkManager getInstance(){
		if(mInstance == null){
			mInstance = new UploadHworkManager();
		}
		return mInstance;
	}
	
	public void initData(final String userName, final String userId, final String bookId,final String bookName){
		mUserName = userName;
		mUserId = userId;
		mBookID = bookId;
		mBookName = bookName;
		// With userId u1 and bookName B, answers live in Constant.ANSWER + "u1/B" and the time log
		// in that folder's upload_time.log.
		hworkPath_answer = Constant.ANSWER + mUserId + "/" + mBookName;
		hworkPath_time = hworkPath_answer + "/" + HWORK_TIME_LOG;
	}
	
	public void doUpload(){
		if(isUpload){
			// The answer file is sent only if it exists and isNeedUpload reports unsent changes.
			if (isNeedUpload()) {
				String upload_file = hworkPath_answer + "/" + HWORK_ANSWER_FILE;
				if (!StringUtil.isEmpty(upload_file)) {
					File f = new File(upload_file);
					if (f.exists()) {
						Thread hworkAnswerThread = new Thread(mUploadHWorkTask);
						hworkAnswerThread.start();
					}
				}
			}
		}
	}
	
	public void doHworksUpload(){
		if (mHworkFiles != null) {
			// The list is reused, so it is emptied each time to avoid posting files twice.
			mHworkFiles.clear();
		}else {
			mHworkFiles = new ArrayList<File>();
		}
		if (!StringUtil.isEmpty(mUserName) && !StringUtil.isEmpty(mBookName)) {
			String dirPath = hworkPath_answer;
			if (!StringUtil.isEmpty(dirPath)) {
				File dirFile = new File(dirPath);
				if (dirFile.exists()) {//获取作业目录下所有的作业答案文件
					File[] files = dirFile.listFiles();
					for(File ff : files){
						// hwork_answer.log also matches here, but uploadHWorks skips it because
						// its name splits into only two parts.
						if (ff.getName().contains("hwork_")) {
							mHworkFiles.add(ff);
						}
					}
					if (mHworkFiles != null && mHworkFiles.size() > 0) {
						Thread hworksThread = new Thread(new Runnable(){
							public void run(){
								uploadHWorks();
							}
						});
						hworksThread.start();
					}
				}
			}
		}
	}
	
	public void uploadHWorks(){
		boolean b = HttpUtils.isNetConnection(DPSApplication.mContext);
		// Does nothing without a network connection.
		if (b) {
			for(File f : mHworkFiles){
				if (f.exists()) {
					String name = f.getName();
					// hwork_17_Unit1.txt becomes ["hwork","17","Unit1"], giving paperId hwork_17
					// and paperName Unit1. For hwork_17_Unit_1, only Unit goes into paperName.
					name = name.substring(0, name.lastIndexOf("."));
					String[] paper = name.split("_");
					if (paper != null && paper.length >= 3) {
						String paperId = paper[0] + "_" + paper[1];
						
						List<NameValuePair> formparams = new ArrayList<NameValuePair>();
						formparams.add(new BasicNameValuePair("loginName", mUserName));
						formparams.add(new BasicNameValuePair("merchandiserId", mBookID));
						formparams.add(new BasicNameValuePair("merchandiserName", mBookName));
						formparams.add(new BasicNameValuePair("paperId", paperId));//作业ID
						formparams.add(new BasicNameValuePair("paperName", paper[2]));
						
						String resultSet = FileHandlerUtil.readFile(f.getAbsolutePath());
						formparams.add(new BasicNameValuePair("resultSet",resultSet));//答案集
						HttpResponse response = null;
						try {
							response = HttpRequestManager.doHttpPostRequest(Formater.formatUrl("hwork.example", UPLOAD_URL),formparams);
						} catch (ClientProtocolException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						// Any 200 reply stamps the upload time. The file is deleted only if the
						// body is exactly yes; otherwise it stays for the next run.
						if (response != null && response.getStatusLine().getStatusCode() == 200) {
							updateUploadTime();
							HttpEntity localEntity = response.getEntity();
							String result = null;
							try {
								result = EntityUtils.toString(localEntity);
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (YES.equals(result)) {
								f.delete();
							}
						}
					}
				}
			}
		}
	}
	
	private Runnable mUploadHWorkTask = new Runnable(){
		public void run(){
			uploadHWorkAnswer();
		}
	};
	
	/**
	 * Expects a JSON body whose status is 1 on success. A non-numeric status leaves ret at 0. On
	 * success the answer file is not deleted; instead isNeedUpload turns false until the next
	 * save.
	 */
	public void uploadHWorkAnswer(){
		boolean b = HttpUtils.isNetConnection(DPSApplication.mContext);
		if (b) {

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("loginName", mUserName));
			formparams.add(new BasicNameValuePair("merchandiserId", mBookID));
			formparams.add(new BasicNameValuePair("merchandiserName", mBookName));
			String uploadPath = hworkPath_answer + "/" + HWORK_ANSWER_FILE;
			String resultSet = FileHandlerUtil.readFile(uploadPath);
			formparams.add(new BasicNameValuePair("resultSet",resultSet));
			HttpResponse response = null;

			try {
				response = HttpRequestManager.doHttpPostRequest(Formater.formatUrl("hwork.example", UPLOAD_URL), formparams);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null && response.getStatusLine().getStatusCode()== 200) {
				HttpEntity localEntity = response.getEntity();
				String result = null;
				try {
					result = EntityUtils.toString(localEntity);

					JSONObject j = new JSONObject(result);
					String status = j.getString("status");
					int ret = 0;
					try{
						ret = Integer.parseInt(status);
					}catch (Exception e) {
					}
					if (ret == 1) {//保存成功
						updateUploadTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Keeps the stored uploadTime, or 0 if the file is missing or unreadable, and writes the
	 * current time as saveTime.
	 */
	public void updateSaveTime(){
		Long saveTime = 0L;
		Long uploadTime = 0L;
		String path = hworkPath_time;
		String timeContent = FileHandlerUtil.readFile(path);
		if(!StringUtil.isEmpty(timeContent)){
			JSONObject object;
			try {
				object = new JSONObject(timeContent);
				saveTime = object.getLong("saveTime");
				uploadTime = object.getLong("uploadTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		saveTime = System.currentTimeMillis();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("saveTime", saveTime);
		map.put("uploadTime", uploadTime);
		JSONObject json = new JSONObject(map);
		FileHelper.writeSDJSONFile(path, json.toString());
	}
	
	/**
	 * Mirror of updateSaveTime: keeps saveTime and stamps uploadTime with the current time.
	 */
	public void updateUploadTime(){
		Long saveTime = 0L;
		Long uploadTime = 0L;
		String path = hworkPath_time;
		String timeContent = FileHandlerUtil.readFile(path);
		if(!StringUtil.isEmpty(timeContent)){
			JSONObject object;
			try {
				object = new JSONObject(timeContent);
				saveTime = object.getLong("saveTime");
				uploadTime = object.getLong("uploadTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		uploadTime = System.currentTimeMillis();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("saveTime", saveTime);
		map.put("uploadTime", uploadTime);
		JSONObject json = new JSONObject(map);
		FileHelper.writeSDJSONFile(path, json.toString());
	}
	
	public boolean isNeedUpload(){
		Long saveTime = 0L;
		Long uploadTime = 0L;
		boolean isNeedUpLoad = false;
		String path = hworkPath_time;
		String timeContent = FileHandlerUtil.readFile(path);
		//时间文件不存在时保存时间为0，不上传
		if(!StringUtil.isEmpty(timeContent)){
			JSONObject object;
			try {
				object = new JSONObject(timeContent);
				saveTime = object.getLong("saveTime");
				uploadTime = object.getLong("uploadTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With saveTime 5000 and uploadTime 3000, an upload is needed. After updateUploadTime
		// stamps a later uploadTime, it is not, until the next save.
		if (saveTime != 0 && saveTime > uploadTime) {
			isNeedUpLoad = true;
		}
		return isNeedUpLoad;
	}
}
