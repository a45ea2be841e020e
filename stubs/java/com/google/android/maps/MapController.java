// Stand-in for Google Maps for Android v1 (com.google.android.maps), which no registry serves:
// only the members this app calls. Moves its MapView's centre and zoom.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	/**
	 * Moves at once, without the animation Google Maps v1 plays.
	 */
	public void animateTo(GeoPoint point) {
		mapView.centro = point;
		mapView.invalidate();
	}
}
