/*
 * Posts the saved quiz result file to a cloud scoring endpoint and deletes the file once the
 * server confirms it. The constructor builds the endpoint from the cloud_storage_ip_address
 * preference, and run uploads quizPath when started on a thread.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public  class UploadQuiz implements Runnable{
	
	/**
	 * Result file written by QuizView.setJsonData and posted by run.
	 */
	protected static String quizPath = Constant.DATAPATH+"/"+"quiz_result.log";
	protected static String quizPath_Answer = Constant.ANSWER;
	protected static final String quizResultPath = Constant.DATAPATH + "/";
	public static String quizPath_time = Constant.ANSWER +"upload_time.log";
	private final String YES = "YES";
	private final String NO = "no";
	
	private String quizCloudIp = "http://";
	private SharedPreferences sp;
	private Context mContext;
	
	public UploadQuiz(Context mContext) {
		this.mContext = mContext;
		sp = mContext.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		quizCloudIp += sp.getString(
				"cloud_storage_ip_address", "storage.example");
		quizCloudIp += "/cloudstore/ITTestScore";
	}
	
	public void run() {
		uploadFile(quizPath);
	}
	
	/**
	 * Does nothing without Wi-Fi or without the file; network errors are printed, and the file is
	 * kept for a later call.
	 */
	public void uploadFile(String uploadPath) {
		boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext);
		if(isWifiConnected){
			File enel = new File(uploadPath);
			if(enel.exists()){
				HttpResponse response = null;
				try {
					response = HttpRequestManager.postFile(quizCloudIp,
							uploadPath);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Only a 200 reply is read, and the file is deleted only when the body is exactly
				// "YES"; any other body keeps it.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					HttpEntity localEntity = response.getEntity();
					String resultValue = null;
					try {
						resultValue = EntityUtils.toString(localEntity);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (YES.equals(resultValue)) {
						File f = new File(uploadPath);
						f.delete();
					}
				}
			}
		}
	}

}
