// Stand-in for Google Maps for Android v1 (com.google.android.maps), which no registry serves:
// only the members this app calls. Puts a point on the screen: Web Mercator at the map's zoom,
// 256 pixels for the world at zoom 0, the map's centre in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Offers only toPixels; Google Maps v1 also has fromPixels.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double[] p = mondo(in);
		double[] c = mondo(mapView.centro);
		out.x = (int) Math.round(p[0] - c[0] + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(p[1] - c[1] + mapView.getHeight() / 2.0);
		return out;
	}

	private double[] mondo(GeoPoint g) {
		double lato = 256 * Math.pow(2, mapView.zoom);
		double lat = Math.toRadians(g.getLatitudeE6() / 1E6);
		double x = (g.getLongitudeE6() / 1E6 + 180) / 360 * lato;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * lato;
		return new double[] {x, y};
	}
}
