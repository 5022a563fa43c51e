/*
 * Supplies the items of a Gallery showing covers. Each position gets a CoverFlowImage sized to the
 * render width and height. The image is a reflected bitmap built from the matching path, or the
 * worker's loading image when no path exists for that position. The page count sets the number of
 * positions and may exceed the number of paths. A scale helper halves the size for each step away
 * from the centre. Two release methods recycle the bitmaps held in mBitmaps; removeAllItems tears
 * the adapter down, so it must be the last call made on it.
 */
package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 封面图：产生Gallery的Item，提供展现的Gallery
 * 
 * 
 */
public class CoverImageAdapter extends BaseAdapter
{
    /**
     * 封面垂直高度
     */
    public static final int IMG_V_HEIGHT = 420;
    
    /**
     * 封面垂直宽度
     */
    public static final int IMG_V_WIDTH = 384;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 渲染宽度
     */
    private int mRenderWidth;

    /**
     * 渲染高度
     */
    private int mRenderHeight;

    /**
     * 封面列表
     */
    private List<String> mImgPaths;

    /**
     * 封面张数
     */
    private int mPageNum;

    /**
     * 封面图片样式定义
     */
    private Gallery.LayoutParams mGalleryParams;
    
    private ImageWorker mImageWorker;
    
    /**
     * Bitmaps indexed by cover position; removeInVisibleImage treats a list index as that
     * position.
     */
    private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    
    /**
     * CoverImageAdapter
     * 
     * @param context 上下文
     * @param pageNum 封面张数
     * @param defaultImageID 默认封面图片ID
     * @param imgPaths 封面路径 
     * @param imageWidth 渲染宽度
     * @param imageHeight 渲染高度
     */
    public CoverImageAdapter(Context context,
            int pageNum,
            int defaultImageID,
            List<String> imgPaths,
            int imageWidth,
            int imageHeight)
    {
        this.mContext = context;
        this.mImgPaths = imgPaths;
        this.mPageNum = pageNum;
        this.mRenderWidth = imageWidth;
        this.mRenderHeight = imageHeight;
        this.mGalleryParams = new Gallery.LayoutParams(mRenderWidth, mRenderHeight);
        this.mImageWorker = new ImageWorker(context);
        // The loading image set here is what getView shows for positions that have no path.
        this.mImageWorker.setLoadingImage(defaultImageID);
    }
    
    /**
     * 移除不可见图片
     * 
     * @param index 当前显示图片
     */
    public void removeInVisibleImage(int index)
    {
        ArrayList<Bitmap> bs = mBitmaps;
        // Walks from the end so that removing an entry does not shift the indexes still to be
        // visited; only indexes index-1, index and index+1 survive, e.g. index 4 keeps 3, 4 and 5
        // and recycles the rest.
        for (int i = bs.size() - 1; i >= 0; i--)
        {
            if((i!=index-1)&&(i!=index)&&(i!=index+1))
            {
                Bitmap b = bs.get(i);
                if ((b != null) && (!b.isRecycled()))
                {
                    b.recycle();
                }
                bs.remove(i);
            }
        }
    }
    
    /**
     * 移除所有封面图片
     */
    public void removeAllItems()
    {
        // After this the context, path list, bitmap list and worker are all null, so getView or
        // removeInVisibleImage must not be called on this adapter again.
        mContext = null;
        if(mImgPaths != null)
        {
            mImgPaths.clear();
        }
        mImgPaths = null;
        for (Bitmap b : mBitmaps)
        {
            if ((b != null) && (!b.isRecycled()))
            {
                b.recycle();
            }
        }
        mBitmaps.clear();
        mBitmaps = null;
        
        mImageWorker.getImageCache().clearCaches();
        mImageWorker.setImageCache(null);
        mImageWorker = null;
        System.gc();
    }

    @Override
    public int getCount()
    {
        // The count comes from the page number passed in, not from the size of the path list.
        return mPageNum;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView img = null;
        // A recycled view is reused as it is; only a newly created one gets the scale type and the
        // gallery layout params.
        if (convertView == null) {
            img = new CoverFlowImage(mContext);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setLayoutParams(mGalleryParams);
        }else{
            img = (ImageView) convertView;
        }
        // Positions past the end of the path list, or any position when the list is null or empty,
        // fall back to the loading image.
        if(mImgPaths != null && !mImgPaths.isEmpty() && mImgPaths.size()>position){
            img.setImageBitmap(ImageUtils.createReflectedImage(mImgPaths.get(position), mRenderWidth, mRenderHeight));
        }else{
            img.setImageBitmap(mImageWorker.getLoadingImage());
        }
        return img;
    }

    /**
     * @param focused
     *            焦点
     * @param offset
     *            偏移量
     * 
     * @return float
     */
    public float getScale(boolean focused, int offset)
    {
        // The scale halves for each step of distance from the centre: offset 0 gives 1, ±1 gives
        // 0.5 and ±2 gives 0.25; the focus flag does not change the result.
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
}
