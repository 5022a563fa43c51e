/*
 * Shows a journal's pages as a full-screen thumbnail browser and opens the reader at the page the
 * user picks. onCreate picks the pad or phone layout, reads the start index from the intent, sets
 * the orientation from the journal's page direction and fetches the matching cover. onStart loads
 * the cover's image paths, titles and navigation labels, sizes the thumbnails and fills the
 * Gallery through ImageAdapter, which decodes each thumbnail on first use and caches it in
 * indexToImages. Selecting an item updates the labels, shows an enlarged copy in the ImageSwitcher
 * and scales the selected view up and the previous one back. Clicking an item or the exit button
 * starts ReaderActivity with a page index and finishes; cached bitmaps are recycled in onDestroy.
 */
package com.galvovex.dps.view.menu.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the ViewFactory for the switcher's children, the Gallery's selection and click listener,
 * and its touch listener for tracking drag direction.
 */
public class BrowseActivity extends Activity implements ViewSwitcher.ViewFactory,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener,View.OnTouchListener{

	private ImageSwitcher imageSwitcher;
	private Gallery mGallery;
	private Cover cover = null;	
	private TextView textView2,textView1,textView3;
	private LinearLayout bgLayout;
	private Button button;
	private int mRenderWidth,mRenderHeight;
	
	/**
	 * Set by onTouch on each move; releaseBitmap reads it to decide which side's thumbnail to
	 * free.
	 */
	private boolean isLeft;
	/**
	 * Set in setIsPortait and used to request the portrait or landscape cover variant.
	 */
	private boolean isPortrait;
	// X position of the last down/up touch, used to detect the swipe direction
	private float startX;
	private Bitmap bitmap;
	private AnimationSet manimationSet;
	private View mAnimatedView;
	private JournalService journalService;
	/**
	 * Image paths indexed by gallery position, while structInfos and pageNavNumMap are looked up
	 * with key position+1.
	 */
	private ArrayList<String> titleImages;
	private HashMap<Integer,String> structInfos,pageNavNumMap;

	/**
	 * Thumbnail cache keyed by gallery position, filled by ImageAdapter and read by onItemSelected
	 * for the large preview.
	 */
	private HashMap<Integer, Bitmap>  indexToImages;
	
	/**
	 * Initial gallery selection, and the page the exit button reopens in the reader.
	 */
	private int indexPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.setNoTitleBar_Fullscreen(this);
		if(DPSApplication.isPadTemp){
			setContentView(R.layout.browseview);
		}else{
			setContentView(R.layout.browseview_phone);
		}
		bgLayout = (LinearLayout) findViewById(R.id.lLayout1);
		textView1 = (TextView) findViewById(R.id.pageproportion_browseview);
		textView2 = (TextView)findViewById(R.id.about_browseview);
		textView3 = (TextView)findViewById(R.id.channelname_browseview);
		button = (Button) findViewById(R.id.exit_browseview);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		mGallery = (Gallery) findViewById(R.id.gallery);
		// The launching intent must carry an extras bundle; a missing "indexPage" falls back to 0.
		indexPage = getIntent().getExtras().getInt("indexPage", 0);
		CebxEngine engine = Configuration.getCebxEngine();
		journalService = engine.getJournalService();
		// Must run before getCover because it sets isPortrait.
		setIsPortait();
		cover = journalService.getCover(isPortrait);
		imageSwitcherInit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// dataInit creates a new, empty cache map on every start, so thumbnails are decoded again
		// after the activity is restarted.
		dataInit();
		buttonInit();
		galleryInit();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	private void setIsPortait() {
		// Direction 0 locks portrait, 1 locks landscape, 2 follows the current orientation and
		// lets the user rotate; any other value leaves isPortrait as it was and the orientation
		// unchanged.
		int pageDir = journalService.getPageDirection();
        switch (pageDir) {
	        case 0:
	            isPortrait = true;
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
	            break;
	        case 1:
	            isPortrait = false;
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            break;
	        case 2:
	        	if(AndroidUtils.isOrientationLandscape(BrowseActivity.this)){
	        		isPortrait = false;
	        	}else if(AndroidUtils.isOrientationPortrait(BrowseActivity.this)){
	        		isPortrait = true;
	        	}
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	            break;
	        default:
	            break;
        }
    }

