/*
 * Shows the detail screen for one course. The course id from the launching intent drives a
 * course-info request. A successful reply fills specialtyList, starts the resource-list request
 * and calls initData, which copies the first entry's fields into the header and the information
 * tab. The resource reply fills resourceList, which is the same list instance
 * CourseListViewAdapter renders, so it is refilled in place and the adapter is notified. Pull-down
 * refresh repeats only the resource request. Two tab labels swap the information and resource
 * layouts, and tapping a resource row opens a goods or paper detail screen according to its type.
 */
package com.galvovex.dps.main.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryCourseSpecialty;
import com.galvovex.dps.main.bean.CourseDetailResource;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.PaperDetailActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, pull-to-refresh and list-item listener; setViewListener attaches it to
 * the views only after initView has looked them up.
 */
public class CategoryCourseDetailActivity extends FragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{

	public static final String tag = "CategoryCourseDetailActivity";
	private TextView iCourseName;
	private TextView iCourseCode;
	private TextView courseSubject;
	private TextView courseOrganization;
	private TextView courseCategory;
	private TextView startTime;
	private TextView courseDescription;
	private ImageView mBackView;
	private TextView mInformation;
	private TextView mResource;
	private ImageView resourceIcon;
	private TextView courseName;
	private TextView courseCode;
	private TextView courseAbstract;
	private RelativeLayout titleIcon;
	
	private PullToRefreshListView courseListView;
	private LinearLayout informationLayout;
	private LinearLayout resourceLayout;
	
	/**
	 * Built in initView over resourceList and reused for every refresh.
	 */
	private CourseListViewAdapter mAdapter;

	
	private FragmentManager fragmentManager;
	private FragmentTransaction fgTransaction;
	private CategoryCourseDetailInformationFragment ccdiFragment;
	
	private CategoryCourseDetaiResourcelFragment ccdrfFragment;
	

	/**
	 * Course-info entries from the last successful info reply; only element 0 is ever read, and
	 * the whole list is replaced on each success.
	 */
	private List<CategoryCourseSpecialty.Specialty> specialtyList = new ArrayList<CategoryCourseSpecialty.Specialty>();
	
	/**
	 * Backing list handed to mAdapter in initView; it must be cleared and refilled rather than
	 * reassigned, or the adapter would keep rendering the old instance.
	 */
	private List<CourseDetailResource.Resource> resourceList =  new ArrayList<CourseDetailResource.Resource>();

	/**
	 * Course id taken from the intent extra "id"; both request URLs append it, so 0 is sent when
	 * the extra is absent.
	 */
	private int id;

	private String fullName;

	private String code;
	
	private String subject;

	private String organization;
	
	private String category;
	
	private String time;
	
	private String description;
	
	private String iconUrl;
	
	/**
	 * Memory- and disk-cached options that decode as RGB_565, shared by the header icon and every
	 * list row.
	 */
	private DisplayImageOptions options;
	
	
	private String from;
	private String banner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reads the id before any view or request exists, since loadData at the end of onCreate
		// appends it to the URL.
		getIntentData();
		
		//去除程序标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must follow requestWindowFeature, because Android rejects window features requested
		// after the content view is set.
		setContentView(R.layout.activity_category_course_detail);
		StatusBarUtil.setColor(this, Color.parseColor("#ffffff"), 1);
		StatusBarUtil.StatusBarLightMode(this);
		
		
		initView();
		
		setViewListener();
		
		
		// Starts the course-info request; the resource list is only fetched once that reply
		// succeeds.
		loadData(true);
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		// Looks up every view, builds the shared image options and the adapter, and sets
		// placeholder content that initData later overwrites.
		this.informationLayout = (LinearLayout)findViewById(R.id.informationLayout);
		this.resourceLayout = (LinearLayout)findViewById(R.id.resourceLayout);
		
		this.mBackView = (ImageView)findViewById(R.id.category_course_detail_back);
		this.mResource = (TextView)findViewById(R.id.category_course_detail_resource);
		this.mInformation = (TextView)findViewById(R.id.category_course_detail_information);
		this.fragmentManager = getSupportFragmentManager();
		this.fgTransaction = fragmentManager.beginTransaction();
		
		iCourseName = (TextView) findViewById(R.id.course_full_name_content);
		iCourseCode = (TextView) findViewById(R.id.course_code_content);
		courseSubject = (TextView) findViewById(R.id.course_subject_content);
		courseOrganization = (TextView) findViewById(R.id.course_organization_content);
		courseCategory = (TextView) findViewById(R.id.course_category_content);
		startTime = (TextView) findViewById(R.id.course_time_content);
		courseDescription = (TextView) findViewById(R.id.course_abstract_content);
		titleIcon = (RelativeLayout)findViewById(R.id.rv_title_icon);
		
