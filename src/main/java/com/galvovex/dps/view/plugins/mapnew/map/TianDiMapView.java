/*
 * Map view that shows one map record. initialize sets the map type, zoom and center from the
 * record and adds a PointOverlay, which in turn adds its popup as a child of this view. Only the
 * constructor that takes a listener sets one; the others leave it null, so popup clicks do
 * nothing.
 */
package com.galvovex.dps.view.plugins.mapnew.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galvovex.cebx.internal.domain.plugin.map.Map;
import com.galvovex.dps.founderreader.R;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;

import java.util.List;

public class TianDiMapView extends MapView {

    private Map mMap;
    private MapController mController;
    private INodeViewListener mListener;

    public TianDiMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TianDiMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TianDiMapView(Context context, String key) {
        super(context, key);
    }

    public TianDiMapView(Context context, String key, INodeViewListener listener) {
        super(context,key);
        this.mListener = listener;
    }

    /**
     * Call after construction with an Activity context; each call adds another overlay.
     */
    public void initialize(Map map) {
        this.mMap = map;
        Drawable defaultMaker = getContext().getResources().getDrawable(R.drawable.poiresult);
        PointOverlay mPointOverlay = new PointOverlay(defaultMaker, getContext(), this, mMap,mListener);
        List<Overlay> overlays = getOverlays();
        overlays.add(mPointOverlay);
        initMapAttribute();
    }

    private void initMapAttribute() {
        // STANDARD and any unrecognized type both use map type 2; only SATELLITE uses 1.
        if(mMap.getMapType().equals("STANDARD")){
            this.setMapType(2);
        }else if(mMap.getMapType().equals("SATELLITE")){
            this.setMapType(1);
        }else{
            this.setMapType(2);
        }
        mController = getController();
        // The region size goes from kilometres to metres before the zoom is chosen: a 5 km region
        // passes 5000.0.
        mController.setZoom(ScaleUtils.getZoomByScale(mMap.getRegionSizeInKM() * 1000.0));
        GeoPoint point = new GeoPoint(
                (int) (mMap.getCenterLatitude() * 1000000),
                (int) (mMap.getCenterLongitude() * 1000000));
        mController.setCenter(point);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops ancestors such as a scrolling page from intercepting the gesture; returning true
        // consumes every event.
        this.requestDisallowInterceptTouchEvent(true);
        super.onTouchEvent(event);
        return true;
    }
}
