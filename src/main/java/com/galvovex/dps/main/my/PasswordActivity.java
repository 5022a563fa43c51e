/*
 * Lets the signed-in user change the password: three fields are read on submit, the new entry must
 * equal its repeat, and then the old and new passwords are posted with the stored user id. The
 * submit button is disabled while the request runs and re-enabled on either callback, and the
 * server's msg is shown when it has one.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

/**
 *
 * 修改密码
 *
 */
public class PasswordActivity extends Activity implements View.OnClickListener {
	private EditText mOldView, mNewView, mSecondView;
	private TextView mSubmitView;
	
	public static void startActivity(Context context){
		Intent intent = new Intent(context, PasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_reset_activity);

		initTitle();
		StatusBarUtil.setColor(PasswordActivity.this, getResources().getColor(R.color.my_title_bg), 1);
	}


	/**
	 * Besides the title bar this also looks up the three fields and the submit button, so it must
	 * run before any click on submit.
	 */
	private void initTitle(){
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// closeSoftKey runs first so the keyboard is dismissed together with the screen.
				closeSoftKey();
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.my_title);
		title.setText("修改密码");

		mOldView = (EditText) findViewById(R.id.my_reset_old);
		mNewView = (EditText) findViewById(R.id.my_reset_new);
		mSecondView = (EditText) findViewById(R.id.my_reset_second);
		mSubmitView = (TextView) findViewById(R.id.my_pwd_reset);

		mSubmitView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_pwd_reset:
			Log.i("fff", "add add cart cart");
			String oldPwd = mOldView.getText().toString();
			String newPwd = mNewView.getText().toString();
			String secPwd = mSecondView.getText().toString();
			// Only the two new entries are compared here; two empty fields are equal and are still
			// sent.
			if(newPwd.equals(secPwd)){
				// Disabled to prevent a second request; both listener callbacks enable it again.
				mSubmitView.setEnabled(false);
				loadData(oldPwd, newPwd);
			}else{
				Toast.makeText(PasswordActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
			}
			break;
			
		}
	}
	
	
	/**
     * 用户密码重置接口
     * @param oldPwd
     * @param newPwd
     */
    private void loadData(String oldPwd, String newPwd) {
    	ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://reader.example/clientInterface/tbUserInfoClientController/updateUserPassWord.do";
        netWorkTask.execute(url,
	        "userid=" + user.getUserid(),
	        "newPassWord=" + newPwd,
	        "oldPassWord=" + oldPwd);
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                    // A null bean or empty msg gives a generic failure message; otherwise the
                    // server's msg is shown whether the change worked or not, so the outcome the
                    // user sees comes from that text.
                    UserListBean favList = JsonTool.toBean(result, UserListBean.class);
                    if(favList == null || "".equals(favList.msg)){
                    	Toast.makeText(PasswordActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
                    }else{
                    	Toast.makeText(PasswordActivity.this, favList.msg, Toast.LENGTH_SHORT).show();
                    }
                mSubmitView.setEnabled(true);
            }

            @Override
            public void onError(String error) {
                // Enables submit again so the user can retry after a network failure.
                mSubmitView.setEnabled(true);
                Toast.makeText(PasswordActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	/**
	 * Hides the keyboard only when the input method is active and a focused view with a window
	 * token exists; otherwise it does nothing.
	 */
	private void closeSoftKey(){
    	InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (imm.isActive() && PasswordActivity.this.getCurrentFocus() != null) {
			if (PasswordActivity.this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(PasswordActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
    }
	
}