		resourceIcon = (ImageView)findViewById(R.id.iv_icon);
		courseName = (TextView)findViewById(com.syteria.readerx.R.id.tv_title);
		courseCode = (TextView)findViewById(R.id.tv_course_code);
		courseAbstract = (TextView)findViewById(R.id.tv_course_abstract);
		
		courseListView = (PullToRefreshListView)findViewById(R.id.lv_course_detail);
		
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Only pulling from the top is enabled, and onPullDownToRefresh handles it.
		courseListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter gets resourceList itself, so loadDetailData can refill it without touching
		// the adapter's reference.
		mAdapter = new CourseListViewAdapter(CategoryCourseDetailActivity.this,resourceList);
		courseListView.setAdapter(mAdapter);
		
		
		
		// LinkMovementMethod is what lets a ClickableSpan inside the TextView receive taps;
		// without it the "更多" link would not respond.
		courseAbstract.setClickable(true);  
		courseAbstract.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Tapping the link switches to the information tab, the same as tapping that tab's label.
		ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	
            	informationSelected();
            	
                
            }
        };
        
		// Placeholder abstract shown until the info reply arrives. The last five characters are
		// "...更多", so spans from length - 5 to length cover exactly that link text: here the
		// string is 10 characters and the spans run from 5 to 10.
		String text = "课程简介：...更多";
		SpannableString spannableString = new SpannableString(text); 
		spannableString.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		spannableString.setSpan(new TextAppearanceSpan(this, R.style.categoryDetailMore), text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		courseAbstract.setText(spannableString);  
		
		/*******************************************处理毛玻璃***********************************************************/	
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover);
		// The bundled cover is blurred into the title background as a default; onLoadingComplete
		// in initData swaps in a blurred course icon when one loads.
		Bitmap bitmap2 = BitmapUtils.blurBitmap(bitmap, getApplicationContext());
		
		Drawable drawable = new BitmapDrawable(bitmap2);
		titleIcon.setBackgroundDrawable(drawable);
		
		
		
		
	}
	
	
	/***
	 * 设置控件的监听器
	 */
	private void setViewListener() {
		// Must run after initView, since it attaches this activity to the views that initView
		// looked up.
		this.mBackView.setOnClickListener(this);
		this.mResource.setOnClickListener(this);
		this.mInformation.setOnClickListener(this);
		this.courseListView.setOnRefreshListener(this);
		this.courseListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored; back closes the screen and the two tab labels switch
		// layouts.
		switch (v.getId()) {
		case R.id.category_course_detail_back:
			finish();
			break;
		case R.id.category_course_detail_resource:
			
			//资源选择
			resourceSelected();
			
			break;
		case R.id.category_course_detail_information:
			
			//课程信息
			informationSelected();
			
			break;
		}
		
	}
	
	private void getIntentData() {
		if (getIntent() != null) {
			// Requires an intent that carries extras; Bundle.getInt yields 0 when the "id" key is
			// missing.
			this.id = getIntent().getExtras().getInt("id");
			
		}
	}
	
	private void initData() {
		
		// Runs after a successful info reply. With at least one entry it fills both the
		// information tab and the header from element 0, and any view whose field is empty keeps
		// its previous text. With no entries it only resets the abstract link.
		if (specialtyList != null && specialtyList.size() > 0) {
			
			// Both timestamps are required; getTime joins them into one range string that is
			// stored in the time field.
			if (specialtyList.get(0).starttime != null && !TextUtils.isEmpty(specialtyList.get(0).starttime)
					&& specialtyList.get(0).endtime != null && !TextUtils.isEmpty(specialtyList.get(0).endtime)) {
				time = getTime(specialtyList.get(0).starttime,specialtyList.get(0).endtime);
			}
			
			if (!TextUtils.isEmpty(specialtyList.get(0).courseFull)) {
				iCourseName.setText(specialtyList.get(0).courseFull);
			}
			if ( !TextUtils.isEmpty(specialtyList.get(0).courseCode)) {
				iCourseCode.setText(specialtyList.get(0).courseCode);
			}
			
			if (!TextUtils.isEmpty(specialtyList.get(0).courseSubject)) {
				courseSubject.setText(specialtyList.get(0).courseSubject);
			}
			
			if (!TextUtils.isEmpty(specialtyList.get(0).organization)) {
				courseOrganization.setText(specialtyList.get(0).organization);
			}
			
			// When both parts are present the text is "catname > subclass", e.g. "Math > Algebra".
			// With only one part that part is shown, and with neither the view keeps its text.
			if (!TextUtils.isEmpty(specialtyList.get(0).catname) && !TextUtils.isEmpty(specialtyList.get(0).subclass)) {
				
				courseCategory.setText(specialtyList.get(0).catname + " > " + specialtyList.get(0).subclass);
			} else {
				
				if (!TextUtils.isEmpty(specialtyList.get(0).catname)) {
					courseCategory.setText(specialtyList.get(0).catname);
				}
				if (!TextUtils.isEmpty(specialtyList.get(0).subclass)) {
					courseCategory.setText(specialtyList.get(0).subclass);
				}
			}
			
			if (!TextUtils.isEmpty(time)) {
				startTime.setText(time);
			}
			if (!TextUtils.isEmpty(specialtyList.get(0).courseDescription)) {
				courseDescription.setText(specialtyList.get(0).courseDescription);
			}
			if (!TextUtils.isEmpty(specialtyList.get(0).courseFull)) {
				courseName.setText(specialtyList.get(0).courseFull);
			}
			if (!TextUtils.isEmpty(specialtyList.get(0).courseCode)) {
				courseCode.setText("课程代码：" + specialtyList.get(0).courseCode);
			}
			
			//直接获取到网络接口图片url，并加载图片
			if (!TextUtils.isEmpty(specialtyList.get(0).courseIcon)) {
				// Loads the course icon into the header ImageView; the listener then reuses the
				// loaded bitmap for the blurred title background.
				ImageLoader.getInstance().displayImage(Formater.formatUrl("courses.example",specialtyList.get(0).courseIcon), resourceIcon, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						if (loadedImage != null) {
							// The options decode as RGB_565, so an ARGB_8888 copy is made before
							// blurring, while loadedImage itself stays in the ImageView.
							Bitmap bitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, false);
							Bitmap bitmap2 = BitmapUtils.blurBitmap(bitmap, getApplicationContext());
							
							Drawable drawable = new BitmapDrawable(bitmap2);
							titleIcon.setBackgroundDrawable(drawable);
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Log.i(tag, "取消了加载图片的请求");
						
					}
				});
				
			}
			
			
			// Rebuilds the abstract link with the real description, replacing the placeholder set
			// in initView.
			courseAbstract.setClickable(true);  
			courseAbstract.setMovementMethod(LinkMovementMethod.getInstance());
			
			ClickableSpan clickableSpan = new ClickableSpan() {
	            @Override
	            public void onClick(View widget) {
	            	
	            	informationSelected();
	            	
	                
	            }
	        };
	        
	        String text = "";
	        description = specialtyList.get(0).courseDescription;
	        // Descriptions over 60 characters are cut to their first 60. An 80-character text
	        // becomes "课程简介：" plus 60 characters plus "...更多", 70 characters in all, with the link
	        // spans on the last five.
	        if(!TextUtils.isEmpty(description)){
	        	if(description.length() <= 60)
	        		text = "课程简介：" + description + "...更多";
	        	else
	        		text = "课程简介：" + description.substring(0, 60) + "...更多";
	        }else{
	        	text = "课程简介：...更多";
	        }
			SpannableString spannableString = new SpannableString(text); 
			spannableString.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
			spannableString.setSpan(new TextAppearanceSpan(this, R.style.categoryDetailMore), text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			courseAbstract.setText(spannableString); 
		}else{
			// Without course data the placeholder link is set again, still opening the information
			// tab.
			courseAbstract.setClickable(true);  
			courseAbstract.setMovementMethod(LinkMovementMethod.getInstance());
			
			ClickableSpan clickableSpan = new ClickableSpan() {
	            @Override
	            public void onClick(View widget) {
	            	
	            	informationSelected();
	            	
	                
	            }
	        };
	        
			String text = "课程简介：...更多";
			SpannableString spannableString = new SpannableString(text); 
			spannableString.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
			spannableString.setSpan(new TextAppearanceSpan(this, R.style.categoryDetailMore), text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			courseAbstract.setText(spannableString);  
		}
	}
	
	/**
	 * 获取专业课数据，进行列表展示
	 */
	private void loadData(boolean isRefresh) {
		
		// Requests the course info for id. Only status 1 with a non-empty data list changes state;
		// any other reply is dropped and errors are only logged, so the screen keeps its
		// placeholders.
		NetworkTask task = new HttpClientNetworkTask(NetworkTask.GET);
		
		task.execute(Formater.formatUrl("courses.example","clientInterface/tbCourseController/getCourseInfo.do?id=") + id);

		task.setResponceLintener(new NetworkTask.ResponceLintener() {
			
			@Override
			public void onSuccess(String responce) {
				
				// JsonTool maps the raw reply onto CategoryCourseSpecialty, whose status and data
				// fields decide whether it is used.
				CategoryCourseSpecialty courseList = JsonTool.toBean(responce, CategoryCourseSpecialty.class);
				if (1 == courseList.status && courseList.data != null && courseList.data.size() > 0) {
						specialtyList.clear();
						specialtyList.addAll(courseList.data);
						
						Log.i("text", "specialtyList=" + specialtyList.get(0).courseDescription);
						// The resource list is requested only after course info has succeeded, and
						// initData then fills the views from element 0.
						loadDetailData();
						initData();
					
				}
				
			}
 
			@Override
			public void onError(String message) {
				
				Log.i("text", "执行到了错误的回调，错误信息：" + message);
				
				Log.e(tag, message);
			}
		});
	}

	/**
	 * 刷新回调
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// Refresh reloads only the resources; loadDetailData ends the refresh indicator in both
		// its callbacks.
		loadDetailData();
		
		
	}
	
	/**
	 * Left empty because the list mode set in initView only offers pulling from the start.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	
	
	/**
	 * Renders resourceList with three row layouts chosen by resourceType, caching child views in a
	 * holder stored as the row's tag. It reads the list it was given, not a copy, so once notified
	 * it shows whatever the activity last put into resourceList.
	 */
	class CourseListViewAdapter extends BaseAdapter {
			 
		private Context mContext;
		private List<CourseDetailResource.Resource> mCourseResources;
		
		/**
		 * Keeps the caller's list and builds one inflater from mContext for all rows.
		 */
		public CourseListViewAdapter(Context mContext,List<CourseDetailResource.Resource> list) {
			super();
			this.mContext = mContext;
			this.mCourseResources = list;
			inflater = LayoutInflater.from(this.mContext);
		}
	 
		@Override
		public int getCount() {
			// Counts the shared list directly, so a refill shows up after notifyDataSetChanged.
			return mCourseResources.size();
		}
	 
		@Override
		public Object getItem(int position) {
			return mCourseResources.get(position);
		}
	 
		@Override
		public long getItemId(int position) {
			return position;
		}
	 
		LayoutInflater inflater;
		/**
		 * Type values start at 1, not 0; ListView requires each to be below getViewTypeCount,
		 * which returns 4 and so covers all three.
		 */
		final int TYPE_1 = 1;
		final int TYPE_2 = 2;
		final int TYPE_3 = 3;
		
		/**
		 * Cached views of the generic resource row inflated from item_course_resource.
		 */
		class ViewHolder1 {
			ImageView ivIcon;
			TextView resourceName; 
			TextView author; 
			TextView publisher; 
			TextView price;
			TextView pricePrefix;
			TextView evaluate;
			TextView discountPrice;
		}
		
		class ViewHolder2{
			ImageView bookIcon;
			TextView bookName;
			TextView bookAuthor;
			TextView bookPublisher;
			TextView bookPrice;
			TextView bookPricePrefix;
			TextView bookType;
			TextView bookEvaluate;
			TextView bookDiscountPrice;
		}
		
		class ViewHolder3{
			ImageView paperIcon;
			TextView paperName;
			TextView paperPrice;
			TextView paperPricePrefix;
			TextView paperType;
			TextView discountPrice3;
		}
		@Override
		public int getItemViewType(int position) {
			
			// Maps resourceType "0" to the ebook layout (TYPE_2), "1" to the paper layout (TYPE_3)
			// and any other number to TYPE_1. A null or non-numeric value makes Integer.parseInt
			// throw NumberFormatException.
			int type = Integer.parseInt(mCourseResources.get(position).resourceType);
			
			int result = 1;
			
			switch (type) {
			case 0:
				result = TYPE_2;
				break;
				
			case 1:
				result = TYPE_3;
				break;
				
			default:
				result = TYPE_1;
				break;
			}
			
			return result;
		}
		
		@Override
		public int getViewTypeCount() {
			// Every value getItemViewType returns is below this count, so the recycler can keep
			// views of different layouts apart.
			return 4;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder1 mHolder1 = null;
			ViewHolder2 mHolder2 = null;
			ViewHolder3 mHolder3 = null;
			
			// A new row is inflated and its holder stored as the tag. A recycled row's tag is cast
			// back to the holder of the same type, which works because ListView only hands back
			// convertViews of the type getItemViewType reports.
			int type = getItemViewType(position);
			if(convertView == null){
				
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.item_course_resource, null);
					mHolder1 = new ViewHolder1();
					mHolder1.ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon_item);
					mHolder1.resourceName = (TextView)convertView.findViewById(R.id.tv_course_resource_name); 
					mHolder1.author = (TextView)convertView.findViewById(R.id.tv_course_resource_author); 
					mHolder1.publisher = (TextView)convertView.findViewById(R.id.tv_course_resource_publisher); 
					mHolder1.price = (TextView)convertView.findViewById(R.id.tv_course_resource_price);
					mHolder1.pricePrefix = (TextView)convertView.findViewById(R.id.tv_course_resource_price_symbol);
					mHolder1.evaluate = (TextView)convertView.findViewById(R.id.tv_course_resource_evaluate);
					mHolder1.discountPrice = (TextView)convertView.findViewById(R.id.tv_course_resource_discount_price);
					convertView.setTag(mHolder1);
					break;
				
				case TYPE_2:
					convertView = inflater.inflate(R.layout.item_course_detail_resource_ebook, null);
					
					mHolder2 = new ViewHolder2();
					
					mHolder2.bookIcon = (ImageView)convertView.findViewById(R.id.iv_resource_book_icon);
					mHolder2.bookName = (TextView)convertView.findViewById(R.id.tv_book_name);
					mHolder2.bookAuthor = (TextView)convertView.findViewById(R.id.tv_book_author);
					mHolder2.bookPublisher = (TextView)convertView.findViewById(R.id.tv_book_publisher);
					mHolder2.bookPrice = (TextView)convertView.findViewById(R.id.tv_book_price);
					mHolder2.bookPricePrefix = (TextView)convertView.findViewById(R.id.tv_book_price_symbol);
					mHolder2.bookType = (TextView)convertView.findViewById(R.id.tv_book_type);
					mHolder2.bookEvaluate = (TextView)convertView.findViewById(R.id.tv_book_evaluate);
					mHolder2.bookDiscountPrice = (TextView)convertView.findViewById(R.id.tv_book_discount_price);
					
					convertView.setTag(mHolder2);
					break;
					
					
				case TYPE_3:
					convertView = inflater.inflate(R.layout.item_course_detail_resource_papers, null);
					mHolder3 = new ViewHolder3();
					
					mHolder3.paperIcon= (ImageView)convertView.findViewById(R.id.iv_course_detail_paper_icon);
					mHolder3.paperName= (TextView)convertView.findViewById(R.id.tv_paper_name);
					mHolder3.paperPrice = (TextView)convertView.findViewById(R.id.tv_paper_price);
					mHolder3.paperPricePrefix = (TextView)convertView.findViewById(R.id.tv_paper_price_symbol);
					mHolder3.paperType = (TextView)convertView.findViewById(R.id.tv_paper_type);
					mHolder3.discountPrice3 = (TextView)convertView.findViewById(R.id.tv_paper_discount_price1);
					
					convertView.setTag(mHolder3);
					break;
				}
				
			}else{
				switch (type) {
				case TYPE_1:
					mHolder1 = (ViewHolder1)convertView.getTag();
					break;
					
				case TYPE_2:
					mHolder2 = (ViewHolder2)convertView.getTag();
					break;
					
				case TYPE_3:
					mHolder3 = (ViewHolder3)convertView.getTag();
					break;
				}
			}
			
			
			switch (type) {
			case TYPE_1:
				
				
				if (mCourseResources.size()>0) {
					
					// The default cover is set first so that a recycled row does not keep the
					// previous item's image while the new one loads.
					mHolder1.ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.book_cover));
					if(!TextUtils.isEmpty(mCourseResources.get(position).resourceIcon)){
						
						ImageLoader.getInstance().displayImage(Formater.formatUrl("courses.example",mCourseResources.get(position).resourceIcon) ,mHolder1.ivIcon,options);
					}
					
					if (!TextUtils.isEmpty(mCourseResources.get(position).resourceAuthor)) {
							mHolder1.author.setText(mCourseResources.get(position).resourceAuthor);
					}else {
						
						mHolder1.author.setText("");
					}
					
					//图书资源好评 率为空时的问题
					if (TextUtils.isEmpty(mCourseResources.get(position).gcommentCountRate) || TextUtils.isEmpty(mCourseResources.get(position).commentCount)) {
						mHolder1.evaluate.setVisibility(View.INVISIBLE);
					} else {
						
						if (!mCourseResources.get(position).gcommentCountRate.equals("0%")) {
							mHolder1.evaluate.setVisibility(View.VISIBLE);
							
							mHolder1.evaluate.setText(mCourseResources.get(position).gcommentCountRate + "好评(" + mCourseResources.get(position).commentCount + "人)");
						} else {
							
							mHolder1.evaluate.setVisibility(View.INVISIBLE);
						}
						
					}
					
					
					// Price views are made visible again first because a recycled row may have
					// hidden them further down.
					mHolder1.pricePrefix.setVisibility(View.VISIBLE);
					mHolder1.price.setVisibility(View.VISIBLE);
					
					// A zero list price shows "免费" with an empty prefix, and the strike-through
					// flag is left as it was.
					if(mCourseResources.get(position).resourcePrice == 0f){
						mHolder1.pricePrefix.setText("");
						mHolder1.price.setText("免费");
					}else{
						mHolder1.pricePrefix.setText("定价:¥");
						
						// Clearing the strike-through flag removes a strike left by a recycled row.
						if (TextUtils.isEmpty(mCourseResources.get(position).resourceDiscountPrice)||(mCourseResources.get(position).resourcePrice == 0)) {
							//没有折扣后的价格显示原来的价格
							mHolder1.price.getPaint().setFlags(mHolder1.price.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						} else {
							//有折扣后的价格加上摘掉效果
							mHolder1.price.getPaint().setFlags(mHolder1.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}
						
						mHolder1.price.setText(mCourseResources.get(position).resourcePrice + "");
					}
					
					// With a discount string, the discount field shows "¥" plus that string, or
					// "免费" when the list price is 0. The struck list price is hidden when both
					// values are equal: price 30.0 with discount "30" shows only "¥30", while
					// discount "25" shows a struck "30.0" beside "¥25". Without a discount the
					// list-price views are hidden and the discount field shows the list price,
					// e.g. "¥30.0".
					if (null != mCourseResources.get(position).resourceDiscountPrice && !TextUtils.isEmpty(mCourseResources.get(position).resourceDiscountPrice)) {
						//有折扣后的的价格
						if (mCourseResources.get(position).resourcePrice == 0 && mCourseResources.get(position).resourceDiscountPrice != null) {
							//定价为免费的时候
							mHolder1.discountPrice.setText("免费");
						} else {
							
							mHolder1.discountPrice.setText("¥" + mCourseResources.get(position).resourceDiscountPrice);
						}
						
						//定价前缀不显示
						if (mCourseResources.get(position).resourcePrice == (Float.parseFloat(mCourseResources.get(position).resourceDiscountPrice))) {
							mHolder1.pricePrefix.setVisibility(View.GONE);
							mHolder1.price.setVisibility(View.GONE);
						} else {
							
							mHolder1.pricePrefix.setVisibility(View.VISIBLE);
							mHolder1.price.setVisibility(View.VISIBLE);
						}
					} else {
						//无折扣后的显示
						//折扣价格都为空的时候 两个都不显示
						mHolder1.pricePrefix.setVisibility(View.GONE);
						mHolder1.price.setVisibility(View.GONE);
						
						if (mCourseResources.get(position).resourcePrice == 0) {
							mHolder1.discountPrice.setText("免费");
						} else {
							
							mHolder1.discountPrice.setText("¥" + mCourseResources.get(position).resourcePrice);
						}
					}
					
					
					if (!TextUtils.isEmpty(mCourseResources.get(position).resourcePublish)) {
						mHolder1.publisher.setText(mCourseResources.get(position).resourcePublish);
					} else {
						
						mHolder1.publisher.setText("");
					}
					if (!TextUtils.isEmpty(mCourseResources.get(position).resourceName)) {
						mHolder1.resourceName.setText(mCourseResources.get(position).resourceName);
					}
				}
				
				break;
				
			// Ebook rows follow the same price rules as TYPE_1, except that a zero list price
			// keeps the prefix "定价:" beside "免费".
			case TYPE_2:
				
				if (!TextUtils.isEmpty(mCourseResources.get(position).resourceName)) {
					mHolder2.bookName.setText(mCourseResources.get(position).resourceName);
				}
				if (!TextUtils.isEmpty(mCourseResources.get(position).resourceAuthor)) {
					mHolder2.bookAuthor.setText(mCourseResources.get(position).resourceAuthor);
				} else {
					
					mHolder2.bookAuthor.setText("");
				}
				
				/************************************价格设置**************************************************************/	
				mHolder2.bookPricePrefix.setVisibility(View.VISIBLE);
				mHolder2.bookPrice.setVisibility(View.VISIBLE);
				
				if (0 == mCourseResources.get(position).resourcePrice) {
					mHolder2.bookPricePrefix.setText("定价:");
					mHolder2.bookPrice.setText("免费");
				} else {
					
					mHolder2.bookPricePrefix.setText("定价:¥");
					
					if (TextUtils.isEmpty(mCourseResources.get(position).resourceDiscountPrice)||(mCourseResources.get(position).resourcePrice == 0)) {
						//没有折扣后的价格显示原来的价格
						mHolder2.bookPrice.getPaint().setFlags(mHolder2.bookPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						//有折扣后的价格加上摘掉效果
						mHolder2.bookPrice.getPaint().setFlags(mHolder2.bookPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					
					mHolder2.bookPrice.setText(mCourseResources.get(position).resourcePrice + "");
				}
				
				if (null != mCourseResources.get(position).resourceDiscountPrice && !TextUtils.isEmpty(mCourseResources.get(position).resourceDiscountPrice)) {
					//有折扣后的的价格
					
					if (0 == mCourseResources.get(position).resourcePrice ) {
						//定价为免费的时候
						mHolder2.bookDiscountPrice.setText("免费");
					} else {
						
						mHolder2.bookDiscountPrice.setText("¥" + mCourseResources.get(position).resourceDiscountPrice);
					}
					
					
					//定价前缀不显示
					if (mCourseResources.get(position).resourcePrice == (Float.parseFloat(mCourseResources.get(position).resourceDiscountPrice))) {
						mHolder2.bookPricePrefix.setVisibility(View.GONE);
						mHolder2.bookPrice.setVisibility(View.GONE);
					} else {
						
						mHolder2.bookPricePrefix.setVisibility(View.VISIBLE);
						mHolder2.bookPrice.setVisibility(View.VISIBLE);
					}
				} else {
					//无折扣后的显示
					//折扣价格都为空的时候 两个都不显示
					mHolder2.bookPricePrefix.setVisibility(View.GONE);
					mHolder2.bookPrice.setVisibility(View.GONE);
					
					
					if (mCourseResources.get(position).resourcePrice == 0) {
						mHolder2.bookDiscountPrice.setText("免费");
					} else {
						
						mHolder2.bookDiscountPrice.setText("¥" + mCourseResources.get(position).resourcePrice);
					}
				}
				
				/************************************图书信息设置**************************************************************/	
				if (!TextUtils.isEmpty(mCourseResources.get(position).resourcePublish)) {
					mHolder2.bookPublisher.setText(mCourseResources.get(position).resourcePublish);
				} else {
					
					mHolder2.bookPublisher.setText("");
				}
				
				
				//图书资源好评 率为空时的问题
				if (TextUtils.isEmpty(mCourseResources.get(position).gcommentCountRate) || TextUtils.isEmpty(mCourseResources.get(position).commentCount)) {
					mHolder2.bookEvaluate.setVisibility(View.INVISIBLE);
				} else {
					
					if (!mCourseResources.get(position).gcommentCountRate.equals("0%")) {
						mHolder2.bookEvaluate.setVisibility(View.VISIBLE);
						
						mHolder2.bookEvaluate.setText(mCourseResources.get(position).gcommentCountRate + "好评(" + mCourseResources.get(position).commentCount + "人)");
					} else {
						
						mHolder2.bookEvaluate.setVisibility(View.INVISIBLE);
					}
					
				}
				
				//图书类型为空的问题
				if (!TextUtils.isEmpty(mCourseResources.get(position).goods_form_alias)) {
					
					Log.i("", "mCourseResources.get(position).goods_form_alias: " + mCourseResources.get(position).goods_form_alias);
					
					mHolder2.bookType.setText(mCourseResources.get(position).goods_form_alias);
					mHolder2.bookType.setVisibility(View.VISIBLE);
				} else {
					
					mHolder2.bookType.setVisibility(View.INVISIBLE);
				}
				
				//图书封面
				mHolder2.bookIcon.setImageDrawable(getResources().getDrawable(R.drawable.book_cover));
				// Ebook covers are passed to the loader as given, with only a null check, whereas
				// TYPE_1 and TYPE_3 icons are first expanded with Formater.formatUrl.
				if (mCourseResources.get(position).resourceIcon != null) {
					ImageLoader.getInstance().displayImage(mCourseResources.get(position).resourceIcon ,mHolder2.bookIcon,options);
				}
				
				break;
			// Paper rows share the ebook price rules, and their type label is always the fixed
			// text "试卷".
			case TYPE_3:
				
				if (!TextUtils.isEmpty(mCourseResources.get(position).resourceName)) {
					mHolder3.paperName.setText(mCourseResources.get(position).resourceName);
				}
				
				mHolder3.paperPricePrefix.setVisibility(View.VISIBLE);
				mHolder3.paperPrice.setVisibility(View.VISIBLE);
				
				if (0 == mCourseResources.get(position).resourcePrice) {
					mHolder3.paperPricePrefix.setText("定价:");
					mHolder3.paperPrice.setText("免费");
				} else {
					
					mHolder3.paperPricePrefix.setText("定价:¥");
					
					if (TextUtils.isEmpty(mCourseResources.get(position).resourceDiscountPrice)||(mCourseResources.get(position).resourcePrice == 0)) {
						//没有折扣后的价格显示原来的价格
						mHolder3.paperPrice.getPaint().setFlags(mHolder3.paperPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						//有折扣后的价格加上摘掉效果
						mHolder3.paperPrice.getPaint().setFlags(mHolder3.paperPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					
					mHolder3.paperPrice.setText(mCourseResources.get(position).resourcePrice + "");
				}
				
				if (null != mCourseResources.get(position).resourceDiscountPrice && !TextUtils.isEmpty(mCourseResources.get(position).resourceDiscountPrice)) {
					//有折扣后的的价格
					
					if (0 == mCourseResources.get(position).resourcePrice ) {
						//定价为免费的时候
						mHolder3.discountPrice3.setText("免费");
					} else {
						
						mHolder3.discountPrice3.setText("¥" + mCourseResources.get(position).resourceDiscountPrice);
					}
					
					
					//定价前缀不显示
					if (mCourseResources.get(position).resourcePrice == (Float.parseFloat(mCourseResources.get(position).resourceDiscountPrice))) {
						mHolder3.paperPrice.setVisibility(View.GONE);
						mHolder3.paperPricePrefix.setVisibility(View.GONE);
					} else {
						
						mHolder3.paperPrice.setVisibility(View.VISIBLE);
						mHolder3.paperPricePrefix.setVisibility(View.VISIBLE);
					}
				} else {
					//无折扣后的显示
					//折扣价格都为空的时候 两个都不显示
					mHolder3.paperPrice.setVisibility(View.GONE);
					mHolder3.paperPricePrefix.setVisibility(View.GONE);
					
					
					if (mCourseResources.get(position).resourcePrice == 0) {
						mHolder3.discountPrice3.setText("免费");
					} else {
						
						mHolder3.discountPrice3.setText("¥" + mCourseResources.get(position).resourcePrice);
					}
				}
				
				mHolder3.paperType.setText("试卷");
				mHolder3.paperIcon.setImageDrawable(getResources().getDrawable(R.drawable.book_cover));
				if (!TextUtils.isEmpty(mCourseResources.get(position).resourceIcon)) {
					ImageLoader.getInstance().displayImage(Formater.formatUrl("courses.example",mCourseResources.get(position).resourceIcon) ,mHolder3.paperIcon,options);
				}
				
				break;

			}
				
				
			return convertView;
		}
	}

	
	/**
	 * 资源选择
	 */
	public void resourceSelected() {
		
		// The selected tab is shown by disabling its label, which also stops it from being tapped
		// again; the other label is re-enabled.
		mResource.setEnabled(false);
		mInformation.setEnabled(true);
		informationLayout.setVisibility(View.GONE);
		resourceLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 信息选择
	 */
	public void informationSelected() {
		
		// Mirror of resourceSelected; it is also reached from the "更多" link in the abstract.
		mInformation.setEnabled(false);
		mResource.setEnabled(true);
		informationLayout.setVisibility(View.VISIBLE);
		resourceLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载课程的资源列表数据
	 */
	private void loadDetailData() {
		
		// Requests the resources of course id and ends the pull-to-refresh indicator first in both
		// callbacks. Only status 1 with a non-empty list replaces resourceList; an empty or failed
		// reply leaves the previous rows on screen.
		String url = "clientInterface/tbCourseClientController/getCourseResourceByCourseId.do?courseId=";
		NetworkTask task = new HttpClientNetworkTask(NetworkTask.GET);
		task.execute(Formater.formatUrl("courses.example",url) + id);

		task.setResponceLintener(new NetworkTask.ResponceLintener() {
			
			@Override
			public void onSuccess(String responce) {
				
					CategoryCourseDetailActivity.this.courseListView.onRefreshComplete();
					
					CourseDetailResource courseList = JsonTool.toBean(responce, CourseDetailResource.class);
					if (1 == courseList.status && courseList.data != null && courseList.data.size() > 0) {
							// Cleared and refilled in place because mAdapter holds this same list;
							// notifyDataSetChanged then redraws the rows.
							resourceList.clear();
							resourceList.addAll(courseList.data);
							
							mAdapter.notifyDataSetChanged();
					}
				
			}
 
			@Override
			public void onError(String message) {
				CategoryCourseDetailActivity.this.courseListView.onRefreshComplete();
				Log.e(tag, message);
			}
		});
	}
	
	
	/** 日期格式转换函数*/
	private String getTime(String startTime,String endTime) {
		
		// Both arguments are epoch milliseconds as decimal strings, and SimpleDateFormat formats
		// each Long as a date in the device's default time zone. In UTC, "0" and "86400000" give
		// "1970-01-01至1970-01-02". A non-numeric string makes Long.parseLong throw.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(Long.parseLong(startTime)) + "至" + sdf.format(Long.parseLong(endTime));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row position is read as one ahead of resourceList, so position 1 opens
		// resourceList.get(0). Type "0" opens GoodsDetailActivity and type "1" opens
		// PaperDetailActivity, both receiving resourceId under the "bookId" extra; other types
		// open nothing.
		if(resourceList != null && resourceList.size() > 0){
			
			if(resourceList.get(position-1).resourceType.equals("0")){
				
				Intent intent = new Intent(CategoryCourseDetailActivity.this,GoodsDetailActivity.class);
				
				if (resourceList.get(position-1).resourceId != null) {
					intent.putExtra("bookId", resourceList.get(position-1).resourceId);
				}
				startActivity(intent);
			}
			
			if(resourceList.get(position-1).resourceType.equals("1")){
				
				Intent intent = new Intent(CategoryCourseDetailActivity.this,PaperDetailActivity.class);
				
				if (resourceList.get(position-1).resourceId != null) {
					intent.putExtra("bookId", resourceList.get(position-1).resourceId);
				}
				startActivity(intent);
			}
		}
	}
	
}
