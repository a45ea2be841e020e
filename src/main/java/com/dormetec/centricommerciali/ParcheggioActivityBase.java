/*
 * An Android map screen that follows the GPS position, saves or clears one parking spot, records
 * and plays one audio note, and moves a sliding menu whose buttons return HTML to the calling
 * activity. Location callbacks write the latest fix into poscorrente. The overlay draws its marker
 * at that fix, and the save action stores it. The inRec and inPlay flags decide which recorder
 * calls may run. mapView, mc, the buttons, mainmenu and the two resource ids are read but never
 * assigned in this class, so they must be set before the methods that use them run.
 */
package com.dormetec.centricommerciali;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.longevitysoft.android.xml.plist.PListXMLHandler;

import java.io.IOException;
import java.util.List;

/**
 * The activity is its own location listener and its own gesture listener, so both kinds of
 * callbacks run on this one object and share its fields.
 */
public class ParcheggioActivityBase extends MapActivity implements LocationListener,
GestureDetector.OnGestureListener {

  protected MapView mapView;
  protected WebView wv;
  protected MapController mc;
  
  protected ImageButton p_salva_posizione;
  protected ImageButton p_cancella_posizione;
  protected ImageButton p_rec;
  protected ImageButton p_stop;
  protected ImageButton p_play;
  protected ImageButton p_canc;

  protected RelativeLayout mainmenu;
  
  private AudioRecorder ar;
  
  private LocationManager lm;
  private LocationListener ll;
  /**
   * Holds the latest fix in microdegrees and stays null until the first fix; it is read by the
   * overlay draw and by salvacancellaposizione.
   */
  GeoPoint poscorrente = null;
  Drawable defaultMarker = null;
  
  protected int mappa_pin2;
  protected int mappa_segno;

  /**
   * Non-null exactly while a saved spot is on the map; salvacancellaposizione uses it to choose
   * between clearing and saving.
   */
  protected MKPinAnnotation parcheggio;
  
  MyLocationOverlay mylocationOverlay;

  /**
   * Recorder state flags; startrec, stoprec and playrec each return early unless the flags show
   * the state their action needs.
   */
  protected boolean inRec = false;
  protected boolean inPlay = false;

  protected class MyLocationOverlay extends Overlay {
    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
      Paint paint = new Paint();
      super.draw(canvas, mapView, shadow);
      Point myScreenCoords = new Point();
      // toPixels needs poscorrente to be set, so this overlay is only added to the map after a fix
      // has been stored.
      mapView.getProjection().toPixels(poscorrente, myScreenCoords);

      paint.setStrokeWidth(1);
      paint.setARGB(255, 255, 255, 255);
      paint.setStyle(Paint.Style.STROKE);
      // The marker bitmap is decoded again from mappa_segno on every draw call.
      Bitmap bmp  = BitmapFactory.decodeResource(getResources(), mappa_segno); 

      // centre the marker bitmap on the current position
      canvas.drawBitmap(bmp, myScreenCoords.x-bmp.getWidth()/2, myScreenCoords.y-bmp.getHeight()/2, paint);
      return true;
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // While the activity is in the foreground, asks for GPS updates at most every 3000 ms with no
    // minimum distance; onPause removes them.
    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, this);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    lm.removeUpdates(this);
  }
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The recording goes to a hidden folder named after the package on external storage, for
    // example <external>/.com.dormetec.centricommerciali/parcheggio.3gp.
    String suono = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/parcheggio.3gp";
    ar = new AudioRecorder(suono);
    inRec = false;
    
    lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
    {
      Toast.makeText(this, "GPS location disabled", 
      Toast.LENGTH_SHORT).show();
    }
    // The first registration uses the same listener but a 30000 m minimum distance; onResume then
    // registers again with its own values.
    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 30000, this);
    // The detector must exist before any touch arrives, because onTouchEvent forwards every event
    // to it.
    detector = new GestureDetector(this);
  }   
  
  protected void displaylocation() {
    Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if(l!=null)
    {
      // Degrees are scaled by 1E6 and truncated, for example 45.4642035 becomes 45464203.
      poscorrente = new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
      mylocationOverlay = new MyLocationOverlay();
      List<Overlay> list = mapView.getOverlays();
      list.add(mylocationOverlay);

      mc.animateTo(poscorrente);  
    }
  }

  /**
   * While recording, stops the recorder. Otherwise it flips inPlay, and it starts playback only
   * when inPlay was false. Here it is only called from onDestroy.
   */
  private void playstop() {
    if (inRec == true) {
      try {
        ar.stop();
        inRec = false;
      } catch (IOException e) {
        e.printStackTrace();
      }
    } 
    else {
      if (inPlay == false)
      {
        ar.play(this);
        inPlay = true;
      }
      else inPlay = false;
    }
  }  
  
  /**
   * Works as a toggle. With a spot saved, it clears the spot and writes -1 to both keys. With no
   * spot but a fix, it saves the fix's microdegree ints, such as 45464203, and adds a pin.
   */
  protected void salvacancellaposizione()
  {
    if (parcheggio != null) {
      p_salva_posizione.setEnabled(true);
      p_cancella_posizione.setEnabled(false);
      // The pin is removed from the overlays before the reference is dropped, because afterwards
      // nothing could find it.
      mapView.getOverlays().remove(parcheggio);
      parcheggio = null;
      //Ritiro le preferenze
      SharedPreferences settings = getSharedPreferences("parcheggio", Context.MODE_PRIVATE);
      
      //Apro un editor
      SharedPreferences.Editor editor = settings.edit();
      
      //Inserisco le preferenze
      editor.putInt("latitude", -1);
      editor.putInt("longitude", -1);
      
      //Salvo i dati
      editor.commit();
    }
    else if (poscorrente != null) {
      // The button states are swapped so that only the action that makes sense next stays enabled.
      p_salva_posizione.setEnabled(false);
      p_cancella_posizione.setEnabled(true);

      //Ritiro le preferenze
      SharedPreferences settings = getSharedPreferences("parcheggio", Context.MODE_PRIVATE);
      
      //Apro un editor
      SharedPreferences.Editor editor = settings.edit();
      
      //Inserisco le preferenze
      editor.putInt("latitude", poscorrente.getLatitudeE6());
      editor.putInt("longitude", poscorrente.getLongitudeE6());
      
      //Salvo i dati
      editor.commit();
      
      parcheggio = new MKPinAnnotation(poscorrente, BitmapFactory.decodeResource(getResources(), mappa_pin2));
      mapView.getOverlays().add(parcheggio);
    }
    else {
      // This is reached with no saved spot and no fix yet.
      Toast.makeText(this, "Posizione GPS non dispoibile", Toast.LENGTH_SHORT).show();
    }
  }
  
  @Override
  public void onDestroy() {
    lm.removeUpdates(this);
    // Any recording is stopped first; if audio is playing, playstop only clears the flag.
    if (inRec == true || inPlay == true) playstop();
    super.onDestroy();
  }
  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
  @Override
  public void onLocationChanged(Location argLocation) {
    poscorrente = new GeoPoint((int) (argLocation.getLatitude() * 1E6), (int) (argLocation.getLongitude() * 1E6));
    
    // The null check keeps this path from adding a second marker overlay on later fixes.
    if (mylocationOverlay == null) {
      mylocationOverlay = new MyLocationOverlay();
      List<Overlay> list = mapView.getOverlays();
      list.add(mylocationOverlay);
    }
    
    // The map is re-centred on every fix.
    mc.animateTo(poscorrente);  
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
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
  
  protected String showmainmenu = "1";
  private PListXMLHandler menuhandler;
  
  /**
   * Parses the button's tag as an index into the plist's root array and reads that entry's "html"
   * string. The tag is parsed outside the try, so a tag that is not a number throws instead of
   * falling back.
   */
  public void cliccatomainmenu(View view)
  {
    int itag;    
    ImageButton b = (ImageButton)view;
    itag = new Integer(b.getTag().toString());
    String html = "";
    
      // Reads the static menuhandler field of MainActivityBase, not a handler held by this
      // activity.
      PListXMLHandler handler = com.dormetec.centricommerciali.MainActivityBase.menuhandler;
      com.longevitysoft.android.xml.plist.domain.String valore;
    try
    {
      com.longevitysoft.android.xml.plist.domain.Array masterlist = 
        (com.longevitysoft.android.xml.plist.domain.Array) handler.getPlist().getRootElement();
      com.longevitysoft.android.xml.plist.domain.Dict menuitem = (com.longevitysoft.android.xml.plist.domain.Dict)masterlist.get(itag);
      valore = (com.longevitysoft.android.xml.plist.domain.String)menuitem.getConfigMap().get("html");
      html = valore.getValue();
    }
    catch (Exception e)
    {
      // A null handler, an index out of range, a wrong element type or a missing key all give an
      // empty html.
      html = "";
    }
    
    // return the selected html back via intent to calling activity
    Intent data = new Intent();

    Bundle bundle = new Bundle();
    bundle.putString("html", html);
    data.putExtras(bundle);
    // The item index becomes the result code, and the HTML goes into the extras under "html".
    setResult(itag, data);
    
    finish();
  }

  /**
   * The last top margin applied to the menu; it is -1 until the first positioning.
   */
  private int prevY = -1;
  public void openclosemainmenu(View view) 
  {
    // A margin below 100 counts as open and the menu is hidden; otherwise it is shown. The
    // starting value of -1 means the first tap hides the menu.
    if (prevY < 100) 
    {
      hidemenu();
    }
    else
    {
      showmenu();
    }
  }
  
  public void hidemenu()
  {
    Display display = getWindowManager().getDefaultDisplay(); 
    int height = display.getHeight();
    // With a 480 px display the margin is 400, which leaves the top 80 px of the 424 px menu on
    // screen.
    setposmenu(height - 80);
  }
  
  public void showmenu()
  {
    Display display = getWindowManager().getDefaultDisplay(); 
    int height = display.getHeight();
    // With a 480 px display this gives 480 - 424 - 25 = 31.
    setposmenu(height - 424 - 25);
  }
  
  public void setposmenu(int y)
  {    
    // On short displays the shown position would go negative, for example 400 - 449 = -49, so it
    // is clamped to 0.
    if (y < 0) y = 0;
    // Skips the layout pass when the menu is already at this position.
    if (y != prevY)
    {
      // New 320 x 424 params replace the menu's existing ones each time, so other layout rules on
      // it are lost.
      RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(320, 424);
      p.setMargins(0, y, 0, 0);
      mainmenu.setPadding(0,0,0,-y);
      mainmenu.setLayoutParams(p);        
      prevY = y;
    }
  }
  
  @Override
  public boolean onDown(MotionEvent e) { return false; }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2,
      float velocityX, float velocityY) {
    boolean swipemade;
    
    // A vertical fling of more than 120 px upward shows the menu, and more than 120 px downward
    // hides it. Only these two cases report the fling as handled.
    if (e1.getY() - e2.getY() > 120)
    {
      showmenu();
      swipemade = true;
    }
    else if (e1.getY() - e2.getY() < -120)
    {
      hidemenu();
      swipemade = true;
    }
    else
    {
      swipemade = false;
    }
    
    return swipemade;
  }

  @Override
  public void onLongPress(MotionEvent e) { }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) { return false; }

  @Override
  public void onShowPress(MotionEvent e) { }

  @Override
  public boolean onSingleTapUp(MotionEvent e) { 
    return false; 
    }
  
  private GestureDetector detector;
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return detector.onTouchEvent(event);
  }
  
  /**
   * Recording starts only when idle. If start throws, inRec stays false and a toast says so.
   */
  protected void startrec() {
    if ((inRec == true) || (inPlay == true)) return;
    try {
      ar.start();
      inRec = true;
    }
    catch (java.lang.Exception e) {
      Toast.makeText(this, "Registrazione non riuscita", Toast.LENGTH_SHORT).show();
    }
  }

  protected void stoprec() {
    // If stop throws, the exception is ignored and inRec stays true.
    if ((inRec == false) || (inPlay == true)) return;
    try {
      ar.stop();
      inRec = false;
    }
    catch (java.lang.Exception e) {}
  }

  protected void playrec() {
    if ((inRec == true) || (inPlay == true)) return;
    
    try {
      ar.play(this);
      // Within this class, only playstop clears inPlay; until then startrec and playrec return
      // early.
      inPlay = true;
    }
    catch (java.lang.Exception e) {}
  }
}
