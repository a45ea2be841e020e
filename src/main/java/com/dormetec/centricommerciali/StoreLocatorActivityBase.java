/*
 * A map activity whose location callbacks store the latest fix as microdegrees and, on the first
 * fix, add one overlay. The overlay draws a bitmap centred on that fix at every redraw. Provider
 * status changes are shown as toasts. Unlike the parking screen, a fix does not move the map.
 */
package com.dormetec.centricommerciali;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * Implements LocationListener itself, so this activity object receives location callbacks
 * directly.
 */
public class StoreLocatorActivityBase extends MapActivity implements LocationListener {

  // the subclass assigns it from its layout
  protected MapView mapView;
  private MapController mc;
  
  private LocationManager lm;
  private LocationListener ll;
  
  /**
   * Null until the first fix; the overlay reads it on every draw.
   */
  GeoPoint poscorrente = null;
  
  protected int mappa_segno;
  /**
   * Created only once, on the first fix, so the map holds a single marker overlay from this class.
   */
  MyLocationOverlay mylocationOverlay;

  private static final String TAG = "StoreLocatorActivity";

  protected class MyLocationOverlay extends Overlay {
    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
      Paint paint = new Paint();
      super.draw(canvas, mapView, shadow);
      Point myScreenCoords = new Point();
      // Safe to call only because the overlay is added after poscorrente is set.
      mapView.getProjection().toPixels(poscorrente, myScreenCoords);

      paint.setStrokeWidth(1);
      paint.setARGB(255, 255, 255, 255);
      paint.setStyle(Paint.Style.STROKE);
      // The bitmap for mappa_segno is decoded again on each draw.
      Bitmap bmp  = BitmapFactory.decodeResource(getResources(), mappa_segno); 

      // centre the marker bitmap on the current position
      canvas.drawBitmap(bmp, myScreenCoords.x-bmp.getWidth()/2, myScreenCoords.y-bmp.getHeight()/2, paint);
      return true;
    }
  }
  
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public void onDestroy() {
    // The null check skips removing updates when no location manager was assigned.
    if (lm != null) lm.removeUpdates(this);
    super.onDestroy();
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
  
  @Override
  public void onLocationChanged(Location argLocation) {
    // For example, a latitude of 43.7695604 degrees is stored as 43769560.
    poscorrente = new GeoPoint((int) (argLocation.getLatitude() * 1E6), (int) (argLocation.getLongitude() * 1E6));
    if (mylocationOverlay == null) {
      mylocationOverlay = new MyLocationOverlay();
      List<Overlay> list = mapView.getOverlays();
      list.add(mylocationOverlay);
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Statuses other than the three listed show no toast.
    switch(status)
    {
    case LocationProvider.OUT_OF_SERVICE:
      Toast.makeText(this, "GPS location out of service", 
      Toast.LENGTH_SHORT).show();
      break;
    case LocationProvider.TEMPORARILY_UNAVAILABLE:
      Toast.makeText(this, "GPS location temporarily unavailable", 
      Toast.LENGTH_SHORT).show();
      break;
    case LocationProvider.AVAILABLE:
      Toast.makeText(this, "GPS location available again", 
      Toast.LENGTH_SHORT).show();
      break;
    }
  }
  
  @Override
  public void onProviderEnabled(String provider) {
    Toast.makeText(this, "GPS Provider Enabled", 
    Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public void onProviderDisabled(String provider) {
    Toast.makeText(this, "GPS Provider Disabled", 
    Toast.LENGTH_SHORT).show();
  }
}
