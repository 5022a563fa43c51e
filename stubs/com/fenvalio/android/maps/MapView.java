// Stand-in for the map SDK's MapView (not served): no map tiles can be had, so it shows a plain
// background, keeps the centre, zoom and type it is given, places child views and draws its overlays.
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, alignment);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, String apiKey) {
		this(context, null, 0);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Only the background colour marks the map type in this stub: type 1 gets one fixed colour and
	 * any other type another, while the SDK's view shows map tiles of the chosen type.
	 */
	public void setMapType(int type) {
		setBackgroundColor(type == 1 ? 0xff3a5a40 : 0xffe8e4d8);
	}

	/** Screen position of a point: the centre sits mid-view; each zoom step doubles the scale. */
	Point toPixels(GeoPoint p) {
		double scale = Math.pow(2, zoom - 1) / 1000000.0 * 256;
		int x = getWidth() / 2 + (int) ((p.getLongitudeE6() - center.getLongitudeE6()) * scale);
		int y = getHeight() / 2 - (int) ((p.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return new Point(x, y);
	}

	private GeoPoint fromPixels(int x, int y) {
		double scale = Math.pow(2, zoom - 1) / 1000000.0 * 256;
		return new GeoPoint(center.getLatitudeE6() - (int) ((y - getHeight() / 2) / scale),
				center.getLongitudeE6() + (int) ((x - getWidth() / 2) / scale));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				Point p = toPixels(((LayoutParams) lp).point);
				android.view.View child = getChildAt(i);
				int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
				child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : overlays) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this))
					return true;
			}
		}
		// A drag never pans or zooms the map in this stub, unlike the SDK's view, and the touch is
		// taken even when no overlay wants it.
		return true;
	}
}
