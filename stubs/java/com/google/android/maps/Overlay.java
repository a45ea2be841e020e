// Stand-in for Google Maps for Android v1 (com.google.android.maps), which no registry serves:
// only the members this app calls. Something drawn over the map.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Has no onTap or onTouchEvent, unlike Google Maps v1.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
