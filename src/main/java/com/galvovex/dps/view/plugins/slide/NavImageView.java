/*
 * Builds previous/next buttons for a slideshow and adds them to the owning SlideView. Each
 * button's tag stores its nav-type ordinal before '#', then its normal and highlight paths. A
 * click records a manual, touch behavior event, reads the direction back from the tag and steps
 * SlideView's index by one. It then sets the animation direction and forces the item change. The
 * IItemChanged callbacks here do nothing, and getCurrentIndex returns 0.
 */
package com.galvovex.dps.view.plugins.slide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.slide.NavImage;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;

import java.util.HashMap;
import java.util.List;

public class NavImageView implements IItemChanged
{
	private Context mContext;
	
	private SlideView mView = null;

    private List<NavImage> mList = null;     
    
    private ImageView[] mImgs = null;
    
    private int mPluginId = -1;

    public NavImageView(Context context, SlideView view, List<NavImage> list,int pluginId)
    {
    	mPluginId = pluginId;
    	
    	mList = list;
    	mContext = context;
     	mView = view;
     	// Sized to the list so mImgs[i] is the button for list element i; releaseResource walks
     	// it.
     	mImgs = new ImageView[mList.size()];
     	initNavImages();
    }
    
    private void initNavImages()
    {
    	for(int i = 0; i < mList.size(); i++)
    	{
    		final ImageView img = new ImageView(mContext);
    		NavImage navImage = mList.get(i);
    		img.setLayoutParams(Utils.getLayoutParams(navImage.getBox()));
    		// Tag format "ordinal#imagePath$highlightPath"; for example "1#a.png$b.png" parses
    		// back to 1 in getNavImageDirection.
    		img.setTag(navImage.getNavType().ordinal()+"#"+navImage.getImagePath()+"$"+navImage.getHighlightPath());
    		
    		// The path goes through AndroidUtils.enDeCryption before BitmapFactory reads it from
    		// the same location.
    		AndroidUtils.enDeCryption(navImage.getImagePath());
    		img.setImageBitmap(BitmapFactory.decodeFile(navImage.getImagePath()));
    		mImgs[i] = img;
    		img.setOnClickListener(new ButtonOnClickListener() {
    			@Override
    			public void onClick(View view)
    			{   HashMap<String,Object> behaviorParam =   new HashMap<String, Object>();
	    			// 手动播放
	    		    behaviorParam.put("PlayMode", 1);
	    			// 触屏点击
	    		    behaviorParam.put("TouchMode", 0);
	    			readPluginInfo(4,behaviorParam,mPluginId);
                    String key = view.getTag().toString();
                    int navtype = getNavImageDirection(key);  
                    int oldCurrentItem = mView.getCurrentIndex();
                    
                    if (navtype == NavImage.ENavType.Previous.ordinal())
                    {
                    	oldCurrentItem--;
                        // Wraps backwards: from slide 0 with 5 slides, -1 becomes 4.
                        if (oldCurrentItem == -1)
                        {                            
                        	oldCurrentItem = mView.itemCount - 1;
                        }
                        // Direction is set before the change so the main page animates with it;
                        // false means left to right.
                        mView.onAnimationChanged(mView.isSlideSmooth, false);
                    }
                    else
                    { 
                    	// Every type other than Previous moves forward; moving past the last slide
                    	// is wrapped by SlideView's modulo, e.g. 5 % 5 = 0.
                    	oldCurrentItem++;                                               
                        mView.onAnimationChanged(mView.isSlideSmooth, true);
                    }
                    
                    
                    mView.onItemForceChanged(oldCurrentItem);                    
                }
            });
            
    		mView.addView(img);    		
    	}
    }    

	@Override
	public void onItemChanged(int id) 
	{
		
	}

	@Override
	public void onItemForceChanged(int id) 
	{
		
	}	
	
	private int getNavImageDirection(String property)
    {
       return Integer.parseInt(property.substring(0, property.indexOf("#")));
    }

	@Override
	public int getCurrentIndex() 
	{
		
		return 0;
	}
	
	/**
	 * Recycles each button's bitmap, then clears the list, which is the same list passed to the
	 * constructor.
	 */
	public void releaseResource()
	{
		for(ImageView img : mImgs)
		{
			Utils.destoryImageViewSrc(img);
		}
		mImgs=null;
		mList.clear();
		mList=null;
	}
}
