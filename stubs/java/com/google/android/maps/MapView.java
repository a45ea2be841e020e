// Stand-in for Google Maps for Android v1 (com.google.android.maps), which no registry serves:
// only the members this app calls. It draws no tiles: only its overlays, placed by its
// Projection; a tap goes to the pin under it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint centro = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/**
	 * Ignored; Google Maps v1 shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Ignored; Google Maps v1 switches to satellite tiles.
	 */
	public void setSatellite(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the non-shadow pass runs; Google Maps v1 first draws overlays with shadow true.
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false, getDrawingTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i) instanceof ItemizedOverlay
						&& ((ItemizedOverlay<?>) overlays.get(i)).tocca((int) event.getX(), (int) event.getY(), this))
					return true;
		}
		return true;
	}
}
