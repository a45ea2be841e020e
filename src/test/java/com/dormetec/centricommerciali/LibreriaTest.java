/*
 * Robolectric tests of the library's base screens, each driven through a small subclass that does
 * what an app screen does in onCreate. The subclass sets the layout, hands the base its views and
 * drawables, and starts location work. A GPS fix prepared before each test reaches the screens
 * either as the last known location or as a simulated update. The tests cover saving and clearing
 * the parking spot, the menu positions, marking the current position and reading a store from the
 * stores document.
 */
package com.dormetec.centricommerciali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;

import it.dormetec.igigli.Dispositivo;
import it.dormetec.igigli.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's base screens, used by subclasses as their comments say.
 */
@RunWith(RobolectricTestRunner.class)
public class LibreriaTest {

	public static class Parcheggio extends ParcheggioActivityBase {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.parcheggio);
			// Views and drawables are handed to the base before displaylocation is called.
			mapView = findViewById(R.id.mapView);
			mc = mapView.getController();
			p_salva_posizione = findViewById(R.id.p_salva_cancella_posizione);
			p_cancella_posizione = findViewById(R.id.p_cancella_registrazione);
			mainmenu = findViewById(R.id.main_menu);
			mappa_pin2 = R.drawable.mappa_pin2;
			mappa_segno = R.drawable.mappa_segno;
			displaylocation();
		}
	}

	public static class StoreLocator extends StoreLocatorActivityBase {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.storelocator);
			// Hands the base its map view and marker drawable, then registers the screen itself
			// for every GPS update, with no minimum time or distance.
			mapView = findViewById(R.id.mapView);
			mappa_segno = R.drawable.mappa_segno;
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
	}

	public static class Sezione extends SezioneActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			// The menu reaches the base through the setter, not through a field.
			setMainmenu((RelativeLayout) findViewById(R.id.main_menu));
		}
	}

	private LocationManager lm;
	/**
	 * A single fix at latitude 43.8, longitude 11.1, shared by the location tests.
	 */
	private Location fix = new Location(LocationManager.GPS_PROVIDER);

	@Before
	public void gps() {
		// Location permission is granted up front, so the screens' LocationManager calls are
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		fix.setLatitude(43.8);
		fix.setLongitude(11.1);
		fix.setTime(System.currentTimeMillis());
	}

	@Test
	public void parcheggioBaseSalvaCancellaEMuoveIlMenu() {
		// Set before the screen starts, so displaylocation finds it as the last known position.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Parcheggio parcheggio = Robolectric.buildActivity(Parcheggio.class).setup().get();
		assertEquals(1, parcheggio.mapView.getOverlays().size());
		parcheggio.salvacancellaposizione();
		assertTrue(parcheggio.mapView.getOverlays().contains(parcheggio.parcheggio));
		// The saved latitude is stored in millionths of a degree: 43.8 gives 43800000.
		assertEquals(43800000, parcheggio.getSharedPreferences("parcheggio", 0).getInt("latitude", -1));
		assertFalse(parcheggio.p_salva_posizione.isEnabled());
		assertTrue(parcheggio.p_cancella_posizione.isEnabled());
		// A second press clears the spot: the buttons swap back, the overlay goes, and the saved
		// latitude is gone, so the default -1 comes back.
		parcheggio.salvacancellaposizione();
		assertTrue(parcheggio.p_salva_posizione.isEnabled());
		assertFalse(parcheggio.p_cancella_posizione.isEnabled());
		assertEquals(1, parcheggio.mapView.getOverlays().size());
		assertEquals(-1, parcheggio.getSharedPreferences("parcheggio", 0).getInt("latitude", 0));

		// A drag at x 100 from y 400 to y 100 moves the menu; the expected top margin is the
		// screen height less 449.
		Dispositivo.tocca(parcheggio::onTouchEvent, 100, 400, 100, 100);
		int altezza = parcheggio.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(altezza - 449, ((RelativeLayout.LayoutParams) parcheggio.mainmenu.getLayoutParams()).topMargin);
	}

	@Test
	public void sezioneColMenuDatoAlSetterLoChiudeELoApre() {
		Sezione sezione = Robolectric.buildActivity(Sezione.class).setup().get();
		int altezza = sezione.getWindowManager().getDefaultDisplay().getHeight();
		// The first call puts the menu top at the height less 80, the second at the height less
		// 424.
		sezione.openclosemainmenu(null);
		assertEquals(altezza - 80, ((RelativeLayout.LayoutParams) sezione.getMainmenu().getLayoutParams()).topMargin);
		sezione.openclosemainmenu(null);
		assertEquals(altezza - 424, ((RelativeLayout.LayoutParams) sezione.getMainmenu().getLayoutParams()).topMargin);
	}

	@Test
	public void storeLocatorBaseSegnaLaPosizione() {
		StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
		assertEquals(0, locator.mapView.getOverlays().size());
		// The update is delivered through the main looper, so the looper is idled before the
		// overlay is checked.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, locator.mapView.getOverlays().size());
		assertEquals(43800000, locator.poscorrente.getLatitudeE6());
	}

	@Test
	public void mappaBaseLeggeIlNegozioDalDocumento() throws Exception {
		// Places the Italian content on the device, so MappaActivityBase can read the stores
		// document.
		Dispositivo.contenuti("italiano");
		MappaActivityBase mappa = Robolectric.buildActivity(MappaActivityBase.class).setup().get();
		// la chiave e' la posizione del negozio nella sua categoria: vale l'ultimo che la ha
		assertEquals("202", mappa.getNegozio("1").get("mapPosition"));
		assertEquals("Pizzeria Giglio", mappa.getNegozio("1").get("name"));
		// An unknown key gives an empty map, not null.
		assertTrue(mappa.getNegozio("9").isEmpty());
	}
}
