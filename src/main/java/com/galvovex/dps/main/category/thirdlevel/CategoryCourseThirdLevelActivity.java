/*
 * Shows a flow of clickable course labels for one specialty, or for the fixed "22+" recommendation
 * list when the launching intent's from extra is CategoryRecommendFragment. onCreate reads the
 * intent extras, binds the views and then picks a loader. Each loader first renders any JSON
 * cached in shared preferences, then requests the same data over HTTP. On a response with status 1
 * it replaces the list, re-renders it and overwrites the cache. courseList and mSpecialty are
 * shared between the loaders and initData, which builds the labels; each label opens the course
 * detail screen for its course id.
 */
package com.galvovex.dps.main.category.thirdlevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryCourseSpecialty;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.SharedPrefsUtils;
import com.galvovex.dps.view.FlowLayout.FlowLayout;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CategoryCourseThirdLevelActivity extends Activity implements OnClickListener{

	private ImageView backView;
	private TextView titleLeft; 
	private TextView titleCenter;
	private ImageView searchView;
	private LayoutInflater mInflater;
	private FlowLayout professionCourse;
	private CourseData mCourseData;
	private String leftTitle;
	private String title;
	private int id;
	/**
	 * Display names kept in the same order as mSpecialty.data, so an index into one list is valid
	 * for the other.
	 */
	private List<String> courseList = new ArrayList<String>();
	private CategoryCourseSpecialty mSpecialty;
	private String majorCode;
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_course_third_level); 
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1); 
		// Absent string extras leave their fields null, and id falls back to 0.
		if(getIntent() != null){
			if(getIntent().getStringExtra("from") != null){
				from = getIntent().getStringExtra("from");
			}
			if(getIntent().getStringExtra("specialty") != null){
				title = getIntent().getStringExtra("specialty");
			}
			if(getIntent().getStringExtra("institution") != null){
				leftTitle = getIntent().getStringExtra("institution");
			}
			id = getIntent().getIntExtra("id", 0);
			if(getIntent().getStringExtra("majorCode") != null){
				majorCode = getIntent().getStringExtra("majorCode");
			}
		}
		initView();
		setViewListener();
		// The from value selects both the title text in initView and which cache key and endpoint
		// are used. Any other value, or none, takes the per-major path.
		if(from != null && from.equals("CategoryRecommendFragment")){
			getPlusCourseData();
		}else{
			loadData();
		}
	}

	private void initView(){ 
		backView = (ImageView)findViewById(R.id.category_third_level_act_iv_back); 
		titleLeft = (TextView)findViewById(R.id.category_course_third_level_title_left);
		titleCenter = (TextView)findViewById(R.id.category_course_third_level_title_center);
		searchView = (ImageView)findViewById(R.id.category_course_third_level_search);
		professionCourse = (FlowLayout)findViewById(R.id.category_profession_course_flowlayout);
		mInflater = LayoutInflater.from(this); 
		// In the 22+ mode the centre title is fixed and the left title is blanked, so the
		// specialty and institution extras are not shown.
		if(from != null && from.equals("CategoryRecommendFragment")){
			titleCenter.setText("22+");
			titleLeft.setText("");
		}else{
			if(title != null){
				titleCenter.setText(title);
			}
		}
	}
	
	private void setViewListener(){
		backView.setOnClickListener(this);
		searchView.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds the flow from scratch on every call, so calling it again after the list changes
	 * replaces the old labels instead of adding to them.
	 */
	private void initData(){ 
		professionCourse.removeAllViews();
		if(courseList == null || courseList.size() == 0){
			return;
		}
		for(int i = 0 ; i < courseList.size(); i++){
			// Blank names get no label, but i still advances, so the tag below is read from the
			// matching entry of mSpecialty.data.
			if(courseList.get(i) == null || TextUtils.isEmpty(courseList.get(i))){
				continue;
			}
			final TextView tv = (TextView) mInflater.inflate(R.layout.search_label,
					professionCourse, false);
			tv.setText(courseList.get(i));
			tv.setTag(mSpecialty.data.get(i).courseId);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg) {
					Intent intent = new Intent(CategoryCourseThirdLevelActivity.this,
				    		CategoryCourseDetailActivity.class);
					Bundle bundle = new Bundle();
					// The tag's string form must parse as an int, or parseInt throws
					// NumberFormatException.
					bundle.putInt("id", Integer.parseInt(tv.getTag().toString()));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			professionCourse.addView(tv);
		}
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_third_level_act_iv_back:
			finish();
			break;  
		case R.id.category_course_third_level_search: 
			gotoSearch();
			break;
		default:
			break;
		} 
	}                                                                                       
	private void gotoSearch(){
		Intent intent = new Intent(this, SearchActivity.class); 
		startActivity(intent);
	}
	/**
	 * The cache key is per major: majorCode "0801" reads "category_course_specialty_data0801". A
	 * null majorCode is concatenated as the text "null".
	 */
	private void loadData() {
		String categoryBookData = SharedPrefsUtils.getString(this,
				"category_course_specialty_data" + majorCode, "");
		// The empty-string default means nothing was cached, so no labels appear until the network
		// answers.
		if (!TextUtils.isEmpty(categoryBookData)) {
			mSpecialty = JsonTool.toBean(categoryBookData, CategoryCourseSpecialty.class);
			if (mSpecialty != null && mSpecialty.data != null) {
				courseList.clear();
				for (CategoryCourseSpecialty.Specialty school : mSpecialty.data) {
					courseList.add(school.courseFull);
					initData();
				}
			}
		}
		
		NetworkTask networkTask = new HttpClientNetworkTask(
				NetworkTask.GET);
		// majorCode is appended directly as the query value of the request.
		networkTask.execute(Formater.formatUrl("courses.example",
				"clientInterface/tbMajorAddCourseClientController/getMajorAddCourseClientList.do?majorCode="+majorCode));
		networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				mSpecialty = JsonTool.toBean(result, CategoryCourseSpecialty.class);
				// An unparsable body or any status other than 1 leaves the drawn labels and the
				// cached JSON as they were.
				if (mSpecialty == null
						|| 1 != mSpecialty.status) {
					return;
				}
				courseList.clear();
				for (CategoryCourseSpecialty.Specialty school : mSpecialty.data) {
					courseList.add(school.courseFull);
				}
				initData();
				// Only responses that passed the status check are stored, so the next visit can
				// draw them before the request completes.
				SharedPrefsUtils.put(CategoryCourseThirdLevelActivity.this,
						"category_course_specialty_data"
								+ majorCode, result);
			}

			@Override
			public void onError(String error) {
				// Failures are only printed; the screen keeps whatever the cache produced.
				System.out.println(error);
			}
		});
	}
	
	/**
	 * Same cache-then-network flow as loadData, but with one fixed cache key and an endpoint that
	 * takes no majorCode.
	 */
	private void getPlusCourseData(){
		String plusCourseData = SharedPrefsUtils.getString(this, 
				"category_recommend_22plus_data", "");
		if(!TextUtils.isEmpty(plusCourseData)){
			mSpecialty = JsonTool.toBean(plusCourseData, CategoryCourseSpecialty.class);
			if (mSpecialty != null && mSpecialty.data != null) {
				courseList.clear();
				for (CategoryCourseSpecialty.Specialty school : mSpecialty.data) {
					courseList.add(school.courseFull);
				}
				initData();
			}
		}
		NetworkTask networkTask = new HttpClientNetworkTask(
				NetworkTask.GET);
		networkTask.execute(Formater.formatUrl("courses.example",
				"clientInterface/tbRecommendCpClientController/get22PlusCourse.do"));
		networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				mSpecialty = JsonTool.toBean(result, CategoryCourseSpecialty.class);
				if (mSpecialty == null
						|| 1 != mSpecialty.status) {
					return;
				}
				courseList.clear();
				for (CategoryCourseSpecialty.Specialty school : mSpecialty.data) {
					courseList.add(school.courseFull);
				}
				initData();
				SharedPrefsUtils.put(CategoryCourseThirdLevelActivity.this,
						"category_recommend_22plus_data", result);
			}
			@Override
			public void onError(String error) {
				System.out.println(error);
			}
		});
	}

	public class CourseData{
		private List<String> courseData;
		
		public void setCourseData(List<String> courseData) {
			this.courseData = courseData;
		}
		
		public List<String> getCourseData() {
			return courseData;
		}
	}
	
	/**
	 * Formats two epoch-millisecond strings as yyyy-MM-dd in the default time zone, joined by "至".
	 * format accepts the parsed long because SimpleDateFormat formats a Number as milliseconds.
	 * Non-numeric input makes parseLong throw.
	 */
	private String getTime(String startTime,String endTime){
	      	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
		String dateTime = formatter.format(Long.parseLong(startTime));
		return dateTime+"至"+formatter.format(Long.parseLong(endTime));
	}
}
