/*
 * Lists third-level category entries passed in through the intent as clickable labels and forwards
 * a tap either to the book list or to the course third-level screen. onCreate copies the dataList,
 * title and from extras into fields. It then sets up the window, binds the views, builds the
 * labels and attaches listeners, in that order. The from extra decides the destination.
 * "CategoryBookFragment" opens the book list by tag id. Any other value, or none, opens
 * CategoryCourseThirdLevelActivity with this screen's title as the institution and the item's
 * name, id and major code.
 */
package com.galvovex.dps.main.category.thirdlevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.ThirdLevelData;
import com.galvovex.dps.main.category.CategoryBookListActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.widget.CategoryThirdLevelView;
import com.galvovex.dps.view.FlowLayout.FlowLayout;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.List;

public class CategoryThirdLevelActivity extends FragmentActivity implements
		CategoryThirdLevelView.OnItemClickListener, OnClickListener {
	private LayoutInflater mInflater;
	private FlowLayout mFlowLayout;
	List<ThirdLevelData> dataList;
	private String title;
	private Context mContext = null;
	private String from;
	private TextView mTitleTv;
	private ImageView mSearchView;
	private LinearLayout mBackLayout;
	private ImageView mBackIv;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this.getApplicationContext();
		super.onCreate(savedInstanceState);
		if(getIntent().getSerializableExtra("dataList") != null){
			// The cast is unchecked, so a list holding other element types only fails later, when
			// an element is read as ThirdLevelData.
			dataList = (List<ThirdLevelData>) getIntent().getSerializableExtra("dataList");
		}
		if(getIntent().getStringExtra("title") != null){
			title = getIntent().getStringExtra("title");
		}
		if(getIntent().getStringExtra("from") != null){
			from = getIntent().getStringExtra("from");
		}
		// initContentView must run first, because initViews looks up views in the layout it sets.
		initContentView();
		initViews();
		initData();
		initEvents();
	}

	private void initContentView(){
		// The window feature has to be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_third_level); 
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1); 
	}
	
	private void initViews() {
		mFlowLayout = (FlowLayout) findViewById(R.id.category_third_level_act_csv);
		mTitleTv = (TextView) findViewById(R.id.category_third_level_act_tv_title);
		mSearchView = (ImageView) findViewById(R.id.category_third_level_act_iv_search);
		mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
		// If no title extra was passed, title is null and TextView shows empty text.
		mTitleTv.setText(title);
		mInflater = LayoutInflater.from(this);
		mBackIv = (ImageView) findViewById(R.id.category_third_level_act_iv_back);

	}

	private void initData(){ 
		mFlowLayout.removeAllViews();
		// A missing or empty list leaves the flow blank.
		if(dataList == null || dataList.size() <= 0){
			return;
		}
		for(int i = 0 ; i < dataList.size(); i++){
			final TextView tv = (TextView) mInflater.inflate(R.layout.search_label,
					mFlowLayout, false);
			tv.setText(dataList.get(i).name);
			// The whole item is stored as the tag, so the click handler reads its id, name and
			// major code without needing the loop index.
			tv.setTag(dataList.get(i));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if("CategoryBookFragment".equals(from)){
						Intent intent = new Intent(CategoryThirdLevelActivity.this, CategoryBookListActivity.class);
						intent.putExtra("tagId", ((ThirdLevelData)tv.getTag()).id);
						// The label's visible text becomes the book list title.
						intent.putExtra("title", tv.getText());
						startActivity(intent);
					}else{
						Intent intent = new Intent(CategoryThirdLevelActivity.this, CategoryCourseThirdLevelActivity.class);
						ThirdLevelData thirdLevelData = (ThirdLevelData) tv.getTag();
						// The next screen shows specialty as its centre title and uses majorCode
						// for both its cache key and its request.
						intent.putExtra("institution", title);
	                	intent.putExtra("specialty", thirdLevelData.name);
	                	intent.putExtra("id", thirdLevelData.id);
	                	intent.putExtra("majorCode", thirdLevelData.coursemajorCode);
						startActivity(intent);
					}
				}
			});
			mFlowLayout.addView(tv);
		}
	}

	private void initEvents() { 
		mSearchView.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void onTableClick(View v, int index) {
		// 跳到列表界面
		if("CategoryBookFragment".equals(from)){
			Intent intent = new Intent(this, CategoryBookListActivity.class);
			intent.putExtra("tagId", dataList.get(index).id);
			intent.putExtra("title", ((TextView) v).getText());
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, CategoryCourseThirdLevelActivity.class);
        	intent.putExtra("institution", title);
        	intent.putExtra("specialty", dataList.get(index).name);
        	intent.putExtra("id", dataList.get(index).id);
        	intent.putExtra("majorCode", dataList.get(index).coursemajorCode);
			startActivity(intent);
		}  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Back is bound to the enclosing layout rather than to mBackIv, so taps anywhere in
			// that layout return.
			onBackPressed();
			break; 
		case R.id.category_third_level_act_iv_search:
			gotoSearchActivity();
		default:
			break;
		}
	}

	private void gotoSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
}
