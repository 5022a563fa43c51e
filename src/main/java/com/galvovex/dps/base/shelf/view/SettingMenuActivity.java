/*
 * Settings screen for the signed-in user: it shows the login name of the type "0" user and sends
 * taps on its rows to the about dialog, the guide screen, the update check, an external-link
 * toggle and unbinding. The link toggle is read from and written to the "data" preferences under
 * IS_PLUS_SHOW, and each change is reported through a listener the owner sets. Unbinding stops
 * downloads, then runs UnbindTask, which asks the cloud platform to unbind this device. On
 * success, clearAllData wipes tables, folders and preferences before the screen finishes. The
 * remaining helpers download an image over HTTP, store it in a folder and filter book codes
 * against the local database.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.guide.GuideViewActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.update.UpdateManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for each tappable row, so all taps meet in the switch on
 * the view id in onClick.
 */
public class SettingMenuActivity extends Activity implements View.OnClickListener {
	/**注销结果消息*/
	private String message = null;
	/**注销对话框*/
	private OkCancelDialog mOkCancelDialog;
	/**
	 * The type "0" user loaded once in onCreate; its login name is read straight away, so that
	 * user record must exist before this screen opens.
	 */
	private CPUser savedUser;
	private TextBookSQLiteDatabase textBookSQLiteDatabase;
	/**关于我们*/
	private AboutUsDialog mAboutUsDialog;

