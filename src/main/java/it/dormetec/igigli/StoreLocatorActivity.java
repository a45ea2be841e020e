/*
 * Shows a map with one pin per Placemark read from a KML file in the package's hidden html folder
 * on external storage, plus a marker at the device's GPS position. onCreate takes the title and
 * file name from the intent, builds the map, parses the KML into a StoreLocatorItemizedOverlay,
 * and then registers the activity as a GPS listener. onLocationChanged keeps poscorrente current,
 * and MyLocationOverlay draws its marker at that point. onDestroy removes the listener; the status
 * and provider callbacks only show toasts.
 */
package it.dormetec.igigli;

import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dormetec.centricommerciali.StoreLocatorItemizedOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StoreLocatorActivity extends MapActivity implements LocationListener {

	private static final String TAG = "StoreLocatorActivity";
	private MapView mapView;
	private MapController mc;
	private LocationManager lm;
	MyLocationOverlay mylocationOverlay;
	GeoPoint poscorrente = null;
	private LocationListener ll;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller must supply both "titolo" and "kmlname"; WebActivity puts both in before
		// starting this activity.
		final Bundle bundle = getIntent().getExtras();
		String titolo = bundle.getString("titolo");
		String kmlname = bundle.getString("kmlname");
		
		setContentView(R.layout.storelocator);
		
		TextView tv = (TextView) findViewById(R.id.titolo_lista);
		tv.setText(titolo);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.p_indietro);
	    backButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            finish();    
	        }
	    });
	    
        ImageButton homeButton = (ImageButton) findViewById(R.id.p_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent i = new Intent(StoreLocatorActivity.this, MainActivity.class);
	    		startActivity(i);
	        }
	    });
	    
	    mapView = (MapView) findViewById(R.id.mapView);
	    mapView.setBuiltInZoomControls(true);
	    mapView.setSatellite(false);
		mc = mapView.getController();
	    mc.setZoom(7);
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.mappa_pin2);
		StoreLocatorItemizedOverlay itemizedoverlay = new StoreLocatorItemizedOverlay(drawable, this);
		
		try {
			// A name such as "../x.kml" resolves outside kmlbase, so it fails the prefix test and
			// throws FileNotFoundException, which the catch below turns into the toast. The
			// trailing separator stops a sibling folder whose name merely begins with "html" from
			// passing the test.
			String kmlbase = Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/";
			File kmlfile = new File(kmlbase, kmlname);
			String basepath = new File(kmlbase).getCanonicalPath() + File.separator;
			if (!kmlfile.getCanonicalPath().startsWith(basepath))
				throw new FileNotFoundException(kmlname);
			String kmlpath = kmlfile.getPath();
	
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// the KML file lives on shared storage: no document type is read, so no entity is
			// fetched or expanded
			try {
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Android's own parser has no such feature and fetches no external entity
			}
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
	
			org.w3c.dom.Document xmlDocument = builder.parse(new FileInputStream(kmlpath));
	
			// Every Placemark is turned into a pin. Any exception, such as a Placemark with no
			// name or Point, ends the loop and shows the toast, but pins added so far are kept.
			NodeList nlPlace = xmlDocument.getElementsByTagName("Placemark");
	
			for (int p = 0; p < nlPlace.getLength(); p++) {
				Element place = (Element)nlPlace.item(p);
				String name = ((Element) place.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
				Element elpoint = (Element)place.getElementsByTagName("Point").item(0);
				String coord = ((Element) elpoint.getElementsByTagName("coordinates").item(0)).getFirstChild().getNodeValue();
				// KML coordinates are "longitude,latitude,altitude"
				String longitude = coord.substring(0,coord.indexOf(","));
				coord = coord.substring(coord.indexOf(",")+1);
				String latitude = coord.substring(0,coord.indexOf(","));
				GeoPoint pos = new GeoPoint((int)(new Double(latitude)*1E6),(int) (new Double(longitude) *1E6));
				// Only the first Placemark recenters the map; the zoom stays at the 7 set above.
				if (p == 0)
					mc.animateTo(pos);
				OverlayItem pin = new OverlayItem(pos, name, "");
		        itemizedoverlay.addOverlay(pin);
			}
		
		} catch (Exception ex) {
			Toast.makeText(this, "Elenco dei negozi non leggibile", Toast.LENGTH_SHORT).show();
		}
        // The overlay is added even after a parse failure, so any pins that were read are still
        // shown.
        mapOverlays.add(itemizedoverlay);
        
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			Toast.makeText(this, "GPS location disabled", Toast.LENGTH_SHORT)
					.show();
		// Updates come at least 3000 ms apart and only after a move of 30000 m. This is the
		// listener that onDestroy removes.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 30000, this);
        // A cached fix lets the marker appear at once. When there is none, the marker is created
        // on the first onLocationChanged instead.
        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    if (l == null)
			Toast.makeText(this, "GPS location disabled", Toast.LENGTH_SHORT)
			.show();
 	    else {
         	poscorrente = new GeoPoint((int) (l.getLatitude() * 1E6),
					(int) (l.getLongitude() * 1E6));
         	mylocationOverlay = new MyLocationOverlay();
			List<Overlay> list = mapView.getOverlays();
			list.add(mylocationOverlay);
 	    }
	    // Hides the activity indicator that WebActivity shows before it starts this screen.
	    MainActivity.hideactind();
	}
	
	@Override
	public void onDestroy() {
		lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
	  return false;
	}

	
	@Override
	public void onLocationChanged(Location argLocation) {
		// Converts degrees to the microdegree integers that GeoPoint uses.
		poscorrente = new GeoPoint((int) (argLocation.getLatitude() * 1E6),
				(int) (argLocation.getLongitude() * 1E6));
		
		// The marker overlay is added only once, whether by onCreate or by the first update. It is
		// added only after poscorrente is set, so draw always has a position.
		if (mylocationOverlay == null) {
			mylocationOverlay = new MyLocationOverlay();
			List<Overlay> list = mapView.getOverlays();
			list.add(mylocationOverlay);
		}
	}
	
	/**
	 * Draws the mappa_segno bitmap at the screen pixel of poscorrente. Because the field is read
	 * on every draw, the marker follows each update.
	 */
	protected class MyLocationOverlay extends Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
			
			Paint paint = new Paint();
			super.draw(canvas, mapView, shadow);			
			Point myScreenCoords = new Point();
			mapView.getProjection().toPixels(poscorrente, myScreenCoords);
			paint.setStrokeWidth(1);
			paint.setARGB(255, 255, 255, 255);
			paint.setStyle(Paint.Style.STROKE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mappa_segno);
			// Subtracting half the width and height centres the bitmap on the position.
			canvas.drawBitmap(bmp, myScreenCoords.x - bmp.getWidth()/2, myScreenCoords.y - bmp.getHeight()/2, paint);
			return true;
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only these three provider states produce a toast; any other status is ignored.
		switch (status) {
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
		Toast.makeText(this, "GPS Provider Enabled", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "GPS Provider Disabled", Toast.LENGTH_SHORT)
				.show();
	}
}
