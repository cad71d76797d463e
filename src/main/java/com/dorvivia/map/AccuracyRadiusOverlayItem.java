package com.dorvivia.map;

import android.graphics.Paint;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

/**
 * Map marker that also carries an accuracy radius. The overlay draws this radius as a circle and
 * treats it as meters; 0 means no circle.
 */
public class AccuracyRadiusOverlayItem extends OverlayItem{

	private static final int ACCURACY_RADIUS_TRANSPARENT = 36;
	
	private int mAccuracyRadius;
	private Paint mRadiusPen;
	private int mTransparent;
	
	/**
	 * 定位点的半径，previousLocation为各个定位点
	 */
	public AccuracyRadiusOverlayItem(GeoPoint previousLocation, String title,
			String snippet) {
		super(previousLocation, title, snippet);
		mAccuracyRadius = 0;
		mRadiusPen = null;
		mTransparent = ACCURACY_RADIUS_TRANSPARENT;
	}

	/** Creates a new instance of AccuracyRadiusOverlayItem */
	public AccuracyRadiusOverlayItem(GeoPoint previousLocation, String title,
			String snippet, int accuracyRadius) {
		// The pen stays null here, so drawing falls back to the default pen until setRadiusPen is
		// called.
		super(previousLocation, title, snippet);
		mAccuracyRadius = accuracyRadius;
		mTransparent = ACCURACY_RADIUS_TRANSPARENT;
	}

	/** Sets the accuracy radius of the item. */
	public void setAccuracyRadius(int accuracyRadius) {
		mAccuracyRadius = accuracyRadius;
	}

	/** Returns the accuracy radius of the item. */
	public int getAccuracyRadius() {
		return mAccuracyRadius;
	}

	/** Sets pen to use when drawing the accuracy radius itme. */
	public void setRadiusPen(Paint pen) {
		mRadiusPen = pen;
	}

	/** Returns pen used for drawing the accuracy radius item. */
	public Paint getRadiusPen() {
		return mRadiusPen;
	}

	public static Paint getDefaultRadiusPen() {
		Paint defaultPen = new Paint();
		defaultPen.setStyle(Paint.Style.FILL);
		// An alpha of 36 out of 255 keeps the filled circle mostly see-through, so the map shows
		// beneath it.
		defaultPen.setARGB(ACCURACY_RADIUS_TRANSPARENT, 43, 217, 255);
		defaultPen.setAntiAlias(true);
		return defaultPen;
	}
	
	/**
	 * Only a pen that is already set gets the new alpha. A pen set afterwards keeps its own alpha,
	 * and the default pen always uses 36.
	 */
	public void setTransparent(int transparent) {
		mTransparent = transparent;
		if (mRadiusPen != null)
			mRadiusPen.setAlpha(mTransparent);
	}

	public int getTransparent() {
		return mTransparent;
	}
}
