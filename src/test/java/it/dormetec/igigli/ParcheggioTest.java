/*
 * Covers the parking screen. The save/cancel button stores the current GPS fix as a pin and in the
 * "parcheggio" shared preferences, and the same button then erases it. rec and play record, stop
 * and replay a voice memo kept as parcheggio.3gp in the content folder. installa() copies the
 * content and grants location and audio before each activity is built.
 */
package it.dormetec.igigli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.dormetec.centricommerciali.MKPinAnnotation;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcheggioTest {

	@Before
	public void installa() throws Exception {
		Dispositivo.contenuti("italiano");
		// Permissions are granted before any activity is created, so the screen finds them already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
	}

	private static ParcheggioActivity parcheggio() {
		return Robolectric.buildActivity(ParcheggioActivity.class, new Intent().putExtra("titolo", "Parcheggio")).setup().get();
	}

	private static int pin(ParcheggioActivity parcheggio) {
		// Only MKPinAnnotation overlays are counted, so the overlay present from the fix alone
		// counts as 0 pins.
		int n = 0;
		for (Overlay o : ((MapView) parcheggio.findViewById(R.id.mapView)).getOverlays())
			n += o instanceof MKPinAnnotation ? 1 : 0;
		return n;
	}

	@Test
	public void salvaIlPuntoDelGpsLoRitrovaELoCancella() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled but has no fix yet, so saving only shows the toast.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ParcheggioActivity parcheggio = parcheggio();
		View salva = parcheggio.findViewById(R.id.p_salva_cancella_posizione);
		salva.performClick();
		assertEquals("Posizione GPS non disponibile", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pin(parcheggio));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 43.7696° is stored as 43769600 micro-degrees, the value checked in the preferences
		// below.
		fix.setLatitude(43.7696);
		fix.setLongitude(11.2558);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// This delivers the location update to the activity's listener on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		MapView mappa = parcheggio.findViewById(R.id.mapView);
		// The fix adds one overlay, which is not a pin.
		assertEquals(1, mappa.getOverlays().size());
		// la posizione sta al centro della mappa
		assertEquals(mappa.getWidth() / 2, mappa.getProjection().toPixels(new com.google.android.maps.GeoPoint(43769600, 11255800), null).x);

		salva.performClick();
		assertEquals(1, pin(parcheggio));
		// The default is -1 here, so a match proves the key was written as micro-degrees.
		assertEquals(43769600, RuntimeEnvironment.getApplication().getSharedPreferences("parcheggio", 0).getInt("latitude", -1));

		parcheggio.finish();
		parcheggio = parcheggio();
		// A new instance reads the saved point back from the preferences and shows its pin.
		assertEquals(1, pin(parcheggio));
		parcheggio.findViewById(R.id.p_salva_cancella_posizione).performClick();
		assertEquals(0, pin(parcheggio));
		// The default passed is 0, so the -1 read is a stored value: erasing writes -1 rather than
		// removing the key.
		assertEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("parcheggio", 0).getInt("latitude", 0));
	}

	@Test
	public void registraFermaAscoltaFermaECancellaIlPromemoria() throws Exception {
		final List<ShadowMediaPlayer> lettori = new ArrayList<ShadowMediaPlayer>();
		// Each MediaPlayer the screen creates adds its shadow here, so lettori.get(0) is the first
		// one made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> lettori.add(shadow));
		File memo = new File(Dispositivo.cartella(), "parcheggio.3gp");
		ParcheggioActivity parcheggio = parcheggio();
		View rec = parcheggio.findViewById(R.id.p_rec);
		View play = parcheggio.findViewById(R.id.p_play);

		rec.performClick();
		// While recording, the rec button is hidden. Pressing play stops the recording and shows
		// it again.
		assertEquals(View.INVISIBLE, rec.getVisibility());
		play.performClick();
		assertEquals(View.VISIBLE, rec.getVisibility());

		// il microfono ha scritto la registrazione
		assertTrue(memo.createNewFile());
		// The shadow player needs info for this exact data source, a 3000 ms duration, before it
		// can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, lettori.get(0).getState());
		assertEquals(View.INVISIBLE, rec.getVisibility());
		play.performClick();
		// A second press on play stops playback. END is the shadow's state after release.
		assertEquals(ShadowMediaPlayer.State.END, lettori.get(0).getState());
		assertEquals(View.VISIBLE, rec.getVisibility());

		parcheggio.findViewById(R.id.p_cancella_registrazione).performClick();
		assertFalse(memo.exists());
	}
}
