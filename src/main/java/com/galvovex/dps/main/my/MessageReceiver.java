/*
 * Receives callbacks from the push SDK and acts on two of them, logging the outcome of the rest.
 * When a notification is shown, it first broadcasts a new-message notice, then parses the
 * notification's custom JSON into a MsgBean and saves it through MsgSQLiteDatabase. When a
 * pass-through text message arrives, its content goes out in a list-update broadcast only while
 * this app's package owns the top task. Registration, unregistration and tag results are only
 * written to the log.
 */
package com.galvovex.dps.main.my;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvovex.dps.db.cf.business.MsgSQLiteDatabase;
import com.galvovex.dps.main.bean.MsgBean;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽消息界面显示类
 *
 */
@SuppressLint("SimpleDateFormat")
public class MessageReceiver extends XGPushBaseReceiver {

	public static final String LogTag = "TPushReceiver";

	/**
	 * One Intent is shared by every onTextMessage call, so each message overwrites the previous
	 * "delinfo" extra before it is sent.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	/**
	 * Turns the pushed epoch-millisecond time into stored text; in a UTC device zone, 1000 becomes
	 * "1970-01-01 00:00:01".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		MsgSQLiteDatabase msgSQLiteDatabase = new MsgSQLiteDatabase(context);
		// Sent before parsing, so the new-message notice still goes out when the custom content is
		// missing or malformed.
		setMsgNotice(context);
		// 获取自定义key-value
		String customContent;
		try {
			customContent = notifiShowedRlt.getCustomContent();
			JSONObject jsonObject = new JSONObject(customContent);
			// getString throws when any of the five keys is absent, including the camel-cased
			// "msgPid", so nothing is saved for that notification.
			String msgtype = jsonObject.getString("msgtype");
			String msgtitle = jsonObject.getString("msgtitle");
			String msgcontent = jsonObject.getString("msgcontent");
			String msgtime = jsonObject.getString("msgtime");
			String msgpid = jsonObject.getString("msgPid");
			MsgBean msgBean = new MsgBean();
			msgBean.setMsgcontent(msgcontent);
			msgBean.setMsgtitle(msgtitle);
			msgBean.setMsgtype(msgtype);
			try {
				// A msgtime that is not a whole number is caught here, leaving the time unset
				// while the message is still saved.
				long ltime = Long.valueOf(msgtime);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(ltime);
				msgBean.setMsgtime(sdf.format(c.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every newly shown message is stored with read flag "0".
			msgBean.setRead("0");
			msgBean.setMsgpid(msgpid);
			msgSQLiteDatabase.insertOrUpdate(msgBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Success and failure are only logged, with the error code appended on failure.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult notifiClickedRlt) {

	}

	/**
	 * Returns true only when the most recent task's top activity belongs to another package. An
	 * empty task list or this app on top gives false.
	 */
	public boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 自定义内容回调（透传数据）
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		String content = message.getContent();

		if (content != null && content.length() != 0) {

			try {
				intent.putExtra("delinfo", content);
				// While another app's activity is on top, the content is dropped rather than
				// broadcast.
				if (!isApplicationBroughtToBackground(context)) {
					context.sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull is true both for a missing "key" and for one set to JSON null, so only a
				// present, non-null value is read and logged.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
	}

	/**
	 * A fresh Intent is built each time with "showMsg" set to true, so it does not share state
	 * with the list-update Intent field.
	 */
	private void setMsgNotice(Context context) {
		Intent intent = new Intent();
		intent.putExtra("showMsg", true);
		intent.setAction("com.galvovex.action.newmsg");
		context.sendBroadcast(intent);
	}

	private void show(Context contex, String message) {
	}

}
