/*
 * Checks how the home gets its content at startup. In one test the local ServerBackend is the
 * JVM's HTTP proxy, the device starts with no content folder, and the test waits until the
 * downloaded zip has been unpacked and the menu shows "Negozi". In the other test the proxy points
 * at a server that is already stopped, so the home must start from content that
 * Dispositivo.contenuti copied beforehand. ferma() stops the server after each test.
 */
package it.dormetec.igigli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import stub.ServerBackend;

@RunWith(RobolectricTestRunner.class)
public class AggiornamentoTest {

	private ServerBackend backend;

	@After
	public void ferma() {
		// Both tests assign backend before anything can fail, so this always stops the server the
		// test made.
		backend.stop();
	}

	@Test
	public void scaricaEScompattaIContenutiEAggiornaLaHome() throws Exception {
		backend = new ServerBackend(new File("stubs"));
		backend.start();
		// This sets http.proxyHost and http.proxyPort for the whole JVM, so the app's request for
		// the unchanged backend address reaches this local server.
		backend.usaComeProxy();
		Locale.setDefault(Locale.ITALIAN);
		// This is a precondition: the folder must not exist yet, so the map image checked below
		// can only come from the download.
		assertFalse(Dispositivo.cartella().exists());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView voce = home.findViewById(R.id.lbl_menu1);
		// The label reads "Negozi" only once the update has finished. attendi keeps idling the
		// main looper until then, for up to 30 s.
		Dispositivo.attendi(() -> "Negozi".equals(voce.getText().toString()));
		assertTrue(new File(Dispositivo.cartella(), "html/app/mappa/mappa_1_small.png").isFile());
		assertTrue(((TextView) home.findViewById(R.id.data_aperto)).getText().toString().startsWith("OGGI"));
	}

	@Test
	public void senzaBackendParteConIContenutiCheHa() throws Exception {
		backend = new ServerBackend(new File("stubs"));
		// The proxy is set to the port of a server that is stopped on the next line, so any
		// request the home makes cannot connect.
		backend.usaComeProxy();
		backend.stop();
		Dispositivo.contenuti("italiano");
		Locale.setDefault(Locale.ITALIAN);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This real sleep gives the failing background request time to end before the looper is
		// idled.
		Thread.sleep(500);
		// With a condition that is always true, attendi runs exactly one idle of the main looper
		// and returns.
		Dispositivo.attendi(() -> true);
		assertEquals("Negozi", ((TextView) home.findViewById(R.id.lbl_menu1)).getText().toString());
		assertTrue(new File(Dispositivo.cartella(), "html/app/orari.plist").isFile());
	}
}
