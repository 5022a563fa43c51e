/*
 * Shows a modal warning about mobile-network data use and records the user's choices in the
 * private SharedPreferences file "twoginfo" under two boolean keys, "operator" (never show again)
 * and "operatorTemp" (skip for now). getInstance stores the given context as the static activity
 * on every call and returns one lazily created instance, so dialogs and preference access use
 * whichever activity was passed most recently. showOperatorDialog returns at once if either flag
 * is true; otherwise it sets the temp flag, clears the permanent one and shows the dialog. Confirm
 * saves the checkbox state as the permanent flag, while cancel clears both flags, finishes the
 * activity and kills the process.
 */
package com.galvovex.mobile.study.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.mobile.study.R;

public class DialogUtil {

	private static final String LOGTAG = "GNShowDialogUtil";

	/**
	 * 保存客户端上下文
	 */
	private static Activity mClientActivity;
	
	/**
	 * spEditor负责向SharedPreferences对象中写入数据
	 */
	private SharedPreferences.Editor spEditor;
	
    /**
     * 返回类的单例实例
     * @param context
     * @return
     */
    public static DialogUtil getInstance(Context context) {
    	// The cast throws ClassCastException if context is not an Activity, such as an application
    	// context. The static field is overwritten even after the instance exists.
    	mClientActivity = (Activity)context;
        return DialogUtilHolder.instance;
    }

    /**
     * 包含类的单例实例的类
     *
     */
    private static class DialogUtilHolder {
       
    		/**
    		 * Initialized on the first getInstance call, after mClientActivity has been set there,
    		 * so the constructor receives that activity rather than null.
    		 */
    		private static DialogUtil instance = new DialogUtil(mClientActivity);
    }
  
	/**
	 * DialogUtil类的私有构造函数
	 * @param activity
	 *            ：客户端上下文
	 */
	private DialogUtil(Activity activity) {
		mClientActivity = activity;
	}


	/**
	 * 功能描述：在运营商模式下，显示运营商流量警告对话框
	 */
	public void showOperatorDialog(){
		
			
			// Both flags default to false when absent, so on first run the dialog is shown.
			if(getForeverNotShowOperatorsDialogState()||getTempNotShowOperatorsDialogState())
				return;

			AlertDialog.Builder builder = new AlertDialog.Builder(mClientActivity);
			builder.setIcon(R.drawable.gnet);
			builder.setTitle(R.string.g_title);

			LayoutInflater layoutInflater = LayoutInflater.from(mClientActivity);
			final View myView = layoutInflater.inflate(R.layout.gn_2gdialog, null);
			builder.setView(myView);

			TextView nowVersionView = (TextView) myView
					.findViewById(R.id.now_version);
			nowVersionView
					.setText(new StringBuilder(String.valueOf(""))
							.append(mClientActivity.getString(R.string.g_message))
							.toString());

			final CheckBox checkbox = (CheckBox) myView
					.findViewById(R.id.CheckBox);
			LinearLayout rlCheckBox=(LinearLayout)myView
					.findViewById(R.id.rlCheckBox);
			rlCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkbox.isChecked()){
						checkbox.setChecked(false);
					}else{
						checkbox.setChecked(true);
					}
				}
			});

			// Written before the dialog opens, so after confirm the temp flag stays true and later
			// calls return early. Because the value is persisted, this also holds after a restart,
			// until setTempNotShowOperatorsDialog(false) runs, as the cancel button does.
			setTempNotShowOperatorsDialog(true);
			setForeverNotShowOperatorsDialog(false);
			// 设置确定按钮
			builder.setPositiveButton(R.string.g_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 保存不再提示状态
							if (checkbox.isChecked()) {
								setForeverNotShowOperatorsDialog(true);
							} else {
								setForeverNotShowOperatorsDialog(false);
							}
							dialog.dismiss();
						}
					});
 
			// 设置取消按钮
			builder.setNegativeButton(R.string.g_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 保存不再提示状态
							setTempNotShowOperatorsDialog(false);
							setForeverNotShowOperatorsDialog(false);
							//退出应用程序
							mClientActivity.finish();
							// Kills the whole process after finish, so no other part of the app
							// keeps running.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
			AlertDialog alertDialog = builder.create();
			// Made non-cancelable right after showing, so the back key and touches outside cannot
			// close it; only the two buttons can.
			alertDialog.show();
			// 防止点击弹框之外取消弹框
			alertDialog.setCancelable(false);

		}
	
		/**
		 * 保存不再显示时二g状态
		 * @param flag：不再显示时二g状态标志位
		 */
		private void setForeverNotShowOperatorsDialog(Boolean flag) {
			spEditor = mClientActivity.getSharedPreferences("twoginfo", Context.MODE_PRIVATE)
					.edit();
			spEditor.putBoolean("operator", flag);
			// commit writes synchronously, and its boolean result is ignored.
			spEditor.commit();
		}
		/**
		 * 获取不再显示时二g状态
		 * @return
		 */
		public boolean getForeverNotShowOperatorsDialogState() {
			boolean currentTwoGState = mClientActivity.getSharedPreferences("twoginfo", Context.MODE_PRIVATE)
					.getBoolean("operator", false);
			Log.i("zhangsan","getCurrentTwoGState="+currentTwoGState);
			return currentTwoGState;
		}
		
		/**
		 * 保存本次不再显示时二g状态
		 * @param flag：本次不再显示时二g状态标志位
		 */
		public void setTempNotShowOperatorsDialog(Boolean flag) {
			spEditor = mClientActivity.getSharedPreferences("twoginfo", Context.MODE_PRIVATE)
					.edit();
			spEditor.putBoolean("operatorTemp", flag);
			spEditor.commit();
		}
		/**
		 * 获取本次不再显示时二g状态
		 * @return
		 */
		public boolean getTempNotShowOperatorsDialogState() {
			boolean currentTwoGState = mClientActivity.getSharedPreferences("twoginfo", Context.MODE_PRIVATE)
					.getBoolean("operatorTemp", false);
			return currentTwoGState;
		}

}
