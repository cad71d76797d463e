// Stands in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it draws its overlays and places each child view that carries a GeoPoint
 * (MapView.LayoutParams) at that point's projection.
 */
public class MapView extends ViewGroup {

	private final MapController controller = new MapController(this);

	private final Projection projection = new Projection(this);

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** The stand-in has no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The stand-in doesn't zoom by gesture, so overlays always show. */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children take their own size, wherever on the map they sit.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(unspecified, unspecified);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Each child's bottom centre sits on its point (BOTTOM_CENTER). */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				projection.toPixels(((LayoutParams) child.getLayoutParams()).point, p);
				int w = child.getMeasuredWidth();
				child.layout(p.x - w / 2, p.y - child.getMeasuredHeight(), p.x - w / 2 + w, p.y);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;

		final GeoPoint point;

		/**
		 * The alignment is ignored here, so every child is laid out bottom-centred, whereas the
		 * SDK places a child by the alignment it is given.
		 */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
