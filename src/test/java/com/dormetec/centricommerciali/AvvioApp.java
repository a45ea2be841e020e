/*
 * Steps run in a fixed order. The stub backend serves the stubs folder and takes the app's traffic
 * before MainActivity exists, and every requested permission is granted before launch. The backend
 * is stopped only once the first menu label has text. The printout then reads the date, opening
 * hours, twelve menu labels and the current slideshow image through the same methods the screen
 * uses.
 */
package com.dormetec.centricommerciali;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import it.dormetec.igigli.Dispositivo;
import it.dormetec.igigli.MainActivity;
import it.dormetec.igigli.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.ServerBackend;

/**
 * The app's start, not a test (the test command leaves it out): Robolectric does what Android
 * would. It starts the stub backend, grants the manifest's permissions as an install does,
 * launches MainActivity, lets the update download and unpack, prints the home screen and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioApp {

	private static String testo(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void avvia() throws Exception {
		ServerBackend backend = new ServerBackend(new File("stubs"));
		backend.start();
		// Set before the activity starts, so the activity's download reaches the stub.
		backend.usaComeProxy();
		String pacchetto = RuntimeEnvironment.getApplication().getPackageName();
		// requestedPermissions lists every permission in the manifest, so calls checked against
		// any of them are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(pacchetto, PackageManager.GET_PERMISSIONS).requestedPermissions);
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the first menu label to have text, which this run takes as the sign that the
		// content is in place.
		Dispositivo.attendi(() -> testo(home, R.id.lbl_menu0).length() > 0);
		backend.stop();

		StringBuilder s = new StringBuilder("\n=== " + pacchetto + ": home (" + MainActivityBase.linguaggio + ") ===\n");
		s.append(testo(home, R.id.data_giorno) + " " + testo(home, R.id.data_mese) + "\n");
		s.append(testo(home, R.id.data_aperto) + " " + testo(home, R.id.data_orario) + "\n");
		int[] voci = {R.id.lbl_menu0, R.id.lbl_menu1, R.id.lbl_menu2, R.id.lbl_menu3, R.id.lbl_menu4, R.id.lbl_menu5,
				R.id.lbl_menu6, R.id.lbl_menu7, R.id.lbl_menu8, R.id.lbl_menu9, R.id.lbl_menu10, R.id.lbl_menu11};
		for (int i = 0; i < voci.length; i++)
			s.append("menu " + i + ": " + testo(home, voci[i]) + "\n");
		// Uses the same path and decoding as the slideshow, so a missing or undecodable image
		// fails here on evento.
		String immagine = home.getEventoImageName();
		Drawable evento = home.getPhotoImage(immagine);
		s.append("slideshow: " + new File(immagine).getName() + " (" + evento.getIntrinsicWidth() + "x" + evento.getIntrinsicHeight() + ")\n");
		System.out.println(s);
	}
}