	private void dataInit(){
		indexToImages= new HashMap<Integer, Bitmap>();
		if(cover != null){
			titleImages = cover.getImagepaths();
			structInfos = cover.getStructInfos();
			pageNavNumMap = cover.getPageNavNumMap();
		}
		// Thumbnails are a third of the screen width, with the height keeping the view-size
		// aspect: width 1080 gives 360, and a view size of {768, 1024} gives 1024*360/768 = 480.
		// If the size array is null or empty, the height stays 0 and the background is not
		// changed.
		mRenderWidth = getResources().getDisplayMetrics().widthPixels / 3;
		boolean isPortrait= AndroidUtils.isOrientationPortrait(this);
		if(isPortrait){
			int[] reResolution = journalService.getVerticalViewSize();
			if(reResolution!=null && reResolution.length >0){
				mRenderHeight = reResolution[1] * mRenderWidth / reResolution[0];
				bgLayout.setBackgroundResource(R.drawable.thumbnav_bg_v);
			}
		}else{
			int[] reResolution = journalService.getHorizontalViewSize();
			if(reResolution!=null && reResolution.length >0){
				mRenderHeight = reResolution[1] * mRenderWidth / reResolution[0];
				bgLayout.setBackgroundResource(R.drawable.thumbnav_bg_h);
			}
		}
	}

	private void imageSwitcherInit(){
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
	}
	
