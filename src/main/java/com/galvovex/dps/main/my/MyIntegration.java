/*
 * Shows the user's points screen. It requests the totals by login name and writes the monthly
 * sign-in count, the consecutive sign-in count and the point total into three text views.
 * Meanwhile, a two-page pager of detail and rule fragments stays in step with a radio group.
 * onCreate calls initView before loadData, so the text views exist when the response is written.
 */
package com.galvovex.dps.main.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.FragmentAdapter;
import com.galvovex.dps.main.bean.MyIntegrationBean;
import com.galvovex.dps.utils.JsonTool;

import java.util.ArrayList;

public class MyIntegration extends FragmentActivity {
	private RadioGroup rgTabs;
	private ViewPager viewPager;
	private TextView tvSignConut,tvSignContinuousConut,tvIntergrationNum;
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MyIntegration.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integration);
		initTitle();
		initView();
		loadData();
	}
	
	
	private void loadData() {
		// The login name comes from the "data" preferences under "user_name"; if none is stored,
		// an empty name is sent.
		SharedPreferences login_info_shared = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		String loginname = login_info_shared.getString("user_name", "");
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://api.example/clientInterface/tbIntergrationController/myIntergration.do";
		// Passes the URL followed by two name=value strings: the login name and a fixed
		// interfaceSign.
		netWorkTask.execute(new String[] { url,"loginName="+loginname,"interfaceSign=YOUR_INTERFACE_SIGN"});
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			public void onSuccess(String result) {				
				MyIntegrationBean bean = JsonTool.toBean(result, MyIntegrationBean.class);
				// A response that does not parse leaves the three text views as laid out.
				if (bean == null)
					return;
				// Each count is followed by a day unit and a second-line label; for example, 5
				// renders as "5天" above the monthly label.
				tvSignConut.setText(bean.getSignConut()+"天\n本月累计签到");
				tvIntergrationNum.setText(
						bean.getIntergrationNum()+"");
				tvSignContinuousConut.setText(
						bean.getSignContinuousConut() + "天\n连续登录签到");
			
			};

			public void onError(String error) {
				Toast.makeText(MyIntegration.this, error + "", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.my_title)).setText("我的积分");
	}

	private void initView() {
		tvSignConut=(TextView)findViewById(R.id.tvSignCount);
		tvIntergrationNum=(TextView)findViewById(R.id.tvIntegrationNum);
		tvSignContinuousConut=(TextView)findViewById(R.id.tvSignContinuousCount);
		
		rgTabs=(RadioGroup)findViewById(R.id.rgroup);
		viewPager=(ViewPager)findViewById(R.id.viewpager);
		// Page 0 is the detail fragment and page 1 the rule fragment, and both listeners below
		// depend on this order.
		ArrayList<Fragment> fragments=new ArrayList<Fragment>();
		FragmentMyIntegrationDetail integration_Detail=new FragmentMyIntegrationDetail();
		FragmentMyIntegrationRule integration_Rule=new FragmentMyIntegrationRule();
		fragments.add(integration_Detail);
		fragments.add(integration_Rule);
		FragmentAdapter fragmentManager=new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fragmentManager);
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking rb_integration_mall shows page 1, the rule fragment.
				switch (checkedId) {
				case R.id.rb_integration_detail:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_integration_mall:
					viewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int id) {
                // A swipe checks the matching button, which fires the group listener and asks for
                // the page already showing. This keeps the two listeners in sync without looping.
                switch (id) {
                    case 0:
                    	rgTabs.check(R.id.rb_integration_detail);
                        break;
                    case 1:
                    	rgTabs.check(R.id.rb_integration_mall);
                        break;
                        default:
                        	break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
	}
}
