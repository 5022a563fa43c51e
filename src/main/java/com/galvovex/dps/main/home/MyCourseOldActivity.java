/*
 * Builds a screen of course modules, each with sub-modules and a list of books, and shows one
 * ModuleView per module inside a pull-to-refresh scroll view. onCreate opens the module,
 * sub-module and book SQLite stores and starts a GetModuleDataTask, and so does each
 * pull-to-refresh. In the background getModuleData fetches from the cloud service while Wi-Fi is
 * active, saving every module, sub-module and book to the stores as it goes; otherwise it rebuilds
 * the same structure from those stores, and if neither yields anything it uses a built-in sample
 * set. onPostExecute then rebuilds the views on the UI thread, ends the refresh and hides the
 * loading overlay. mModuleDataList is the state shared between the background step and the UI
 * step; onDestroy clears it and closes the stores.
 */
package com.galvovex.dps.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cf.business.ModuleSQLiteDatabase;
import com.galvovex.dps.db.cf.business.NavTabSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SubModuleSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.Module;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SubModule;
import com.galvovex.dps.db.cloudplatforms.entity.BookResource;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;
import com.galvovex.dps.view.pullable.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, so a pull runs the same load path as the first start.
 */
public class MyCourseOldActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	
	private Context mContext;
    
	private RelativeLayout mTopLayout;
	private PullableScrollView mScrollview;
	private PullToRefreshLayout mPullToRefreshLayout;
	private RelativeLayout mProgressLayout;
	private ProgressBar mProgressBar;
	
	private ImageView mIvTopMenuLeft;
	private EditText mEtTopMenuSearch;
	private TextView mTvTopMenuTitle;
	
	private LinearLayout mModuleLayout;

	/**
	 * The three stores are opened in onCreate, used from the background task for reads and writes,
	 * and closed and nulled in onDestroy.
	 */
	private ModuleSQLiteDatabase mModuleSQLiteData;
	private SubModuleSQLiteDatabase mSubModuleSQLiteData;
	private SaleBookSQLiteDatabase mSaleBookSQLiteData;
	
	private NavTabSQLiteDatabase mNavTabSql;
	
	/**
	 * Written on the background thread by getModuleData and read on the UI thread by
	 * initModuleView in onPostExecute. Each entry pairs a Module with its sub-modules and a map
	 * from sub-module id to that sub-module's books.
	 */
	private ArrayList<ModuleData> mModuleDataList;
	/**
	 * Kept alongside the layout's children so onConfigurationChanged can pass the new orientation
	 * to each module view.
	 */
	private ArrayList<ModuleView> mModuleViews;
	/**
	 * Only ever cleared and nulled in exit; nothing in this class fills it.
	 */
	private ArrayList<SaleBook> mSaleBooks;
	
    private String moduleId;
    
    private ImageWorker mImageWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mycourse_layout);
        
        mContext = this;
        mImageWorker = new ImageWorker(mContext);
        mModuleSQLiteData = new ModuleSQLiteDatabase(mContext);
        mSubModuleSQLiteData = new SubModuleSQLiteDatabase(mContext);
        mSaleBookSQLiteData = new SaleBookSQLiteDatabase(mContext);
		  
		// The views must be found before loadData, because onPostExecute uses mModuleLayout,
		// mPullToRefreshLayout and the progress views.
		initView();
        loadData();
    }
    
    /**
     * Each call starts a new task instance, because an AsyncTask can be executed only once. Both
     * onCreate and onRefresh end up here.
     */
    public void loadData(){
    	Log.i("", "loadData");
		GetModuleDataTask getModuleDataTask = new GetModuleDataTask();
    	getModuleDataTask.execute();
    }
    
    
    private void initView(){
		mProgressLayout = (RelativeLayout) this.findViewById(R.id.progress_layout);
		// The overlay is shown from the start and brought to the front below, so it covers the
		// empty module area until onPostExecute hides it after the first load.
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) this.findViewById(com.syteria.readerx.R.id.progress_bar);
        
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    	mPullToRefreshLayout.setOnRefreshListener(this);
    	
    	mTopLayout = (RelativeLayout) this.findViewById(com.syteria.readerx.R.id.top_layout);
    	
    	mModuleLayout = (LinearLayout) this.findViewById(R.id.module_layout);
    	
        mIvTopMenuLeft =  (ImageView) this.findViewById(R.id.iv_topmenu_left_image);
        mTvTopMenuTitle =  (TextView) this.findViewById(R.id.tv_topmenu_title);
        // Fixed screen title; only the left image has a case in mItemClickListener, so a click on
        // the title does nothing.
        mTvTopMenuTitle.setText("我的课程");
        mIvTopMenuLeft.setOnClickListener(mItemClickListener);
        mTvTopMenuTitle.setOnClickListener(mItemClickListener);
       

		
    	// The pull-state callback is left empty, so pulling only triggers onRefresh and
    	// onLoadMore.
    	mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {
			
			@Override
			public void isShow(boolean isPull) {
				 
			}
		});
		
		// bringToFront moves the overlay above its siblings, so the pull-to-refresh content cannot
		// draw over the loading indicator.
		if(mProgressLayout != null){
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayout.bringToFront();
			if(mProgressBar != null){
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
    }
    
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    
	/**
	 * Removes all children first, so a refresh replaces the module views instead of adding a
	 * second copy. Null entries in the list are skipped. The views list is rebuilt only when there
	 * is data, and every view is given the "course" variant.
	 */
	private void initModuleView() {
		mModuleLayout.removeAllViews();
		if(mModuleDataList != null && mModuleDataList.size() > 0){
			mModuleViews = new ArrayList<ModuleView>();
			for(ModuleData moduleData : mModuleDataList){
				if(moduleData != null){
					ModuleView moduleView = new ModuleView(mContext, moduleData, "course");
					mModuleViews.add(moduleView);
					mModuleLayout.addView(moduleView);
				}
			}
		}
	}
	
	/**
	 * Offline fallback used when neither the network nor the local stores produced any module. It
	 * returns four modules with styles style1 to style4. Each module's sub-module list holds only
	 * its first sub-module, and its book map is keyed by that sub-module's id; module 4's map also
	 * has a key for its second sub-module.
	 */
	private ArrayList<ModuleData> getDefaultModuleData(){
		ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
		
		//模块1
		Module module1 = new Module();
		// Module fields are all strings, including flags and order numbers such as "1" and "0".
		module1.setId("1");
		module1.setModuleName("大学英语");
		module1.setModuleDesc("推荐资源");
		module1.setColumnCode("index");
		module1.setModuleStyle("style1");
		module1.setIsShowModuleName("1");
		module1.setIsSingleKeyword("0");
		module1.setIson("1");
		module1.setOrderNo("1");
		module1.setTbMobileModuleTagList("");
		
		// This list decides which sub-modules the module shows; a sub-module built here but never
		// added to it does not appear.
		ArrayList<SubModule> subModules1 = new ArrayList<SubModule>();
		SubModule subModule11 = new SubModule();
		subModule11.setId("11");
		subModule11.setModuleId("1");
		subModule11.setTagName("");
		subModule11.setModuleName(null);
		subModule11.setColumnCode("index");
		subModule11.setColumnName(null);
		subModule11.setIson("1");
		subModule11.setOrderNo("1");
		
		SubModule subModule12 = new SubModule();
		subModule12.setId("12");
		subModule12.setModuleId("1");
		subModule12.setTagName("主题词2");
		subModule12.setModuleName(null);
		subModule12.setColumnCode("index");
		subModule12.setColumnName(null);
		subModule12.setIson("1");
		subModule12.setOrderNo("2");
		
		// Only subModule11 goes into the list; subModule12 is built but never added.
		subModules1.add(subModule11);
        
        // Sample books carry a sub-module id that ties them to a tab, and an order number that
        // counts from 1 within that tab.
        SaleBook saleBook11 = new SaleBook();
        saleBook11.setSaleBookId("11");
        saleBook11.setSaleBookName("图书11");
        saleBook11.setDescription("图书描述");
        saleBook11.setAuthor("作者");
        saleBook11.setPublish("出版社");
        saleBook11.setPrice("10元");
        saleBook11.setBookType(1);
        saleBook11.setSubModuleId("11");
        saleBook11.setOrderNo("1");
        
        SaleBook saleBook12 = new SaleBook();
        saleBook12.setSaleBookId("12");
        saleBook12.setSaleBookName("图书12");
        saleBook12.setDescription("图书描述");
        saleBook12.setAuthor("作者");
        saleBook12.setPublish("出版社");
        saleBook12.setPrice("10元");
        saleBook12.setBookType(1);
        saleBook12.setSubModuleId("11");
        saleBook12.setOrderNo("2");
        
        SaleBook saleBook13 = new SaleBook();
        saleBook13.setSaleBookId("13");
        saleBook13.setSaleBookName("图书13");
        saleBook13.setDescription("图书描述");
        saleBook13.setAuthor("作者");
        saleBook13.setPublish("出版社");
        saleBook13.setPrice("10元");
        saleBook13.setBookType(1);
        saleBook13.setSubModuleId("11");
        saleBook13.setOrderNo("3");
        
        SaleBook saleBook14 = new SaleBook();
        saleBook14.setSaleBookId("14");
        saleBook14.setSaleBookName("图书14");
        saleBook14.setDescription("图书描述");
        saleBook14.setAuthor("作者");
        saleBook14.setPublish("出版社");
        saleBook14.setPrice("10元");
        saleBook14.setBookType(1);
        saleBook14.setSubModuleId("11");
        saleBook14.setOrderNo("4");
        
        SaleBook saleBook15 = new SaleBook();
        saleBook15.setSaleBookId("15");
        saleBook15.setSaleBookName("图书15");
        saleBook15.setDescription("图书描述");
        saleBook15.setAuthor("作者");
        saleBook15.setPublish("出版社");
        saleBook15.setPrice("10元");
        saleBook15.setBookType(1);
        saleBook15.setSubModuleId("11");
        saleBook15.setOrderNo("5");
        
        SaleBook saleBook16 = new SaleBook();
        saleBook16.setSaleBookId("16");
        saleBook16.setSaleBookName("图书16");
        saleBook16.setDescription("图书描述");
        saleBook16.setAuthor("作者");
        saleBook16.setPublish("出版社");
        saleBook16.setPrice("10元");
        saleBook16.setBookType(1);
        saleBook16.setSubModuleId("11");
        saleBook16.setOrderNo("6");
        
        SaleBook saleBook17 = new SaleBook();
        saleBook17.setSaleBookId("17");
        saleBook17.setSaleBookName("图书17");
        saleBook17.setDescription("图书描述");
        saleBook17.setAuthor("作者");
        saleBook17.setPublish("出版社");
        saleBook17.setPrice("10元");
        saleBook17.setBookType(1);
        saleBook17.setSubModuleId("12");
        saleBook17.setOrderNo("1");
        
        SaleBook saleBook18 = new SaleBook();
        saleBook18.setSaleBookId("18");
        saleBook18.setSaleBookName("图书18");
        saleBook18.setDescription("图书描述");
        saleBook18.setAuthor("作者");
        saleBook18.setPublish("出版社");
        saleBook18.setPrice("10元");
        saleBook18.setBookType(1);
        saleBook18.setSubModuleId("12");
        saleBook18.setOrderNo("2");
        
        
        // Six sample books for sub-module 11; the two for sub-module 12 go into their own list.
        ArrayList<SaleBook> saleBooks11 = new ArrayList<SaleBook>();
        saleBooks11.add(saleBook11);
        saleBooks11.add(saleBook12);
        saleBooks11.add(saleBook13);
        saleBooks11.add(saleBook14);
        saleBooks11.add(saleBook15);
        saleBooks11.add(saleBook16);
        
        ArrayList<SaleBook> saleBooks12 = new ArrayList<SaleBook>();
        saleBooks12.add(saleBook17);
        saleBooks12.add(saleBook18);
        
        
		// The map key is the sub-module's id ("11"), the same key the network and database paths
		// use, so ModuleView can look up books per tab the same way whatever the source.
		HashMap<String, ArrayList<SaleBook>> saleBookMap1 = new HashMap<String, ArrayList<SaleBook>>();
        saleBookMap1.put(subModule11.getId(), saleBooks11);
        
        // ModuleData bundles the three parts; the same three setters are called on the network and
        // database paths.
        ModuleData moduleData1 = new ModuleData();
        moduleData1.setModule(module1);
        moduleData1.setSubModules(subModules1);
        moduleData1.setSaleBookMap(saleBookMap1);
        
        //模块2
        Module module2 = new Module();
        module2.setId("2");
        module2.setModuleName("管理学");
        module2.setModuleDesc("热销排行");
        module2.setColumnCode("index");
        module2.setModuleStyle("style2");
        module2.setIsShowModuleName("1");
        module2.setIsSingleKeyword("0");
        module2.setIson("1");
        module2.setOrderNo("2");
        module2.setTbMobileModuleTagList("");
        
        ArrayList<SubModule> subModules2 = new ArrayList<SubModule>();
		
		SubModule subModule21 = new SubModule();
		subModule21.setId("21");
		subModule21.setModuleId("2");
		subModule21.setTagName("");
		subModule21.setModuleName(null);
		subModule21.setColumnCode("index");
		subModule21.setColumnName(null);
		subModule21.setIson("1");
		subModule21.setOrderNo("1");
		
		SubModule subModule22 = new SubModule();
		subModule22.setId("22");
		subModule22.setModuleId("2");
		subModule22.setTagName("主题词2");
		subModule22.setModuleName(null);
		subModule22.setColumnCode("index");
		subModule22.setColumnName(null);
		subModule22.setIson("1");
		subModule22.setOrderNo("2");
		
		subModules2.add(subModule21);
        
        SaleBook saleBook21 = new SaleBook();
        saleBook21.setSaleBookId("21");
        saleBook21.setSaleBookName("图书21");
        saleBook21.setDescription("图书描述");
        saleBook21.setAuthor("作者");
        saleBook21.setPublish("出版社");
        saleBook21.setPrice("10元");
        saleBook21.setBookType(1);
        saleBook21.setSubModuleId("21");
        saleBook21.setOrderNo("1");
        
        SaleBook saleBook22 = new SaleBook();
        saleBook22.setSaleBookId("22");
        saleBook22.setSaleBookName("图书22");
        saleBook22.setDescription("图书描述");
        saleBook22.setAuthor("作者");
        saleBook22.setPublish("出版社");
        saleBook22.setPrice("10元");
        saleBook22.setBookType(1);
        saleBook22.setSubModuleId("22");
        saleBook22.setOrderNo("2");
        
        SaleBook saleBook23 = new SaleBook();
        saleBook23.setSaleBookId("23");
        saleBook23.setSaleBookName("图书23");
        saleBook23.setDescription("图书描述");
        saleBook23.setAuthor("作者");
        saleBook23.setPublish("出版社");
        saleBook23.setPrice("10元");
        saleBook23.setBookType(1);
        saleBook23.setSubModuleId("22");
        saleBook23.setOrderNo("1");
        
        SaleBook saleBook24 = new SaleBook();
        saleBook24.setSaleBookId("24");
        saleBook24.setSaleBookName("图书2");
        saleBook24.setDescription("图书描述");
        saleBook24.setAuthor("作者");
        saleBook24.setPublish("出版社");
        saleBook24.setPrice("10元");
        saleBook24.setBookType(1);
        saleBook24.setSubModuleId("22");
        saleBook24.setOrderNo("2");
        
        ArrayList<SaleBook> saleBooks21 = new ArrayList<SaleBook>();
        saleBooks21.add(saleBook21);
        saleBooks21.add(saleBook22);
        
        ArrayList<SaleBook> saleBooks22 = new ArrayList<SaleBook>();
        saleBooks22.add(saleBook23);
        saleBooks22.add(saleBook24);
        
        
		HashMap<String, ArrayList<SaleBook>> saleBookMap2 = new HashMap<String, ArrayList<SaleBook>>();
		// Like module 1, only the first sub-module's books are mapped here.
		saleBookMap2.put(subModule21.getId(), saleBooks21);
        
        ModuleData moduleData2 = new ModuleData();
        moduleData2.setModule(module2);
        moduleData2.setSubModules(subModules2);
        moduleData2.setSaleBookMap(saleBookMap2);
        
        //模块3
        Module module3 = new Module();
        module3.setId("3");
        module3.setModuleName("大学英语");
        module3.setModuleDesc("童书推荐");
        module3.setColumnCode("index");
        module3.setModuleStyle("style3");
        module3.setIsShowModuleName("1");
        module3.setIsSingleKeyword("0");
        module3.setIson("1");
        module3.setOrderNo("3");
        module3.setTbMobileModuleTagList("");
        
        ArrayList<SubModule> subModules3 = new ArrayList<SubModule>();
		
		SubModule subModule31 = new SubModule();
		subModule31.setId("31");
		subModule31.setModuleId("3");
		subModule31.setTagName("");
		subModule31.setModuleName(null);
		subModule31.setColumnCode("index");
		subModule31.setColumnName(null);
		subModule31.setIson("1");
		subModule31.setOrderNo("1");
		
		SubModule subModule32 = new SubModule();
		subModule32.setId("32");
		subModule32.setModuleId("3");
		subModule32.setTagName("主题词2");
		subModule32.setModuleName(null);
		subModule32.setColumnCode("index");
		subModule32.setColumnName(null);
		subModule32.setIson("1");
		subModule32.setOrderNo("2");
		
		subModules3.add(subModule31);
        
        SaleBook saleBook31 = new SaleBook();
        saleBook31.setSaleBookId("31");
        saleBook31.setSaleBookName("图书31");
        saleBook31.setDescription("图书描述");
        saleBook31.setAuthor("作者");
        saleBook31.setPublish("出版社");
        saleBook31.setPrice("10元");
        saleBook31.setBookType(1);
        saleBook31.setSubModuleId("31");
        saleBook31.setOrderNo("1");
        
        SaleBook saleBook32 = new SaleBook();
        saleBook32.setSaleBookId("32");
        saleBook32.setSaleBookName("图书32");
        saleBook32.setDescription("图书描述");
        saleBook32.setAuthor("作者");
        saleBook32.setPublish("出版社");
        saleBook32.setPrice("10元");
        saleBook32.setBookType(1);
        saleBook32.setSubModuleId("31");
        saleBook32.setOrderNo("2");
        
        SaleBook saleBook33 = new SaleBook();
        saleBook33.setSaleBookId("33");
        saleBook33.setSaleBookName("图书33");
        saleBook33.setDescription("图书描述");
        saleBook33.setAuthor("作者");
        saleBook33.setPublish("出版社");
        saleBook33.setPrice("10元");
        saleBook33.setBookType(1);
        saleBook33.setSubModuleId("32");
        saleBook33.setOrderNo("1");
        
        SaleBook saleBook34 = new SaleBook();
        saleBook34.setSaleBookId("34");
        saleBook34.setSaleBookName("图书34");
        saleBook34.setDescription("图书描述");
        saleBook34.setAuthor("作者");
        saleBook34.setPublish("出版社");
        saleBook34.setPrice("10元");
        saleBook34.setBookType(1);
        saleBook34.setSubModuleId("32");
        saleBook34.setOrderNo("2");
        
        ArrayList<SaleBook> saleBooks31 = new ArrayList<SaleBook>();
        saleBooks31.add(saleBook31);
        saleBooks31.add(saleBook32);
        saleBooks31.add(saleBook33);
        
        ArrayList<SaleBook> saleBooks32 = new ArrayList<SaleBook>();
        // saleBook33 is added to both lists, so the same object appears under two sub-modules.
        saleBooks32.add(saleBook33);
        saleBooks32.add(saleBook34);
        
        
		HashMap<String, ArrayList<SaleBook>> saleBookMap3 = new HashMap<String, ArrayList<SaleBook>>();
		saleBookMap3.put(subModule31.getId(), saleBooks31);
        
        ModuleData moduleData3 = new ModuleData();
        moduleData3.setModule(module3);
        moduleData3.setSubModules(subModules3);
        moduleData3.setSaleBookMap(saleBookMap3);

        //模块4
        Module module4 = new Module();
        module4.setId("4");
        module4.setModuleName("大学英语");
        module4.setModuleDesc("猜你喜欢");
        module4.setColumnCode("index");
        module4.setModuleStyle("style4");
        module4.setIsShowModuleName("1");
        module4.setIsSingleKeyword("0");
        module4.setIson("1");
        module4.setOrderNo("4");
        module4.setTbMobileModuleTagList("");
        
        ArrayList<SubModule> subModules4 = new ArrayList<SubModule>();
		
		SubModule subModule41 = new SubModule();
		subModule41.setId("41");
		subModule41.setModuleId("4");
		subModule41.setTagName("");
		subModule41.setModuleName(null);
		subModule41.setColumnCode("index");
		subModule41.setColumnName(null);
		subModule41.setIson("1");
		subModule41.setOrderNo("1");
		
		SubModule subModule42 = new SubModule();
		subModule42.setId("42");
		subModule42.setModuleId("4");
		subModule42.setTagName("主题词2");
		subModule42.setModuleName(null);
		subModule42.setColumnCode("index");
		subModule42.setColumnName(null);
		subModule42.setIson("1");
		subModule42.setOrderNo("2");
		
		subModules4.add(subModule41);
        
        SaleBook saleBook41 = new SaleBook();
        saleBook41.setSaleBookId("41");
        saleBook41.setSaleBookName("图书41");
        saleBook41.setDescription("图书描述");
        saleBook41.setAuthor("作者");
        saleBook41.setPublish("出版社");
        saleBook41.setPrice("10元");
        saleBook41.setBookType(1);
        saleBook41.setSubModuleId("41");
        saleBook41.setOrderNo("1");
        
        SaleBook saleBook42 = new SaleBook();
        saleBook42.setSaleBookId("42");
        saleBook42.setSaleBookName("图书42");
        saleBook42.setDescription("图书描述");
        saleBook42.setAuthor("作者");
        saleBook42.setPublish("出版社");
        saleBook42.setPrice("10元");
        saleBook42.setBookType(1);
        saleBook42.setSubModuleId("41");
        saleBook42.setOrderNo("2");
        
        SaleBook saleBook43 = new SaleBook();
        saleBook43.setSaleBookId("43");
        saleBook43.setSaleBookName("图书43");
        saleBook43.setDescription("图书描述");
        saleBook43.setAuthor("作者");
        saleBook43.setPublish("出版社");
        saleBook43.setPrice("10元");
        saleBook43.setBookType(1);
        saleBook43.setSubModuleId("42");
        saleBook43.setOrderNo("1");
        
        SaleBook saleBook44 = new SaleBook();
        saleBook44.setSaleBookId("44");
        saleBook44.setSaleBookName("图书44");
        saleBook44.setDescription("图书描述");
        saleBook44.setAuthor("作者");
        saleBook44.setPublish("出版社");
        saleBook44.setPrice("10元");
        saleBook44.setBookType(1);
        saleBook44.setSubModuleId("42");
        saleBook44.setOrderNo("2");
        
        ArrayList<SaleBook> saleBooks41 = new ArrayList<SaleBook>();
        saleBooks41.add(saleBook41);
        saleBooks41.add(saleBook42);
        
        ArrayList<SaleBook> saleBooks42 = new ArrayList<SaleBook>();
        saleBooks42.add(saleBook43);
        saleBooks42.add(saleBook44);
        
        
		HashMap<String, ArrayList<SaleBook>> saleBookMap4 = new HashMap<String, ArrayList<SaleBook>>();
		// Module 4 is the only sample with two map keys, although its sub-module list still holds
		// only subModule41.
		saleBookMap4.put(subModule41.getId(), saleBooks41);
		saleBookMap4.put(subModule42.getId(), saleBooks42);
        
        ModuleData moduleData4 = new ModuleData();
        moduleData4.setModule(module4);
        moduleData4.setSubModules(subModules4);
        moduleData4.setSaleBookMap(saleBookMap4);
        
        
        // Insertion order is display order, because initModuleView adds views in list order.
        moduleDataList.add(moduleData1);
        moduleDataList.add(moduleData2);
        moduleDataList.add(moduleData3);
        moduleDataList.add(moduleData4);
        
		return moduleDataList;
	}
	
	
    /**
     * Only the left top-bar image has an action; the title is also wired to this listener but
     * falls into the default case.
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener(){  
  
        @Override  
        public void onClick(View v) {  
              
            switch(v.getId()){
            case R.id.iv_topmenu_left_image:
            	exit();
                break;
                
                default:
            	break;
            }
        }
          
    };
    
    
	/**
	 * Drops the image worker reference and the book list, then finishes. The stores are not closed
	 * here; onDestroy does that after finish.
	 */
	private void exit(){
		if(mImageWorker != null){
			mImageWorker = null;
		}
		if(mSaleBooks != null){
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		finish();
	}
    
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same cleanup as the top-left button, and the event still goes on to the
		// superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			exit();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Runs on the AsyncTask's background thread, because it does network and database I/O. Once it
	 * returns, mModuleDataList always holds at least the four sample modules, except when Wi-Fi is
	 * off and the module store is already null.
	 */
	private void getModuleData(){

		// Wi-Fi is the only test for the network path; without Wi-Fi the stored copy is used even
		// when another connection exists.
		if(HttpUtils.checkWiFiActive(mContext)){
			// A null result (an error-shaped reply) or an empty one is replaced by the sample data
			// below.
			mModuleDataList = getModuleDataFromNet();
			
		}else{
			// Offline path. A module is included only if the store has at least one sub-module for
			// it, so modules saved without tags never appear offline.
			if(mModuleSQLiteData != null){
				ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
				ArrayList<com.galvovex.dps.db.cf.entity.Module> modules = (ArrayList<com.galvovex.dps.db.cf.entity.Module>) mModuleSQLiteData.getModules();
				if(modules != null && modules.size() >0){
					for(com.galvovex.dps.db.cf.entity.Module module:modules){
						if(mSubModuleSQLiteData != null){
							ArrayList<SubModule> subModules = (ArrayList<SubModule>) mSubModuleSQLiteData.getSubModulesByModuleId(module.getId());
							if(subModules != null && subModules.size() >0){
								
								HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();
								for(SubModule subModule:subModules){
									// Books are read by passing the sub-module id and stored under
									// that same id, the key the network path also uses.
									ArrayList<SaleBook> saleBooks = (ArrayList<SaleBook>) mSaleBookSQLiteData.getSaleBooksByModuleId(subModule.getId());
									saleBookMap.put(subModule.getId(), saleBooks);
								}
								ModuleData moduleData = new ModuleData();
								moduleData.setModule(module);
								moduleData.setSubModules(subModules);
								moduleData.setSaleBookMap(saleBookMap);
								moduleDataList.add(moduleData);
							}
						}
					}
				}
				
				// Assigned even when empty, so an empty store falls through to the sample data
				// below.
				mModuleDataList = moduleDataList;
			}
		}
		
		// Last fallback: with no network data and nothing stored, the screen shows the built-in
		// sample modules instead of staying blank.
		if(mModuleDataList == null || mModuleDataList.size() <= 0){
			mModuleDataList = getDefaultModuleData();
		}
	}
	
	
	/**
	 * Returns the raw reply of the home-module request; callers tell the reply types apart with
	 * instanceof.
	 */
	private Object getModuleFromNet(){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.getHomeModule();
	}
    
	
    /**
     * A JSONObject reply makes the result null; any other reply is cast to CloudData and its data
     * is parsed into Module objects. Each module is saved to the store before its tag list is
     * checked. It gets a ModuleData only when that tag list is not null, and each of its
     * sub-modules is saved and then filled with books by a separate request.
     */
    private ArrayList<ModuleData> getModuleDataFromNet(){
    	Log.i("", "getDataFromNet");
       	ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
		Object modules = getModuleFromNet();
		if(modules instanceof JSONObject){
	    	Log.i("", "getDataFromNet 1111");
			moduleDataList = null;
		}else if(!(modules instanceof JSONObject)){
	    	Log.i("", "getDataFromNet 222");
			// The payload of CloudData is parsed as a JSON array of Module, keeping the server's
			// order.
			ArrayList<com.galvovex.dps.db.cf.entity.Module> dataList = (ArrayList<com.galvovex.dps.db.cf.entity.Module>) CloudPlatformsUtils.getJSONArray(com.galvovex.dps.db.cf.entity.Module.class, ((CloudData) modules).getData());
			if(dataList != null){
		    	Log.i("", "getDataFromNet 333, data size: "+dataList.size());
				for(int i=0; i<dataList.size(); i++){
					com.galvovex.dps.db.cf.entity.Module module = dataList.get(i);
					if(module != null){
						ModuleData moduleData = new ModuleData();
						HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();
						
				    	Log.i("", "dataList "+i+" -id: "+module.getId());
				    	Log.i("", "dataList "+i+" -getModuleName: "+module.getModuleName());
				    	Log.i("", "dataList "+i+" -getModuleDesc: "+module.getModuleDesc());
				    	Log.i("", "dataList "+i+" -getColumnCode: "+module.getColumnCode());
				    	Log.i("", "dataList "+i+" -getModuleStyle: "+module.getModuleStyle());
				    	Log.i("", "dataList "+i+" -getIsShowModuleName: "+module.getIsShowModuleName());
				    	Log.i("", "dataList "+i+" -getIsSingleKeyword: "+module.getIsSingleKeyword());
				    	Log.i("", "dataList "+i+" -getIson: "+module.getIson());
				    	Log.i("", "dataList "+i+" -getOrderno: "+module.getOrderNo());
				    	Log.i("", "dataList "+i+" -getTbMobileModuleTagList: "+module.getTbMobileModuleTagList());
				    	// Saved before the tag check, so a module without a tag list is stored but
				    	// left out of the returned list.
				    	if(mModuleSQLiteData != null){
							mModuleSQLiteData.insertOrUpdate(module);
						}
				    	if(module.getTbMobileModuleTagList() != null){
				    		// The module's tag list field is itself JSON text and is parsed here
				    		// into SubModule objects.
				    		ArrayList<SubModule> subModuleList = (ArrayList<SubModule>) CloudPlatformsUtils.getJSONArray(SubModule.class, module.getTbMobileModuleTagList());
				    		
				    		if(subModuleList != null){
						    	Log.i("", "getDataFromNet 333, data size: "+dataList.size());
				    			for(int j=0; j<subModuleList.size(); j++){
				    				SubModule subModule=subModuleList.get(j);
									if(subModule != null){
								    	Log.i("", "dataList "+j+" -id: "+subModule.getId());
								    	Log.i("", "dataList "+j+" -getModuleId: "+subModule.getModuleId());
								    	Log.i("", "dataList "+j+" -getTagName: "+subModule.getTagName());
								    	Log.i("", "dataList "+j+" -getModuleName: "+subModule.getModuleName());
								    	Log.i("", "dataList "+j+" -getColumnCode: "+subModule.getColumnCode());
								    	Log.i("", "dataList "+j+" -getColumnName: "+subModule.getColumnName());
								    	Log.i("", "dataList "+j+" -getIson: "+subModule.getIson());
								    	Log.i("", "dataList "+j+" -getOrderno: "+subModule.getOrderNo());
								    	if(mSubModuleSQLiteData != null){
								    		mSubModuleSQLiteData.insertOrUpdate(subModule);
								    	}
									
								    	// One book request per sub-module, made one after another
								    	// on this thread, so load time grows with the number of
								    	// tags. How many books to ask for depends on the module's
								    	// style.
								    	ArrayList<SaleBook> saleBookList = getBooksFromNet(module.getId(), subModule.getId(), getModuleShowNum(module.getModuleStyle()));
										// Stored even when the book request returned null, so a
										// sub-module can map to null instead of a list.
										bookDataMap.put(subModule.getId(), saleBookList);
									}
								
								}
				    		}

							moduleData.setModule(module);
							// May be null when the tag list could not be parsed; the module is
							// then added with no sub-modules and an empty book map.
							moduleData.setSubModules(subModuleList);
							moduleData.setSaleBookMap(bookDataMap);
							moduleDataList.add(moduleData);
				    	}
					}
				}
			}
		}
		
		return moduleDataList;
	}
    
    /**
     * Maps a module style to how many books to request. The first matching branch wins, so "hr6"
     * and "vr3" give 6 and "vr3withnum" gives 5. A null or unknown style gives 0; for example, the
     * sample styles "style1" to "style4" would all give 0.
     */
    private int getModuleShowNum(String moduleStyle){
    	int showNum = 0;
    	if(moduleStyle != null){
    		if(moduleStyle.equals("hr6")){
    			showNum = 6;
    		}else if(moduleStyle.equals("vr3withnum")){
    			showNum = 5;
    		}else if(moduleStyle.equals("vr3withnum")){
    			showNum = 3;
    		}else if(moduleStyle.equals("vr3")){
    			showNum = 6;
    		}
    	}
    	return showNum;
    }
    
	/**
	 * Asks the cloud service for up to showNum resources under the given tag (sub-module) id.
	 */
	private Object getModuleBooksFromNet(String tagId, int showNum){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
    	return cloudPlatformsUtils.getModuleResources(tagId, showNum);
	}
    
    /**
     * Turns the resource reply for one sub-module into SaleBook objects. A JSONObject reply makes
     * the result null. Otherwise each non-null resource is copied into a SaleBook tagged with both
     * the module and sub-module ids, added in server order and saved to the book store.
     */
    private ArrayList<SaleBook> getBooksFromNet(String moduleId, String subModuleId, int showNum){
    	Log.i("", "getDataFromNet");
       	ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();
		Object resources = getModuleBooksFromNet(subModuleId, showNum);
		if(resources instanceof JSONObject){
	    	Log.i("", "getDataFromNet 1111");
			saleBookList = null;
		}else if(!(resources instanceof JSONObject)){
	    	Log.i("", "getDataFromNet 222");
			ArrayList<BookResource> dataList = (ArrayList<BookResource>) CloudPlatformsUtils.getJSONArray(BookResource.class, ((CloudData) resources).getData());
			if(dataList != null){
		    	Log.i("", "getDataFromNet 333, data size: "+dataList.size());
				for(int i=0; i<dataList.size(); i++){
					BookResource bookResource = dataList.get(i);
					if(bookResource != null){
						
						
				    	Log.i("", "dataList "+i+" -getResourceId: "+bookResource.getResourceId());
				    	Log.i("", "dataList "+i+" -getResourceName: "+bookResource.getResourceName());
				    	Log.i("", "dataList "+i+" -getResourcePublish: "+bookResource.getResourcePublish());
				    	Log.i("", "dataList "+i+" -getResourcePublish: "+bookResource.getResourcePrice());
				    	Log.i("", "dataList "+i+" -getResourceTypeCode: "+bookResource.getResourceTypeCode());
				    	Log.i("", "dataList "+i+" -getResourceIcon: "+bookResource.getResourceIcon());
				    	
				    	SaleBook saleBook = new SaleBook();
				    	// Only id, name, publisher, price, type and cover are copied from the
				    	// resource; description and author stay unset, unlike in the sample books.
				    	saleBook.setSaleBookId(bookResource.getResourceId());
				    	saleBook.setSaleBookName(bookResource.getResourceName());
				    	saleBook.setPublish(bookResource.getResourcePublish());
				    	saleBook.setPrice(bookResource.getResourcePrice());
				    	// A null or non-numeric type code leaves the book type at whatever SaleBook starts with.
				    	if(bookResource.getResourceTypeCode() != null){
				    		try {
				    			saleBook.setBookType(Integer.parseInt(bookResource.getResourceTypeCode()));
				    		} catch (NumberFormatException e) {
				    		}
				    	}
				    	saleBook.setCoverUrl(bookResource.getResourceIcon());
				    	// Both ids are set so the stored book can be found again by module and by
				    	// sub-module when offline.
				    	saleBook.setModuleId(moduleId);
				    	saleBook.setSubModuleId(subModuleId);
				    	
				    	Log.i("", "dataList "+i+" -getSaleBookId: "+ saleBook.getSaleBookId());
				    	Log.i("", "dataList "+i+" -getSaleBookName: "+ saleBook.getSaleBookName());
				    	Log.i("", "dataList "+i+" -getModuleDesc: "+ saleBook.getPublish());
				    	Log.i("", "dataList "+i+" -getColumnCode: "+ saleBook.getPrice());
				    	Log.i("", "dataList "+i+" -getModuleStyle: "+ saleBook.getBookType());
				    	Log.i("", "dataList "+i+" -getIsShowModuleName: "+ saleBook.getCoverUrl());
				    	Log.i("", "dataList "+i+" -getIsSingleKeyword: "+ saleBook.getModuleId());
				    	Log.i("", "dataList "+i+" -getIson: "+ saleBook.getSubModuleId());
				    	saleBookList.add(saleBook);
				    	if(mSaleBookSQLiteData != null){
				    		// Saved one book at a time as it is parsed, so a failure partway
				    		// through leaves the earlier books stored.
				    		mSaleBookSQLiteData.insertOrUpdate(saleBook);
				    	}
					}
				
				}
			}
		}
		
		return saleBookList;
    }
    
	/**
	 * Only getModuleData runs off the main thread; onPostExecute does all view work on the UI
	 * thread, after the background step has finished writing mModuleDataList. The message string
	 * is always empty and is not read.
	 */
	class GetModuleDataTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute(){

		}

		@Override
		protected String doInBackground(String... params){
			String msg = "";
			getModuleData();
			return msg;
		}
		
		@Override
		protected void onPostExecute(String msg){
			// Dismisses any progress dialog shown through MyAlertMessage before the views are
			// rebuilt.
			MyAlertMessage.dismissProgress();
			// Must run on the UI thread because it changes the view tree, which is why it is here
			// and not in doInBackground.
			initModuleView();
			
			if(mPullToRefreshLayout != null){
				// Ends the pull-to-refresh animation started by onRefresh; on the first load it is
				// called with no pull in progress.
				mPullToRefreshLayout.complete();
			}
			
    		// The overlay is hidden once, after the first load; on later refreshes it is already
    		// gone and this block is skipped.
    		if(mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE){
    			if(mProgressBar != null){
    				mProgressBar.setVisibility(View.GONE);
    			}
    			mProgressLayout.setVisibility(View.GONE);
    		}
		}

   }
    
	@Override
	public void onDestroy(){
		// Clears the shared lists and closes each store once; nulling the fields makes any later
		// null-checked use skip the store.
		if(mModuleDataList != null){
			mModuleDataList.clear();
			mModuleDataList = null;
		}
		if(mModuleViews != null){
			mModuleViews.clear();
			mModuleViews = null;
		}
		if(mModuleSQLiteData != null){
			mModuleSQLiteData.close();
			mModuleSQLiteData = null;
		}
		if(mSubModuleSQLiteData != null){
			mSubModuleSQLiteData.close();
			mSubModuleSQLiteData = null;
		}
		if(mSaleBookSQLiteData != null){
			mSaleBookSQLiteData.close();
			mSaleBookSQLiteData = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loadData();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		mPullToRefreshLayout = pullToRefreshLayout;
	    new Handler().postDelayed(new Runnable() {
            public void run() {
                pullToRefreshLayout.complete();
            }
	    }, 2000);
	}
    
	
	
	/**
	 * Opens SearchActivity with no extras.
	 */
	public void gotoSearchActivity() {
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
	}
	
	@Override
	public void	onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(mModuleViews != null && mModuleViews.size() > 0){
			for(ModuleView moduleView:mModuleViews){
				moduleView.onDirectionChanged(newConfig.orientation);
			}
		}
	}
	
}
