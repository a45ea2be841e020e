/*
 * Map overlay that draws one bitmap at a geographic point, converted to screen pixels by the
 * MapView projection on every draw.
 */
package com.dormetec.centricommerciali;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A pin on the map: the bitmap standing on its point.
 */
public class MKPinAnnotation extends Overlay {

  private final GeoPoint punto;
  private final Bitmap bitmap;

  public MKPinAnnotation(GeoPoint punto, Bitmap bitmap) {
    this.punto = punto;
    this.bitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    Point p = mapView.getProjection().toPixels(punto, null);
    // Puts the bottom centre of the bitmap on the point: a 20x30 bitmap at pixel (100, 200) is
    // drawn from (90, 170).
    canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), null);
  }
}
