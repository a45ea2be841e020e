/*
 * Parking-spot screen: it shows the user's GPS position on a map, lets them store or clear that
 * spot, records and plays a voice memo, shows a background page in a WebView and offers a slide-up
 * menu. onCreate wires every view, loads any saved spot from the "parcheggio" preferences and
 * starts GPS updates. Each fix in onLocationChanged replaces poscorrente, which MyLocationOverlay
 * draws and salvacancellaposizione stores. The menu is moved by setposmenu, driven by the
 * open/close button and by vertical flings passed in through onTouchEvent. Picking a menu entry
 * finishes the activity and hands that entry's html to the caller.
 */
package it.dormetec.igigli;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.dormetec.centricommerciali.AudioRecorder;
import com.dormetec.centricommerciali.MKPinAnnotation;
import com.dormetec.centricommerciali.MainActivityBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ParcheggioActivity extends MapActivity implements LocationListener,GestureDetector.OnGestureListener{
	private static final String TAG = "ParcheggioActivity";
	private MapView mapView;
	private MapController mc;
	private LocationManager lm;
	MyLocationOverlay mylocationOverlay;
	private ImageButton p_rec;
	private ImageButton p_play;
	private ImageButton p_stop;
	private ImageButton p_canc;
	private ImageButton p_salva_cancella_posizione;
	private AudioRecorder ar;
	/**
	 * inRec and inPlay together form a three-state recorder (recording, playing, idle) that
	 * decides what playstop does next.
	 */
	private boolean inRec;
	private boolean inPlay;
	/**
	 * Non-null exactly when a spot is stored, so it also decides whether the save/clear button
	 * saves or clears.
	 */
	MKPinAnnotation parcheggio;
	/**
	 * Latest fix in microdegrees; null until a last-known location or the first update arrives.
	 */
	GeoPoint poscorrente=null;
	private WebView wv;
	Drawable defaultMarker=null;
	private RelativeLayout mainmenu;
	private GestureDetector detector;
	/**
	 * Last menu offset applied by setposmenu; starting at -1 makes the first call always lay the
	 * menu out.
	 */
	private int prevY= -1;
	private LocationListener ll;
	private String showmainmenu="1";
	private boolean menuhidden=false;


	private PListXMLHandler menuhandler;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Draws the mappa_segno bitmap centred on poscorrente each time the map redraws.
	 */
	protected class MyLocationOverlay extends Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
		{
			Paint paint=new Paint();
			super.draw(canvas, mapView, shadow);
			// convert current location in screen coordinate
			Point myScreenCoords = new Point();
			// The overlay is only added after poscorrente has been set, so this projection never
			// receives a null point.
			mapView.getProjection().toPixels(poscorrente, myScreenCoords);
			paint.setStrokeWidth(1);
			paint.setARGB(255, 255, 255, 255);
			paint.setStyle(Paint.Style.STROKE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mappa_segno);
			// Subtracting half the width and height centres the bitmap on the position instead of
			// hanging it from its top-left corner.
			canvas.drawBitmap(bmp, myScreenCoords.x-bmp.getWidth()/2, myScreenCoords.y-bmp.getHeight()/2, paint);
			return true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, and here the 3000 ms updates use a zero minimum
		// distance.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS updates while hidden; onResume registers them again.
		lm.removeUpdates(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String titolo = extras.getString("titolo");
		setContentView(R.layout.parcheggio);
		// Shared by recording and playback, so a new recording replaces the previous memo.
		String suono=Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/parcheggio.3gp";
		ar=new AudioRecorder(suono);
		inRec=false;
		p_rec=(ImageButton)findViewById(R.id.p_rec);
		p_rec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only starting a recording happens here; stopping it is done through the play
				// button, which now shows the stop icon.
				if (!inRec) {
					try {
						ar.start();
						inRec=true;
						p_rec.setVisibility(View.INVISIBLE);
						p_canc.setVisibility(View.INVISIBLE);
						int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_ico_stop", null, null);
						p_play.setBackgroundResource(resID);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(ParcheggioActivity.this, "Registrazione non riuscita", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		p_play=(ImageButton) findViewById(R.id.p_play);
		p_play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playstop();
			}
		});
		p_canc=(ImageButton)findViewById(R.id.p_cancella_registrazione);
		p_canc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ar.delete();
			}
		});
		// This finds the same view as p_play, so its listener replaces the one set above; both
		// call playstop.
		p_stop=(ImageButton)findViewById(R.id.p_play);
		p_stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playstop();
			}
		});
        mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mc = mapView.getController();
		mc.setZoom(18);
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS location disabled",Toast.LENGTH_SHORT).show();
		}
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 30000, this);
		// With no cached fix, the map is neither centred nor given an overlay until
		// onLocationChanged runs.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location==null) {
			Toast.makeText(this, "GPS location disabled",Toast.LENGTH_SHORT).show();
		} else {
			// Degrees are scaled to microdegrees and truncated, e.g. 45.4642 becomes 45464200.
			poscorrente= new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			mylocationOverlay = new MyLocationOverlay();
			List<Overlay> listOfOverlays = mapView.getOverlays();
			listOfOverlays.add(mylocationOverlay);
			mc.animateTo(poscorrente);
		}
		p_salva_cancella_posizione=(ImageButton) findViewById(R.id.p_salva_cancella_posizione);
		SharedPreferences settings = getSharedPreferences("parcheggio",Context.MODE_PRIVATE);
		int latitude =settings.getInt("latitude", -1);
		int longitude =settings.getInt("longitude", -1);
		// -1 in either key means no stored spot; salvacancellaposizione writes -1 to both keys
		// when clearing.
		if (latitude !=-1 && longitude !=-1) {
			parcheggio=new MKPinAnnotation(new GeoPoint(latitude,longitude),BitmapFactory.decodeResource(getResources(), R.drawable.mappa_pin2));
			mapView.getOverlays().add(parcheggio);
			int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_cancpark", null, null);
			p_salva_cancella_posizione.setBackgroundResource(resID);
		} else {
			int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_salvapark", null, null);
			p_salva_cancella_posizione.setBackgroundResource(resID);
		}
		p_salva_cancella_posizione.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				salvacancellaposizione();
			}
		});
		wv=(WebView)findViewById(R.id.wv);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("silly_that_i_have_to_do_this");
		final Activity act = this;
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs 0 to 100 and the activity progress 0 to 10000, so 50
				// becomes 5000.
				act.setProgress(progress * 100);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(act, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true blocks every navigation inside the WebView; only this URL has an
				// effect, closing the screen.
				if (url.equals("jqm://chiudicontroller")) {
					ParcheggioActivity.this.finish();
				}
				return true;
			}
		});
		mainmenu=(RelativeLayout)findViewById(R.id.main_menu);
		// With "0" the menu is hidden and no gesture detector is created.
		if ("0".equals(showmainmenu)) {
			mainmenu.setVisibility(View.INVISIBLE);
		} else {
			// The menu starts collapsed, with only its top strip showing.
			hidemenu();
			MainActivityBase.setvocimenu(MainActivity.linguaggio,
					new int[] {R.id.lbl_menu0,R.id.lbl_menu1,R.id.lbl_menu2,R.id.lbl_menu3,R.id.lbl_menu4,R.id.lbl_menu5,
								 R.id.lbl_menu6,R.id.lbl_menu7,R.id.lbl_menu8,R.id.lbl_menu9,R.id.lbl_menu10,R.id.lbl_menu11},
					getPackageName(), this);
			detector = new GestureDetector(this);
		}
		// Loads the Italian background page from the app's hidden folder on external storage.
		String url="file://"+Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/sfondosezione_it.html";
		wv.loadUrl(url);
		MainActivity.hideactind();
	}
	/**
	 * While recording, stops recording; otherwise toggles playback. The rec and delete buttons are
	 * hidden while the recorder is busy and the play button switches between stop and play icons.
	 */
	private void playstop() {
		if (inRec) {
			try {
				ar.stop();
				inRec=false;
				p_rec.setVisibility(View.VISIBLE);
				p_canc.setVisibility(View.VISIBLE);
				int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_ico_play", null, null);
				p_play.setBackgroundResource(resID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (!inPlay) {
				ar.play(this);
				p_rec.setVisibility(View.INVISIBLE);
				p_canc.setVisibility(View.INVISIBLE);
				int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_ico_stop", null, null);
				p_play.setBackgroundResource(resID);
				inPlay=true;
			} else {
				try {
					ar.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
				p_rec.setVisibility(View.VISIBLE);
				p_canc.setVisibility(View.VISIBLE);
				int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_ico_play", null, null);
				p_play.setBackgroundResource(resID);
				inPlay=false;
			}
		}
	}
	/**
	 * Acts as a toggle: a stored spot is cleared, otherwise the current fix is stored, and with no
	 * fix a toast is shown.
	 */
	private void salvacancellaposizione() {
		if (parcheggio!=null) {
			mapView.getOverlays().remove(parcheggio);
			parcheggio=null;
			SharedPreferences settings = getSharedPreferences("parcheggio",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("latitude", -1);
			editor.putInt("longitude", -1);
			editor.commit();
			int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_salvapark", null, null);
			p_salva_cancella_posizione.setBackgroundResource(resID);
		} else if (poscorrente!=null){
			SharedPreferences settings = getSharedPreferences("parcheggio",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Stored as integer microdegrees so they can be rebuilt directly into a GeoPoint in
			// onCreate.
			editor.putInt("latitude", poscorrente.getLatitudeE6());
			editor.putInt("longitude", poscorrente.getLongitudeE6());
			editor.commit();
			int resID = getResources().getIdentifier(getPackageName()+":drawable/igigli_cancpark", null, null);
			p_salva_cancella_posizione.setBackgroundResource(resID);
			parcheggio=new MKPinAnnotation(poscorrente,BitmapFactory.decodeResource(getResources(), R.drawable.mappa_pin2));
			mapView.getOverlays().add(parcheggio);
		} else {
			Toast.makeText(this, "Posizione GPS non disponibile",Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onDestroy() {
		lm.removeUpdates(this);
		// Going through playstop stops an active recording or playback before the activity goes
		// away.
		if (inRec || inPlay) {
			playstop();
		}
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	public void onLocationChanged(Location argLocation) {
		// Every fix moves the map to the new position.
		poscorrente= new GeoPoint((int) (argLocation.getLatitude() * 1E6), (int) (argLocation.getLongitude() * 1E6));
		// The overlay is created on the first fix if onCreate had no last-known location.
		if (mylocationOverlay==null) {
			mylocationOverlay = new MyLocationOverlay();
			List<Overlay> listOfOverlays = mapView.getOverlays();
			listOfOverlays.add(mylocationOverlay);
		}
		mc.animateTo(poscorrente);
	}
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch(status) {
		case LocationProvider.OUT_OF_SERVICE:
			Toast.makeText(this, "GPS location out of service",Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Toast.makeText(this, "GPS location temporarily unavailable",Toast.LENGTH_SHORT).show();
			break;
		case LocationProvider.AVAILABLE:
			Toast.makeText(this, "GPS location available again",Toast.LENGTH_SHORT).show();
			break;
		}
	}
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "GPS Provider Enabled",Toast.LENGTH_SHORT).show();
	}
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "GPS Provider Disabled",Toast.LENGTH_SHORT).show();
	}
    /**
     * The button's tag is an index into the root array of the shared menu plist. That entry's
     * "html" string goes back to the caller with the index as result code, and the activity
     * finishes.
     */
    public void cliccatomainmenu (View v) {
    	ImageButton b=(ImageButton)v;
    	Integer itag=new Integer(b.getTag().toString());
    	PListXMLHandler handler=getmenuhandler();
    	String html="";
    	try {
			Array masterlist=(Array)handler.getPlist().getRootElement();
			// Any failure (missing plist, wrong types, index out of range) leaves the screen open
			// without a result.
			html=((com.longevitysoft.android.xml.plist.domain.String)(((Dict)masterlist.get(itag)).getConfigMap().get("html"))).getValue();
    	} catch (Exception e) {
    		// voce di menu non leggibile: la sezione resta aperta
    		return;
    	}
        Intent data=new Intent();
        Bundle b2=new Bundle();
        b2.putString("html", html);
        data.putExtras(b2);
        setResult(itag,data);
        finish();
    }
   public void openclosemainmenu (View v) {
	   if (!menuhidden) {
		   hidemenu();
	   } else {
		   showmenu();
	   }
   }
   public void hidemenu() {
		// The menu is 424 pixels tall; an offset of 344 leaves its top 80 pixels on screen.
		int altezzamenu=424;
		setposmenu(344, altezzamenu);
		menuhidden=true;
   }
   public void showmenu() {
		int altezzamenu=424;
		setposmenu(0, altezzamenu);
		menuhidden=false;
   }
   /**
    * Top margin is screen height minus menu height plus y, e.g. on an 800-pixel display y=0 gives
    * 376 (whole menu visible) and y=344 gives 720; the negative bottom padding lets the layout
    * extend past the screen edge.
    */
   public void setposmenu(int y, int altezzamenu) {
		if (y<0) {
			y=0;
		}
		// Skips relayout when the offset has not changed.
		if (y!=prevY) {
			Display display=getWindowManager().getDefaultDisplay();
			int height=display.getHeight();
			RelativeLayout.LayoutParams oldparams = (RelativeLayout.LayoutParams)mainmenu.getLayoutParams();
			oldparams.setMargins(0, height - altezzamenu + y, 0, 0);
			mainmenu.setPadding(0, 0, 0, -y);
			mainmenu.setLayoutParams(oldparams);
			this.prevY= y; 
		}
    }
    private PListXMLHandler getmenuhandler() {
    	return MainActivity.menuhandler;
    }
	/**
	 * Sets labels lbl_menu0 to lbl_menu11 from each entry's "testo" dictionary for the given
	 * language key; entries past index 11 get no label.
	 */
	public void setvocimenu(String language) {
    	PListXMLHandler handler=getmenuhandler();
    	try {
		Array masterlist=(Array)handler.getPlist().getRootElement();
    	for (int i=0;i<masterlist.size();i++) {
    		// A bad entry is skipped without stopping the rest; the outer catch covers a missing
    		// or malformed plist.
    		try {
    			Map<String, PListObject> testo=((Dict)((Dict)masterlist.get(i)).getConfigMap().get("testo")).getConfigMap();
    			String vocemenu=((com.longevitysoft.android.xml.plist.domain.String)testo.get(language)).getValue();
    			TextView tv=null;
    			switch (i) {
    			case 0:
    				tv=(TextView)findViewById(R.id.lbl_menu0);
					break;
    			case 1:
    				tv=(TextView)findViewById(R.id.lbl_menu1);
					break;
    			case 2:
    				tv=(TextView)findViewById(R.id.lbl_menu2);
					break;
    			case 3:
    				tv=(TextView)findViewById(R.id.lbl_menu3);
					break;
    			case 4:
    				tv=(TextView)findViewById(R.id.lbl_menu4);
					break;
    			case 5:
    				tv=(TextView)findViewById(R.id.lbl_menu5);
					break;
    			case 6:
    				tv=(TextView)findViewById(R.id.lbl_menu6);
					break;
    			case 7:
    				tv=(TextView)findViewById(R.id.lbl_menu7);
					break;
    			case 8:
    				tv=(TextView)findViewById(R.id.lbl_menu8);
					break;
    			case 9:
    				tv=(TextView)findViewById(R.id.lbl_menu9);
					break;
    			case 10:
    				tv=(TextView)findViewById(R.id.lbl_menu10);
					break;
    			case 11:
    				tv=(TextView)findViewById(R.id.lbl_menu11);
					break;
    			}
    			if (tv!=null) {
    				tv.setText(vocemenu);
    			}
    		} catch (Exception e) {
    		}
    	}
        } catch (Exception e) {
        }
	}
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean risultato=false;
		// Y grows downward, so an upward fling of more than 120 pixels (600 to 450 gives 150)
		// opens the menu and a downward one closes it.
		if (e1.getY()-e2.getY()>120) {
			showmenu();
			risultato=true;
		} else if (e1.getY()-e2.getY()<-120) {
			hidemenu();
			risultato=true;
		}
		return risultato;
	}
	public void onLongPress(MotionEvent e) {
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	public void onShowPress(MotionEvent e) {
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector so that onFling can see vertical swipes.
		return detector.onTouchEvent(event);
	}
}
