/*
 * Shows a map plugin as a FrameLayout that starts covered: initialize stores the entity and sizes
 * the layout, and onRender records whether an annotation image exists and adds a cover image.
 * Tapping the cover hides it and calls openMap, which adds the optional annotation view and then a
 * new TianDiMapView. openMap brings the annotation and the cover forward and registers with
 * MapManager, so a different open map is reset. showNodeView, the listener callback handed to the
 * map view, slides the annotation in from the right, and tapping the annotation slides it out and
 * removes it. reset strips the children and shows the cover again, and onRender must run before
 * openMap because openMap uses the cover it creates.
 */
package com.galvovex.dps.view.plugins.mapnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.map.Map;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.mapnew.map.INodeViewListener;
import com.galvovex.dps.view.plugins.mapnew.map.TianDiMapView;

import java.io.File;

/**
 * show tian di tu map
 * 
 */
public class TianDiTu extends FrameLayout implements PluginView<Map>,INodeViewListener
{

	private Map map;

	private TianDiMapView mTianDiMapView;

	private ImageView mNodeView;

	private ImageView mCoverImageView;

	private Context mContext;

	private Bitmap annotationBMP;

	/**
	 * Set by onRender from the entity's annotation path; openMap, showNodeView, reset and
	 * releaseResources all branch on it.
	 */
	private boolean haveAnnotationPiture = false;

	/**
	 * Passed on unchanged to each TianDiMapView built in initMap.
	 */
	private String mTag = "";

	public TianDiTu(Context context)
	{
		super(context);
		mContext = context;
	}

	public TianDiTu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public TianDiTu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public TianDiTu(Context context, String tag)
	{
		super(context);
		mContext = context;
		mTag = tag;
	}

	@Override
	public void initialize(Map entity)
	{
		this.map = entity;
		setLayout(entity.getBoundBox());
	}

	private void setLayout(Box box)
	{

		int a = 0;
		// An odd width is rounded up to the next even number, so 301 becomes 302 and 300 stays;
		// the height and margins are used as given.
		if (box.getWidth() % 2 == 1)
		{
			a = 1;
		}
		// 将原控件的width修改为偶数
		LayoutParams layoutParams = new LayoutParams(box.getWidth() + a, box.getHeight(),
				Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
	}

	@Override
	public void onRender()
	{
		// A null or empty annotation path means no annotation view is built or shown.
		haveAnnotationPiture = !(map.getAnnotationImage() == null || map.getAnnotationImage().equals(""));
		initCover();

	}

	public void openMap()
	{
		if (haveAnnotationPiture)
		{
			initNodeView();
		}
		initMap();
		// The map view was added last and so lies on top. The annotation view and then the cover
		// are brought forward, which leaves the cover topmost even though the click that opened
		// the map hid it.
		if (haveAnnotationPiture)
		{
			if (mNodeView != null)
				mNodeView.bringToFront();
		}
		mCoverImageView.bringToFront();
		// Registering with MapManager resets a different map opened earlier back to its cover.
		MapManager.getInstance().insertMap(this);
	}

	private void initCover()
	{
		mCoverImageView = new ImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mCoverImageView.setBackgroundResource(R.drawable.map_default_bg);
		mCoverImageView.setLayoutParams(params);
		// Tapping the cover hides it and opens the map, which builds the map view on first use and
		// again after each reset.
		mCoverImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				mCoverImageView.setVisibility(INVISIBLE);
				openMap();
			}
		});
		addView(mCoverImageView);
	}

	private void initMap()
	{
		// A new map view is built on every open and is given this view as its node listener.
		mTianDiMapView = new TianDiMapView(mContext,mTag,this);
		mTianDiMapView.initialize(map);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		mCoverImageView.setLayoutParams(params);
		addView(mTianDiMapView);
	}

	private void initNodeView()
	{
		File file = new File(map.getAnnotationImage());
		AndroidUtils.enDeCryption(map.getAnnotationImage());
		annotationBMP = BitmapFactory.decodeFile(file.getAbsolutePath());
		mNodeView = new ImageView(mContext);
		mNodeView.setBackgroundDrawable(new BitmapDrawable(annotationBMP));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		mNodeView.setLayoutParams(params);
		mNodeView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Tapping the annotation slides it right by its own width, and fillAfter keeps it
				// off to the side until it is removed.
				mNodeView.clearAnimation();
				TranslateAnimation animation = new TranslateAnimation(0, mNodeView.getWidth(), 0, 0);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation arg0)
					{
					}

					@Override
					public void onAnimationRepeat(Animation arg0)
					{
					}

					@Override
					public void onAnimationEnd(Animation arg0)
					{

						// The removal is posted so it runs on a later pass of the UI thread
						// instead of inside the animation callback.
						post(new Runnable()
						{

							@Override
							public void run()
							{
								removeView(mNodeView);
							}
						});
					}
				});
				mNodeView.startAnimation(animation);
			}
		});
		// The annotation starts invisible and waits for showNodeView.
		mNodeView.setVisibility(INVISIBLE);
		addView(mNodeView);

	}
	
	/**
	 * 图钉图片显示
	 */
	@Override
	public void showNodeView()
	{
		if (haveAnnotationPiture)
		{
			// A tap removes the annotation from this layout, so it is added back before it slides
			// in again.
			if (mNodeView.getParent() == null)
			{
				addView(mNodeView);
			}
			mNodeView.setVisibility(VISIBLE);
			// The animation moves the view from an x offset equal to its width back to 0; a view
			// not yet laid out has width 0 and appears without any motion.
			TranslateAnimation animation = new TranslateAnimation(mNodeView.getWidth(), 0, 0, 0);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(300);
			animation.setFillAfter(true);
			mNodeView.startAnimation(animation);
		}
	}

	@Override
	public void playAnimation()
	{

	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public void destroy()
	{
		// destoryMap resets whichever map MapManager holds as current, which need not be this one.
		MapManager.getInstance().destoryMap();

	}

	@Override
	public void releaseResources()
	{
		// Unlike reset, this does not add the cover back, so the view stays empty until onRender
		// runs again.
		removeAllViews();
		if (haveAnnotationPiture && mNodeView != null)
		{
			mNodeView.setImageBitmap(null);
			mNodeView = null;
		}
		if (mTianDiMapView != null)
		{
			mTianDiMapView = null;
		}
	}

	public void reset()
	{
		removeAllViews();
		if (haveAnnotationPiture && mNodeView != null)
		{
			mNodeView.setImageBitmap(null);
			mNodeView = null;
		}
		if (mTianDiMapView != null)
		{
			mTianDiMapView = null;
			removeView(mTianDiMapView);
		}
		// The cover is re-added and made visible, so the next tap rebuilds the map through
		// openMap.
		addView(mCoverImageView);
		mCoverImageView.setVisibility(VISIBLE);
	}

}
