/*
 * Draws one marker at a map's center and manages a text popup anchored above it. The constructor
 * converts the center to microdegrees, builds the single overlay item and populates the overlay.
 * It then inflates the popup and adds it as a child of the map view. Tapping the marker toggles
 * the popup, and any touch on the map hides it first. A flag shared by onTouchEvent and onTap
 * stops the gesture that hid the popup from reopening it, and clicking the popup calls the
 * node-view listener.
 */
package com.galvovex.dps.view.plugins.mapnew.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.map.Map;
import com.galvovex.dps.founderreader.R;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.OverlayItem;

public class PointOverlay extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {

	private Context mContext;
	private TianDiMapView mTianDiMapView;
	private Map mMap;
	private GeoPoint point;
	private String annotationText;
	/**
	 * Static, so each constructor overwrites the marker drawable shared by all instances.
	 */
	private static Drawable mMaker = null;
	private OverlayItem mOverlayItem = null;
	private TextView mText;
	private View mPopView;
	/**
	 * False when the map has no annotation text; the popup is then never made visible.
	 */
	private boolean isHasText = true;
	/**
	 * Set when a touch hid the popup, so the tap from that same gesture does not reopen it;
	 * cleared on ACTION_DOWN and after each onTap.
	 */
	private boolean mHiddenByTouch = false;
	private INodeViewListener mListener;

	public PointOverlay(Drawable defaultMaker, Context context,
			TianDiMapView view, Map mMap, INodeViewListener mListener) {
		super(mMaker = ItemizedOverlay.boundCenterBottom(defaultMaker));
		this.mContext = context;
		this.mTianDiMapView = view;
		this.mMap = mMap;
		this.mListener = mListener;
		// Degrees times one million, truncated to int: a latitude of 39.9 becomes 39900000.
		point = new GeoPoint(
				(int) (mMap.getCenterLatitude() * 1000000),
				(int) (mMap.getCenterLongitude() * 1000000));
		annotationText = mMap.getAnnotationText();
		if (annotationText == null) {
			annotationText = "未知地区";
			isHasText = false;
		}
		mOverlayItem = new OverlayItem(point, annotationText, annotationText);
		mOverlayItem.setMarker(mMaker);
		// Must follow creating mOverlayItem, because populate reads items through size and
		// createItem.
		populate();
		initPopview(context);
	}

	/**
	 * The context must be an Activity, since it is cast to one to get the inflater.
	 */
	private void initPopview(Context context) {
		mPopView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.popview, null);
		mText = (TextView) mPopView.findViewById(R.id.map_pop_text);
		mTianDiMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		// Re-laid out against the marker point with bottom-center gravity, so the popup sits above
		// the marker and follows the map as it moves.
		mTianDiMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				Gravity.BOTTOM | Gravity.CENTER));
		mPopView.setVisibility(View.INVISIBLE);
		mText.setText(mMap.getAnnotationText());
		mPopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mListener != null){
					mListener.showNodeView();
				}
			}
		});
	}

	/**
	 * Every index maps to the same item; with size fixed at 1, only index 0 is requested.
	 */
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlayItem;
	}

	@Override
	public int size() {
		return 1;
	}

	/**
	 * Trace with the popup showing: the touch hides it and sets mHiddenByTouch, so this tap finds
	 * it hidden and leaves it hidden. With the popup hidden and no flag set, the tap shows it.
	 * Returns true to claim the tap.
	 */
	@Override
	protected boolean onTap(int index) {
		if (isHasText && mPopView != null) {
			if (mPopView.getVisibility() == View.VISIBLE) {
				mPopView.setVisibility(View.INVISIBLE);
			} else if (!mHiddenByTouch) {
				mPopView.setVisibility(View.VISIBLE);
			}
		}
		mHiddenByTouch = false;

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mHiddenByTouch = false;
		}
		// Any touch event on the map while the popup is showing hides it.
		if (isHasText && mPopView != null && mPopView.getVisibility()==View.VISIBLE) {
			mPopView.setVisibility(View.INVISIBLE);
			mHiddenByTouch = true;
		}
		return super.onTouchEvent(event, mapView);
	}

	/**
	 * This and the remaining overrides only delegate to ItemizedOverlay.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return super.onKeyUp(keyCode, event, mapView);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return super.onTrackballEvent(event, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		return super.draw(canvas, mapView, shadow, when);
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return super.onTap(geoPoint, mapView);
	}

}