	private ImageButton mHideBtn;
	/**判断是否显示外链*/
	private boolean mIsPlusSHow;
	private final int DESTROY_INFOS =9046;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phone_layout);
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		
		savedUser = CPUserDao.getInstance().getCPUserByUserType(this, "0");
		
		findViewById(R.id.about_tv).setOnClickListener(this);
		findViewById(R.id.unbind_tv).setOnClickListener(this);
		findViewById(R.id.guide_tv).setOnClickListener(this);
		findViewById(R.id.update_tv).setOnClickListener(this);
		
		((TextView) findViewById(R.id.user_tv)).setText(savedUser.getLoginname());
		// 外链显示、隐藏控制
		mHideBtn = (ImageButton) findViewById(R.id.setting_view_hide);
		mHideBtn.setOnClickListener(this);
		// Same preferences file and key that the toggle in onClick writes, so the icon shown here
		// matches the last saved choice.
		SharedPreferences sp =this.getSharedPreferences("data",MODE_PRIVATE);
		mIsPlusSHow = sp.getBoolean("IS_PLUS_SHOW",true);
		if(mIsPlusSHow){
			mHideBtn.setImageResource(R.drawable.set_hide_on);
		}else{
			mHideBtn.setImageResource(R.drawable.set_hide_off);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.unbind_tv:
				//判断设置界面的网络情况.
				boolean isWifiConnected = HttpUtils.checkWiFiActive(this);
				if(isWifiConnected) {
					showConfirmDeleteDialog("注销后用户下载内容将自动删除并和设备解除绑定关系");
				} else {
					MyAlertMessage.showToast(getString(R.string.no_wifi_connecting), SettingMenuActivity.this);
				}
				break;
			case R.id.guide_tv:
				gotoGuideView();
				break;
			case R.id.about_tv:
				// The about dialog is built on the first tap and reused for later taps.
				if (null==mAboutUsDialog) {
					mAboutUsDialog = new AboutUsDialog(SettingMenuActivity.this);
				} 
				mAboutUsDialog.show();
				break;
			case R.id.update_tv:
				UpdateManager updateManager = new UpdateManager();
				updateManager.checkAppUpdate(this);
				break;
			case R.id.setting_view_hide:
				// Flips, redraws the icon, notifies the listener, then persists; the listener must
				// be set through setOnPlusStateChangeListener before the first tap.
				mIsPlusSHow = !mIsPlusSHow;
				if(mIsPlusSHow){
					mHideBtn.setImageResource(R.drawable.set_hide_on);
				}else{
					mHideBtn.setImageResource(R.drawable.set_hide_off);
				}
				// 通知外链显示状态变化并保存
				mOnPlusStateChangeState.onPlusStateChange(mIsPlusSHow);
				SharedPreferences sp =this.getSharedPreferences("data",MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putBoolean("IS_PLUS_SHOW", mIsPlusSHow);
				editor.commit();
				break;
		}
		
	}
	/**
	 * Builds a non-cancelable dialog with a large centred custom title, so the back key cannot
	 * dismiss it and the user must pick a button. OK stops running downloads and only then starts
	 * the unbind task.
	 */
	public void showConfirmDeleteDialog(String unbind){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView tv=new TextView(this);
		tv.setTextSize(25);
		tv.setText("确认注销");
		tv.setGravity(Gravity.CENTER);
		builder.setCustomTitle(tv);
		builder.setCancelable(false);
		builder.setMessage(unbind);
		builder.setPositiveButton(getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//清除下载信息，停止所有下载。
						dialog.cancel();
						DownloadFileManager.getInstance().closeDownloadTask();
						UnbindTask unbindTask = new UnbindTask();
						unbindTask.execute();
					}
				});
		builder.setNegativeButton(getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Same unbind flow through the reusable OkCancelDialog, which is created once and shown again
	 * with the given text; cancel does nothing.
	 */
	public void showAlertDialog(String unbind) {
		if(mOkCancelDialog == null) {
			mOkCancelDialog = new OkCancelDialog(this);
		}
		mOkCancelDialog.show(unbind, new OkCancelDialog.onOkCancelListener() {

			@Override
			public void onOkBtnClick() {
				//清除下载信息，停止所有下载。
				DownloadFileManager.getInstance().closeDownloadTask();
				
				UnbindTask unbindTask = new UnbindTask();
				unbindTask.execute();
			}

			@Override
			public void onCancelBtnClick() {
			}
			
		});
	}
	
	/**
	 * Takes no parameters: onPreExecute shows a progress bar, doInBackground makes the network
	 * call and does any cleanup, and onPostExecute shows the message toast and hides the progress
	 * bar.
	 */
	class UnbindTask extends AsyncTask<String, Integer, Void>{
		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在注销，请稍候...", SettingMenuActivity.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Reloads the type "0" user instead of using the field, and sends its id and login
			// name together with this device's id as the unbind request.
			CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(SettingMenuActivity.this, "0");
			Object result = null;
			try {
				CloudPlatformsUtils cu = new CloudPlatformsUtils(SettingMenuActivity.this);
				result = cu.getCloudMessage("itname=unbindUserUdid", 
						"useId=" +savedUser.getUserid(),
						"udid=" +AndroidUtils.getDeviceId(SettingMenuActivity.this),
						"loginName=" + savedUser.getLoginname(),"udidtype=2");
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			// A null result covers both an exception thrown by the call and a call that returned
			// nothing.
			if (result == null) {
    			//连接失败
    			message = "注销失败！";
    		} else {
    			// The reply is cast to a JSONObject; the server's msg becomes the toast text
    			// unless the status check below replaces it.
    			JSONObject jb = (JSONObject) result;
    			try {
    				// status为1表示成功
	    			message = jb.getString("msg");
					// status must be the string "1"; a numeric 1 returned by get() is not equal to
					// that string and counts as failure. On success, local data is wiped, the
					// activity is asked to finish and the application status field is set.
					if("1".equals(jb.get("status"))){
						message = "注销成功！";
						//清除数据
						clearAllData();
						finish();

                        DPSApplication.mStatus = 301;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (null != message) {
				MyAlertMessage.showToast(message, SettingMenuActivity.this);
			}
			MyAlertMessage.dismissProgress();
		}
	}
	/**
	 * Empties every table, then deletes the downloads, data, user-data and cover folders, testing
	 * each with exists() first so a missing folder is skipped, and finally resets preferences.
	 */
	public void clearAllData() {
		//清空数据库表
		textBookSQLiteDatabase.clearAllTableData();
		File file = new File(Constant.DOWNLOADSPATH); 
		if(file.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
		}
		File file0 = new File(Constant.DATAPATH); 
		if(file0.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
		}
		//删除用户头像等
		File file1 = new File(Constant.USER_DATA); 
		if(file1.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		//删除书籍封面等
		File file2 = new File(Constant.TEXTBOOK_COVER); 
		if(file2.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
		}
		
		File file3 = new File(Constant.USER_DATA); 
		if(file3.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		SharedPreferences sp =this.getSharedPreferences("data",MODE_PRIVATE);
		//恢复默认
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("has_insert_default_book_group", false);
		// At commit, SharedPreferences applies clear() before any puts regardless of call order,
		// so this commit empties the file but leaves has_insert_default_book_group stored as
		// false.
		editor.clear();
		editor.commit();
		
		//清除
		editor.putLong(Constant.LOGINSERVERTIME, -1L);
		editor.putInt(Constant.LOGINPERSONALOFFLINETIME, -1);
		editor.commit();
	}
	
	// 外链显示、隐藏控制
	private IOnPlusStateChangeListener mOnPlusStateChangeState;
	/**
	 * Implemented by the owner of this screen to react to the external-link toggle; state is the
	 * value after the flip.
	 */
	public interface IOnPlusStateChangeListener{
		void onPlusStateChange(boolean state);   
	}
	public void setOnPlusStateChangeListener(IOnPlusStateChangeListener l){
		this.mOnPlusStateChangeState = l;
	}
	//更新教材
	private IOnUpdateTextBookListener mIOnUpdateTextBookListener;
	/**
	 * Callback slot for textbook updates, stored through setOnUpdateTextBookListener.
	 */
	public interface IOnUpdateTextBookListener{
		void onUpdate();   
	}
	public void setOnUpdateTextBookListener(IOnUpdateTextBookListener l){
		this.mIOnUpdateTextBookListener = l;
	}
	/**
	 * Returns a local path for an image URL. For the userIcon prefix, it first scans pathResult
	 * for a file named after the URL's last segment (e.g. "a/b/icon.png" gives "icon.png"; a name
	 * without "/" is used whole) and returns it if found. Files scanned before a match are
	 * deleted, and with no match every file there is deleted. Otherwise it downloads the image,
	 * stores it as prefix_pcCode (e.g. userIcon_42) and returns that path, or null when no bitmap
	 * was decoded.
	 */
	public String loadImg(String pcCode,String fileName, String pathResult,
			String filenamePreStr) throws ClientProtocolException, IOException {
		String sec = fileName.substring(fileName.lastIndexOf("/") + 1,
				fileName.length());
		if (filenamePreStr.equals("userIcon")) {
			File file = new File(pathResult);
			if (file.exists()) {
				File[] files = file.listFiles();
				for (int i = 0, j = files.length; i < j; i++) {
					if (files[i].getName().equals(sec)) {
						return files[i].getAbsolutePath();
					} else {
						files[i].delete();
					}
				}
			}
		}
		Bitmap bitmap = DownloadImage(fileName);
		String pathFile = null;
		if (bitmap != null) {
			pathFile = storeInSD(bitmap, pathResult, filenamePreStr + "_"
					+ pcCode, filenamePreStr);
		}
		return pathFile;
	}
	
	// 下载头像.
	private Bitmap DownloadImage(String imageUrl) {
		Bitmap bm = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(imageUrl);
			HttpParams params2 = new BasicHttpParams();
			// 60000 ms gives a 60-second wait for response data; no connect timeout is set here.
			HttpConnectionParams.setSoTimeout(params2, 60000);//响应超时
			get.setParams(params2);
			HttpResponse response = httpClient.execute(get);
			byte[] result = EntityUtils.toByteArray(response.getEntity());
			bm = BitmapFactory.decodeByteArray(result, 0, result.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return bm;
	}

	// 存储头像.
	private String storeInSD(Bitmap bitmap, String pathResult, String fileName,
			String filenamePreStr) {
		String fileManager = pathResult;
		File file = new File(pathResult);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			file = new File(file, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
			fileManager = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileManager;
	}

	// 检验 checkHasThePC
	private List<String> checkHasThePC(List<String> pcCodes) {
		int length = pcCodes.size();
		List<String> newPcCodes = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			boolean hasSaved = textBookSQLiteDatabase.checkBookHasExist(pcCodes.get(i));
			if (hasSaved || pcCodes.get(i).equals("null")) {
				newPcCodes.add(pcCodes.get(i));
			}
		}
		return newPcCodes;
	}
	
	// Intent to GuideViewActivity
	private void gotoGuideView() {
		Intent intent = new Intent(this, GuideViewActivity.class);
		startActivity(intent);
	}

}
