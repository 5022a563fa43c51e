/*
 * Runs a panel that lists the screenshots saved as education records for one page and shows the
 * chosen one enlarged in an ImageSwitcher. The constructor only stores the context and page;
 * InitScreenShotManager must then be called with the inflated layout that holds the switcher, list
 * and exit button. getPics fills mImagesList with preview file paths, and the list adapter and
 * loadPicToImageSwitcher decode those files through readBitMap. readBitMap also writes the decoded
 * file's full size into static fields that loadPicToImageSwitcher uses to size the switcher.
 */
package com.galvovex.dps.view.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 截屏管理器
 * 
 * 显示当前页保存的截图列表，点击列表项时在ImageSwitcher中显示对应的大图
 */
public class ScreenShotManager extends LinearLayout implements ViewSwitcher.ViewFactory {
	/**
	 * Private "data" preferences supplying the user_id and bookID used to query records.
	 */
	private SharedPreferences sp=null;
	private int pageNum;
	private Context context;
	private ImageSwitcher imageSwitcher;
	private ListView listView;
	private Button mExitBtn;
	/**
	 * Index into mImagesList of the image shown large; loadPicToImageSwitcher resets it to 0 when
	 * it is out of range.
	 */
	private int currentClickedPic=0;
	/**
	 * Thumbnail row size in pixels, matching the 150x130 decode target used in getView.
	 */
	private final int WIDTH=150;
	private final int HEIGHT=130;
	
	/**
	 * Static, so shared by every instance and overwritten by each readBitMap call with a positive
	 * target size, thumbnail decodes included.
	 */
	private static int picWidth=0;
	private static int picHeight=0;
	
	private List<String> mImagesList;
	private LinearLayout layout;
	/**
	 * Views are not available until InitScreenShotManager runs.
	 */
	public ScreenShotManager(Context context,int pageNum) {
		super(context);
		sp=context.getSharedPreferences("data", Activity.MODE_PRIVATE);
		this.context=context;
		setPageNum(pageNum);
	}

