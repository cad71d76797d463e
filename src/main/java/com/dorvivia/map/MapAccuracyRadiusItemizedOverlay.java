/*
 * Draws accuracy-radius items on a map: for each item with a positive radius, it paints a filled
 * circle around the item's point on the non-shadow pass, then draws the markers on top. Items
 * enter only through addOverlay, which calls populate. That makes the base class rebuild its items
 * through size and createItem, so the list is the state they share.
 */
package com.dorvivia.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapAccuracyRadiusItemizedOverlay extends
		ItemizedOverlay<AccuracyRadiusOverlayItem> {

	private List<AccuracyRadiusOverlayItem> mOverlays = new ArrayList<AccuracyRadiusOverlayItem>();
	 public MapAccuracyRadiusItemizedOverlay(Drawable defaultMarker) {
			super(boundCenter(defaultMarker));
			populate();
	    }
	@Override
	protected AccuracyRadiusOverlayItem createItem(int i) { 
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(AccuracyRadiusOverlayItem overlay) {
		mOverlays.add(overlay);  
		populate();
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return; // circles and markers are drawn once, in the map's second (non-shadow) pass
		final Projection projection = mapView.getProjection();		
		Point pt = null;
		Paint paint = null;
		GeoPoint gpt = null;		
		double scale = 0;
		
		for (AccuracyRadiusOverlayItem item : mOverlays) {
			// Items with a zero or negative radius get no circle but still get a marker from
			// super.draw.
			if (item.getAccuracyRadius() > 0) {
				pt = new Point(); 
				gpt = item.getPoint();        			
		    	projection.toPixels(gpt, pt);
		    	// Mercator scale factor at the item's latitude
		    	scale = Math.cos(Math.toRadians(gpt.getLatitudeE6() / 1E6));
		    	paint = item.getRadiusPen();
		    	if (paint == null) 
		    		paint = AccuracyRadiusOverlayItem.getDefaultRadiusPen();
		    	
		    	// metersToEquatorPixels converts metres as measured at the equator, so dividing by
		    	// the cosine of latitude scales the radius to this latitude; for example, 100 m at
		    	// 60° latitude becomes 200.
		    	long radius = Math.round(item.getAccuracyRadius() / scale);
		    	canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(radius), paint);
	    	}
        }		
		// Circles are drawn first so the markers sit on top of them. The markers have no shadow
		// pass.
		super.draw(canvas, mapView, false);
	}
	@Override
	protected boolean onTap(int index) {
		return super.onTap(index);
	}

}
