/*
 * Checks the store locator. StoreLocatorActivity reads the KML named by the "kmlname" extra,
 * relative to the html folder, and shows one pin per placemark in a StoreLocatorItemizedOverlay.
 * Tapping a pin opens a dialog, and its positive button finishes the activity with result code 1
 * and the placemark's page in "url". A KML path that leads outside the html folder yields no pins,
 * while the home and back buttons still work.
 */
package it.dormetec.igigli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.dormetec.centricommerciali.StoreLocatorItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

	@Before
	public void installa() throws Exception {
		Dispositivo.contenuti("italiano");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static StoreLocatorActivity locator(String kml) {
		Intent i = new Intent().putExtra("titolo", "Store Locator").putExtra("kmlname", kml);
		return Robolectric.buildActivity(StoreLocatorActivity.class, i).setup().get();
	}

	private static StoreLocatorItemizedOverlay pin(StoreLocatorActivity locator) {
		// The pin overlay is always the first overlay. The other overlay comes from the known
		// location.
		return (StoreLocatorItemizedOverlay) ((MapView) locator.findViewById(R.id.mapView)).getOverlays().get(0);
	}

	@Test
	public void unPinPerPlacemarkELaSchedaTornaAlWeb() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.77);
		fix.setLongitude(11.25);
		// This gives the activity a last known position at startup without simulating updates.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		StoreLocatorActivity locator = locator("giglipass/negozi.kml");
		assertEquals("Store Locator", ((TextView) locator.findViewById(R.id.titolo_lista)).getText().toString());
		MapView mappa = locator.findViewById(R.id.mapView);
		assertEquals(3, pin(locator).size());
		assertEquals(2, mappa.getOverlays().size());
		Point primo = mappa.getProjection().toPixels(new GeoPoint(43819900, 11120200), null);
		// The map is centred on the first placemark (43.8199, 11.1202), not on the device's
		// position.
		assertEquals(new Point(mappa.getWidth() / 2, mappa.getHeight() / 2), primo);

		Point secondo = mappa.getProjection().toPixels(new GeoPoint(43769600, 11255800), null);
		// A tap 5 px above the second placemark's point still selects the "Gigli Sport" pin.
		Dispositivo.tocca(mappa::dispatchTouchEvent, secondo.x, secondo.y - 5, secondo.x, secondo.y - 5);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gigli Sport", shadowOf(dialogo).getMessage().toString());
		assertEquals("Chiudi", dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This runs the work the button's click posted, so the finish is visible before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locator.isFinishing());
		assertEquals(1, shadowOf(locator).getResultCode());
		assertEquals(Dispositivo.url("giglipass/esterni/categorie/negozi/negozio1.html"), shadowOf(locator).getResultIntent().getStringExtra("url"));
	}

	@Test
	public void unKmlFuoriDallaCartellaNonMostraPinEIBottoniTornano() throws Exception {
		// The copy sits in the content folder itself, one level above html. "../fuori.kml"
		// therefore names an existing, valid file that is still refused.
		Files.copy(new File(Dispositivo.cartella(), "html/giglipass/negozi.kml").toPath(), new File(Dispositivo.cartella(), "fuori.kml").toPath());
		StoreLocatorActivity locator = locator("../fuori.kml");
		assertEquals(0, pin(locator).size());
		locator.findViewById(R.id.p_home).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(locator).getNextStartedActivity().getComponent().getClassName());
		locator.findViewById(R.id.p_indietro).performClick();
		assertTrue(locator.isFinishing());
	}
}