	/**
	 * Views are looked up in inView rather than in this layout, so inView must contain the
	 * switcher, list and exit-button ids.
	 */
	public void InitScreenShotManager(LinearLayout inView) {
		layout=inView;
		mImagesList=new ArrayList<String>();
		// mImagesList must be filled before the adapter below is created, because the adapter
		// keeps a reference to this list.
		getPics(getPageNum());
		//初始化ImageSwitcher
		imageSwitcher=(ImageSwitcher)layout.findViewById(R.id.screenshot_imageswitcher);
		imageSwitcher.setFactory(this);
		//并设置背景颜色及整体背景效果
		imageSwitcher.setBackgroundColor(Color.GRAY);
		this.setBackgroundColor(Color.GRAY);
		//初始化listView图片
		listView=(ListView)layout.findViewById(R.id.screenshot_listView);
		mExitBtn=(Button)layout.findViewById(R.id.screenshot_exitbtn);
		//有截图时显示当前选中的图片，否则显示默认图片
		if(mImagesList.size()>0){
			loadPicToImageSwitcher();
		}else{
			imageSwitcher.setImageResource(R.drawable.defaultpageimage);
		}
		//初始化列表项并加载点击图片事件
		listView.setAdapter(new ImageAdapter(context, mImagesList));
		//点击列表项时显示对应的大图
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            @Override  
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
	            	currentClickedPic=position;
	            	loadPicToImageSwitcher();
	            }
		});
		// The exit button only hides the panel as INVISIBLE; the panel keeps its place in the
		// layout and no bitmaps are released.
		mExitBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * An index past the end falls back to 0 (for example index 3 with 2 images), or to the default
	 * drawable when the list is empty.
	 */
	private void loadPicToImageSwitcher(){
		//判断图片长度和可点击图片长度是否对应
		if(currentClickedPic>=mImagesList.size()){
			if(mImagesList.size()>0){
				currentClickedPic=0;
			}
			else{
				imageSwitcher.setImageResource(R.drawable.defaultpageimage);
				return;
			}
		}
		// The decode writes the file's full size into picWidth and picHeight, so the switcher is
		// sized to the original pixels. For example, a 3000x2600 file decodes at sample 2 to
		// 1500x1300, the switcher is set to 3000x2600, and FIT_CENTER scales the image inside it.
		Bitmap bitmap = readBitMap(context, mImagesList.get(currentClickedPic), 1200, 1040);
		Drawable drawable =new  BitmapDrawable(bitmap);
		ViewGroup.LayoutParams params=imageSwitcher.getLayoutParams();
		params.width=picWidth;
		params.height=picHeight;
		imageSwitcher.setLayoutParams(params);
		imageSwitcher.setImageDrawable(drawable);
	}
	/**
	 * Queries with a type-2 record as the template and appends a preview.png path for each match,
	 * built from the record's user id and id. Because it appends, callers first replace
	 * mImagesList to avoid duplicates.
	 */
	private void getPics(int pageNum) {
		EducationRecord eRecord=EducationRecordManager.getRecordInstance(2);
		eRecord.setUserId(sp.getString("user_id", null));
		eRecord.setBookId(sp.getString("bookID", null));
		eRecord.setPageNum(pageNum);
		List<EducationRecord> list=EducationRecordManager.getEducationRecordInPage(context, eRecord);
		if(list!=null&&list.size()>0){
			for(EducationRecord educationRecord:list){
				mImagesList.add(EducationRecordUtil.getFileName(educationRecord.getUserId(), educationRecord.getId(), "preview.png"));
			}
		}
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(context);
		i.setBackgroundColor(0xFF000000);
		//设置居中模式显示
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        return i;
	}
	/** 
     * 截图列表的适配器，每一项显示一张缩略图和一个删除按钮
     */  
    private class ImageAdapter extends BaseAdapter {    
        private Context mContext; ;  
        private List<String> data; 
        public ImageAdapter(Context ct,List<String> data) {    
            mContext = ct;    
            this.data=data;
        }    
      
        public int getCount() {    
            return data.size ();    
        }    
      
        /**
         * Returns the position rather than the path, so callers must index data themselves.
         */
        public Object getItem(int position) {    
            return position;    
        }    
      
        public long getItemId(int position) {    
            return position;    
        }    
      
        /* 
         * 生成由缩略图和删除按钮组成的横向列表项
         */  
        public View getView(int position, View convertView, ViewGroup parent) {    
            LinearLayout linearLayout=new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(3, 1, 1, 1);
            linearLayout.setGravity(Gravity.LEFT);
            //2.初始化图片视图
            ImageView i = new ImageView(mContext);
            // This thumbnail decode also overwrites the static picWidth and picHeight.
            Bitmap bitmap = readBitMap(mContext, data.get(position), 150, 130);
            Drawable drawable = new BitmapDrawable(bitmap);
            i.setScaleType(ImageView.ScaleType.FIT_XY); 
            i.setLayoutParams(new Gallery.LayoutParams(WIDTH, HEIGHT));
            i.setImageDrawable(drawable);
            ImageView imageView=new ImageView(mContext);
            imageView.setImageResource(R.drawable.cancel);
            imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
            //3.初始化成为一个单一列表项
            linearLayout.addView(i);
            linearLayout.addView(imageView);
            return linearLayout;  
        }    
    }  
    
    @Override  
	public boolean onTouchEvent(MotionEvent event){  
		//请求父控件不要拦截触摸事件
	    this.getParent().requestDisallowInterceptTouchEvent(true);
	    //使得一直可以接受到触屏事件
	    return true;    
    }
    
    /**
     * Refreshes only the list; currentClickedPic and the large image stay as they were.
     */
    public void reLoadImages(){
    	mImagesList=new ArrayList<String>();
		getPics(getPageNum());
    	//重新设置ImageAdapter,重新加载图片
		listView.setAdapter(new ImageAdapter(context,mImagesList));
    }
    //页数改变时更新持有的图片并更新显示的大图
    public void reLoadImages_PageChange(){
    	// Unlike reLoadImages, this resets the selection to the first image; setPageNum must be
    	// called before it.
    	mImagesList=new ArrayList<String>();
		getPics(getPageNum());
		if(mImagesList.size()>0){
			currentClickedPic=0;
			loadPicToImageSwitcher();
		}
		else{
			imageSwitcher.setImageResource(R.drawable.defaultpageimage);
		}
		//重新设置ImageAdapter,重新加载图片
		listView.setAdapter(new ImageAdapter(context,mImagesList));
    }
    
    
    /**  
     * 以最省内存的方式读取本地图片文件  
     * @param context  
     * @param picUrl 图片文件路径  
     * @param width 目标宽度
     * @param height 目标高度
     * @return 解码后的图片，失败时为null  
     */  
    public static Bitmap readBitMap(Context context,String picUrl,int width,int height){  
    	
        // With a non-positive width or height, opt stays null, the file decodes at full size, and
        // the static size fields are left untouched.
        BitmapFactory.Options opt=null;
        if(width>0&&height>0){
        	    opt=new BitmapFactory.Options();  
	        //只解析图片尺寸  
	        opt.inJustDecodeBounds = true;  
	        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	        //获得可回收的  
	        opt.inPurgeable = true;  
	        //是否当作一个文件引用  
	        opt.inInputShareable = true;  
	        BitmapFactory.decodeFile(picUrl, opt);
	        //通过OPT获得图片的尺寸并计算他们的压缩率
	        float widthScale=opt.outWidth/width;
	        float heightScale=opt.outHeight/height;
	        //同时为了在后面能够重新计算列表和当前大图展现，这里记录当前大图的图片
	        picWidth=opt.outWidth;
	        picHeight=opt.outHeight;
	        // Both ratios must be at least 2 to use the larger one. Otherwise a fixed sample of 2
	        // applies, so a 1000x800 file still decodes at 500x400. BitmapFactory rounds
	        // inSampleSize down to a power of two.
	        if(widthScale>1&&heightScale>1){
	        	if(widthScale>heightScale){
	        		opt.inSampleSize=(int)widthScale;
	        	}else{
	        		opt.inSampleSize=(int)heightScale;
	        	}
	        }else{
	        	opt.inSampleSize=2;
	        }
	        opt.inJustDecodeBounds = false;
        }
        //获取资源图片  
        Bitmap bitmap=null;
        // Only OutOfMemoryError is caught, and it yields null; a file that cannot be decoded also
        // yields null.
        try{
        	bitmap=BitmapFactory.decodeFile(picUrl, opt);
        }catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
        
        return bitmap;  
    }

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
