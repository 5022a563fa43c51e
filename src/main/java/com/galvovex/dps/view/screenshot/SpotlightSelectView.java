/*
 * Shows a spotlight overlay for picking a screen region. The area outside a rounded box is filled
 * with the caller's paint, corner handles mark the box, and the chosen area is cut from a capture
 * of the whole window. The group passed to the three-argument constructor sizes the view, hosts
 * it, and supplies the centring offsets, so the methods that use mViewGroup need that constructor.
 * onDestroy recycles the corner bitmaps and detaches the view.
 */
package com.galvovex.dps.view.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;

public class SpotlightSelectView extends BaseSelectView
{
	private Bitmap beforeShotScreen;
	private ViewGroup mViewGroup;
	private IGeneralButtonListener iHideMenusLayoutListener;
	/**
	 * Corner handle images, decoded once per instance and recycled in onDestroy; after that they
	 * must not be drawn again.
	 */
	private Bitmap ltBitmap;
	private Bitmap lbbitmap;
	private Bitmap rtbitmap;
	private Bitmap rbbitmap;
	
	public SpotlightSelectView(Context context)
	{
		super(context);
		ltBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_lt);
		lbbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_lb);
		rtbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_rt);
		rbbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_rb);
	}
	
	public SpotlightSelectView(Context context, ViewGroup viewGroup, IGeneralButtonListener hideMenusLayoutListener)
	{
		super(context, viewGroup.getLayoutParams().width, viewGroup.getLayoutParams().height);
		ltBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_lt);
		lbbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_lb);
		rtbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_rt);
		rbbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spot_rb);
		this.mViewGroup = viewGroup;
		this.iHideMenusLayoutListener = hideMenusLayoutListener;
		viewGroup.addView(this);
	}
	
	
	@Override
	public void doubleClick(boolean isTure)
	{
		// isTure is ignored: any double-click shows a toast and then reports Finish with the spot
		// button's drawable to the listener.
		Toast.makeText(getContext(), "取消聚光", Toast.LENGTH_SHORT).show();
		iHideMenusLayoutListener.clickEvent(IGeneralButtonListener.BtnCallbackType.Finish, R.drawable.generalbtn_spot_a);
	}
	
	@Override
	public void drawShadow(Canvas canvas, int leftTopPointX, int leftTopPointY, int rightBottomPointX, int rightBottomPointY, Paint mPaint)
	{
		canvas.save();
		Path path = new Path();
		// The corner radius is a tenth of the shorter side, using integer division. A 300 by 120
		// box gets radius 12, and a side under 10 pixels gives square corners.
		int radius=0;
		if ((rightBottomPointX - leftTopPointX) > (rightBottomPointY - leftTopPointY))
		{
			radius = (rightBottomPointY - leftTopPointY) / 10;
		}
		else
		{
			radius = (rightBottomPointX - leftTopPointX) / 10;
		}

		path.addRoundRect(new RectF(leftTopPointX, leftTopPointY, rightBottomPointX, rightBottomPointY), radius, radius, Path.Direction.CCW);
		Path edgePath = new Path();
		edgePath.addRoundRect(new RectF(leftTopPointX - 5, leftTopPointY - 5, rightBottomPointX+5, rightBottomPointY+5), radius+1, radius+1, Path.Direction.CCW);
		Paint paint = new Paint();
		paint.setColor(0xff00ff00);
		// Clipping to the difference makes drawPaint cover only the area outside the rounded box,
		// so the selection stays undimmed. Save and restore keep this clip out of later drawing.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawPaint(mPaint);		
		if(mIsShowingIcon)
		{
			// The left and top handles are shifted 28 pixels up and left so they sit outside the
			// box. The right and bottom handles start at the corner point and extend outward.
			canvas.drawBitmap(ltBitmap, leftTopPointX-28, leftTopPointY-28, paint);
			canvas.drawBitmap(lbbitmap, leftTopPointX-28, rightBottomPointY, paint);
			canvas.drawBitmap(rtbitmap, rightBottomPointX, leftTopPointY-28, paint);
			canvas.drawBitmap(rbbitmap, rightBottomPointX, rightBottomPointY, paint);
		}
		canvas.restore();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(getContext() instanceof ReaderActivity)
		{
			
			mViewGroup.addView(this);
		}
	}
	
	private Bitmap getFullScreen(View view)
	{
		if (view == null)
		{
			return null;
		}
		// The current magic picture view gets addImageView before the draw and removeImageView
		// after it, so whatever that adds appears only in this capture.
		if (MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView() != null)
		{
			MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView().addImageView();
		}
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		if (MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView() != null)
		{
			MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView().removeImageView();
		}
		return b;

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		setVisibility(View.GONE);
		ltBitmap.recycle();
		lbbitmap.recycle();
		rbbitmap.recycle();
		rtbitmap.recycle();
		setDrawingCacheEnabled(false);
		mViewGroup.removeView(this);
	}


	public Bitmap getSelectionBitmap()
	{
		View rootView = ((Activity) getContext()).getWindow().getDecorView();
		rootView.destroyDrawingCache();
		beforeShotScreen = getFullScreen(rootView);
		// The context must be an Activity. A selection counts only if all four coordinates are
		// non-zero and both sides have length, so a box starting at x or y 0 gives null. endX and
		// endY must exceed startX and startY, or the negative size makes createBitmap throw.
		if (startX != 0 && startY != 0 && endX != 0 && endY != 0 && startX != endX && startY != endY)
		{
			// Coordinates are relative to the group, which is taken to be centred on the screen.
			// With screenWidth 1080 and a group 1000 wide, x moves right by 40.
			return Bitmap.createBitmap(beforeShotScreen, startX + (screenWidth - mViewGroup.getMeasuredWidth()) / 2, startY + (screenHeight - mViewGroup.getMeasuredHeight()) / 2, endX - startX, endY - startY);
		}
		else
		{
			return null;
		}
	}
}