	private void buttonInit(){
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackActivity(indexPage);
			}
		});
	}

	private void galleryInit() {
		// With no image paths, no adapter or listeners are set and the gallery stays empty.
		if(titleImages != null && !titleImages.isEmpty()){
			mGallery.setAdapter(new ImageAdapter(this,titleImages));
			mGallery.setSpacing(24);
			mGallery.setSelection(indexPage);
			mGallery.setOnTouchListener(this);
			mGallery.setOnItemSelectedListener(this);
			mGallery.setOnItemClickListener(this);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer index bits. A move to the right of the last down or up
		// position clears isLeft; returning false lets the Gallery still handle the scroll.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            	if((event.getX() - startX) > 0.0f){
            		isLeft = false;
            	}else{
            		isLeft = true;
            	}
                break;
            default:
                break;
          }
		return false;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// For position 0 of 12 pages, the counter reads "1/12", and the title and nav label come
		// from key 1.
		textView2.setText(getTitleName(position));
		int size = 0;
		if(titleImages!=null)
			size=titleImages.size();
		textView1.setText(String.valueOf(position+1)+"/"+size);
		textView3.setText(getPageNavNumMap(position));
		// The preview appears only once the adapter has cached this position; a 240x180 scaled
		// copy is made and kept in the shared bitmap field.
		if(indexToImages !=null && indexToImages.get(position)!=null){
			bitmap = Bitmap.createScaledBitmap(indexToImages.get(position), 240, 180, true);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			imageSwitcher.setImageDrawable(bitmapDrawable);
		}
		if(view!=null)
			setAnimationSet(view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		goBackActivity(position);
	}

	private void setAnimationSet(View view) {
		if(view != null){
			AnimationSet animationSet = new AnimationSet(true);
			// The previous view, held at 1.1x by fillAfter, gets a 1.1 to 1/1.1 scale appended to
			// its set; the composed scales run from 1.1 down to 1.0, returning it to normal size.
			if (manimationSet != null && manimationSet != animationSet && mAnimatedView != null) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f,0.9090909090909091f,1.1f,0.9090909090909091f,Animation.RELATIVE_TO_SELF,0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				manimationSet.addAnimation(scaleAnimation);
				manimationSet.setFillAfter(true);
				mAnimatedView.startAnimation(manimationSet);
			}
			// The newly selected view grows from 1.0 to 1.1 around its centre over 500 ms and
			// stays enlarged; it is remembered so the next selection can shrink it.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(500);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			view.startAnimation(animationSet);
			manimationSet = animationSet;
			mAnimatedView = view;
		}
	}
	
	private String getTitleName(int position){
		// Returns null, which clears the label, unless the map exists and holds more than
		// position+1 entries.
		return structInfos != null && structInfos.size() > position+1?structInfos.get(position+1):null;
	}

	private String getPageNavNumMap(int position) {
		return pageNavNumMap != null && pageNavNumMap.size() > position+1?pageNavNumMap.get(position+1):null;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> titleImages;
		public ImageAdapter(Context ct,ArrayList<String> data) {
			this.mContext = ct;
			this.titleImages = data;
		}
		@Override
		public int getCount() {
			return titleImages.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view;
			if(convertView == null){
				ImageView imageView = new ImageView(mContext);
				view = imageView;
				// Each index is decoded only once; a failed decode caches null, so that index is
				// not retried while the map lives.
				if (!indexToImages.containsKey(index)) {
					bitmap = readBitMap(mContext,titleImages.get(index),mRenderWidth,mRenderHeight);
					indexToImages.put(index, bitmap);
				}else{
					bitmap = indexToImages.get(index);
				}
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
				imageView.setImageDrawable(bitmapDrawable);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(mRenderWidth, mRenderHeight));
				imageView.setId(index+2048);
			}else{
				view = convertView;
			}
			return view;
		}
	}
	
	private void goBackActivity(int position){
		// The reader receives the index under "pagerIndex", and finish() drops this browser from
		// the back stack.
		Intent intent = new Intent(BrowseActivity.this,ReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pagerIndex", position);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * A left drag frees the thumbnail four positions ahead and otherwise the one four behind:
	 * pageIndex 10 frees 14 or 6, recycling it and removing it from the cache.
	 */
	public void releaseBitmap(int pageIndex) {
		if (isLeft) {
			Bitmap releaseBitmap = indexToImages.get(pageIndex+4);
			if (releaseBitmap != null && !releaseBitmap.isRecycled()) {
				releaseBitmap.recycle();
				indexToImages.remove(pageIndex+4);
			}
		} else {
			Bitmap releaseBitmap = indexToImages.get(pageIndex-4);
			if (releaseBitmap != null && !releaseBitmap.isRecycled()) {
				releaseBitmap.recycle();
				indexToImages.remove(pageIndex-4);
			}
		}
	}
	
	private void releaseResources() {
		// Recycles every cached bitmap not yet recycled; the map entries themselves are left in
		// place.
		if(!indexToImages.isEmpty()){
			for(Map.Entry<Integer, Bitmap> indexToImagesItem:indexToImages.entrySet()){
				if (indexToImagesItem.getValue() != null && !indexToImagesItem.getValue().isRecycled()){
					indexToImagesItem.getValue().recycle();
				}
			}
		}
	}
	
	/**
	 * 读取bitmap
	 */
	public static Bitmap readBitMap(Context content, String imagePath,int width, int height) {
		// With a zero width or height, options stays null and the image is decoded at full size.
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;
		if (width > 0 && height > 0) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFile(imagePath, options);
			float heightRatio;
			float widthRatio;
			// Both ratios use integer division before becoming floats: 1600x1200 into 360x480
			// gives 4 and 2, both above 1, so the sample size is the larger, 4.
			widthRatio = options.outWidth / width;
			heightRatio = options.outHeight / height;
			if (widthRatio > 1.0f && heightRatio > 1.0f) {
				if (widthRatio > heightRatio) {
					options.inSampleSize = (int) widthRatio;
				} else {
					options.inSampleSize = (int) heightRatio;
				}
			} else {
				// If either ratio is 1 or less, the image is still halved.
				options.inSampleSize = 2;
			}
			options.inJustDecodeBounds = false;
		}
		// An OutOfMemoryError during decoding is caught and null is returned.
		try {
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Values up to 8 round up to a power of two, so 5 becomes 8 and 3 becomes 4; larger ones round
	 * up to a multiple of 8, so 13 becomes 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * The lower bound keeps the pixel count within maxNumOfPixels: for 4000x3000 with a limit of
	 * 1,000,000, ceil(sqrt(12)) = 4. The upper bound keeps both sides at least minSideLength, and
	 * -1 disables each limit. When the bounds conflict, the lower bound wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		int lowerBound;
		int upperBound;
		double w = options.outWidth;
		double h = options.outHeight;
		if (maxNumOfPixels == -1) {
			lowerBound = 1;
		} else {
			lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
