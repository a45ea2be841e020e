/*
 * Robolectric tests of MappaActivity on the Italian content that is set up before each test. They
 * cover taps on both floors, drags and pinches, opening on a given store, and route navigation
 * with start and destination picked in NegoziActivity. Helpers drive each screen as a user would
 * and pass each result back by hand with receiveResult. The tests then read the circle, the
 * buttons and the latest dialog.
 */
package com.dormetec.centricommerciali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import it.dormetec.igigli.Dispositivo;
import it.dormetec.igigli.MappaActivity;
import it.dormetec.igigli.NegoziActivity;
import it.dormetec.igigli.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MappaTest {

	@Before
	public void contenuti() throws Exception {
		Dispositivo.contenuti("italiano");
	}

	private static MappaActivity mappa(Intent i) {
		// Every screen here is opened with a title extra; any other extras come from the test.
		return Robolectric.buildActivity(MappaActivity.class, i.putExtra("titolo", "Mappa")).setup().get();
	}

	private static MappaView pianta(Activity mappa) {
		// The plan view is the first child of the mappa container.
		return (MappaView) ((ViewGroup) mappa.findViewById(R.id.mappa)).getChildAt(0);
	}

	// tocca la pianta e dice quale pagina apre, null se nessuna
	private static String tocca(Activity mappa, float x, float y) {
		Dispositivo.tocca(pianta(mappa)::dispatchTouchEvent, x, y, x, y);
		// A tap on a store starts a page activity carrying a url extra; if no activity started,
		// the tap hit no store.
		Intent i = shadowOf(mappa).getNextStartedActivity();
		return i == null ? null : i.getStringExtra("url");
	}

	@Test
	public void iDuePianiConINegoziIlToccoEIlTrascinamento() throws Exception {
		MappaActivity mappa = mappa(new Intent());
		// The plan image is 300 pixels wide, the scale the tap coordinates below rely on.
		assertEquals(300, pianta(mappa).getDrawable().getIntrinsicWidth());
		// On the first floor, (60, 70) falls on store 101, while (200, 70) and (10, 10) fall on no
		// store.
		assertEquals(Dispositivo.url("stores_no_mappa_it/negozi_dettaglio_101_nomappa_it.html"), tocca(mappa, 60, 70));
		assertNull(tocca(mappa, 200, 70));
		assertNull(tocca(mappa, 10, 10));
		Button piano = mappa.findViewById(R.id.p_cambiapiano);
		// After the switch the button reads Piano terra, and store 201 sits at (200, 70), where
		// the first floor had none.
		piano.performClick();
		assertEquals("Piano terra", piano.getText().toString());
		assertEquals(Dispositivo.url("stores_no_mappa_it/negozi_dettaglio_201_nomappa_it.html"), tocca(mappa, 200, 70));
		assertNull(tocca(mappa, 60, 70));
		// A drag from x 250 to x 150 pans the plan left by 100, so view point (20, 130) shows what
		// was at (120, 130) and falls on store 202.
		Dispositivo.tocca(pianta(mappa)::dispatchTouchEvent, 250, 180, 150, 180);
		assertEquals(Dispositivo.url("stores_no_mappa_it/negozi_dettaglio_202_nomappa_it.html"), tocca(mappa, 20, 130));
		// Back on the first floor the pan is kept, so view point (100, 130) is plan point (200,
		// 130), store 103.
		piano.performClick();
		assertEquals("Primo piano", piano.getText().toString());
		assertEquals(Dispositivo.url("stores_no_mappa_it/negozi_dettaglio_103_nomappa_it.html"), tocca(mappa, 100, 130));
	}

	// due dita al centro della pianta, che passano da una distanza all'altra
	private static float pizzica(MappaView pianta, float da, float a) {
		MotionEvent.PointerProperties[] dita = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		dita[1].id = 1;
		MotionEvent.PointerCoords[] posti = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		long t = SystemClock.uptimeMillis();
		for (int passo = 0; passo <= 12; passo++) {
			// Step 1 starts at da and step 11 reaches a, in tenths: from 200 to 1500, step 6 is
			// 850.
			float distanza = da + (a - da) * Math.max(0, passo - 1) / 10f;
			posti[0].x = 150 - distanza / 2;
			posti[1].x = 150 + distanza / 2;
			posti[0].y = posti[1].y = 100;
			// Step 0 puts the first finger down, step 1 the second, steps 2 to 11 move both, and
			// step 12 lifts the second; the second finger's index goes in the action's pointer
			// bits.
			int azione = passo == 0 ? MotionEvent.ACTION_DOWN : passo == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: passo < 12 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			pianta.dispatchTouchEvent(MotionEvent.obtain(t, t + passo * 20, azione, passo == 0 ? 1 : 2, dita, posti, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Lifting the last finger ends the gesture.
		pianta.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, 1, dita, posti, 0, 0, 1, 1, 0, 0, 0, 0));
		float[] valori = new float[9];
		pianta.getImageMatrix().getValues(valori);
		// Returns the zoom as the x scale of the matrix.
		return valori[Matrix.MSCALE_X];
	}

	@Test
	public void loZoomStaTraUnoEIlMassimo() throws Exception {
		MappaView pianta = pianta(mappa(new Intent()));
		// Spreading the fingers far past the limit stops at 4, and pinching back stops at 1.
		assertEquals(4f, pizzica(pianta, 200, 1500), 0.01f);
		assertEquals(1f, pizzica(pianta, 1500, 100), 0.01f);
	}

	@Test
	public void apertaSuUnNegozioLoSegnaENascondeNavigaEPiano() throws Exception {
		MappaActivity mappa = mappa(new Intent().putExtra("mapPosition", "103").putExtra("floor", "1"));
		// Opening with mapPosition 103 on floor 1 marks (200, 130) and hides the navigate and
		// floor buttons.
		assertEquals(new Point(200, 130), pianta(mappa).segno);
		assertEquals(View.INVISIBLE, mappa.findViewById(R.id.p_naviga).getVisibility());
		assertEquals(View.INVISIBLE, mappa.findViewById(R.id.p_cambiapiano).getVisibility());
		// il negozio sta al centro della vista
		assertEquals(Dispositivo.url("stores_no_mappa_it/negozi_dettaglio_103_nomappa_it.html"),
				tocca(mappa, pianta(mappa).getWidth() / 2f, pianta(mappa).getHeight() / 2f));
	}

	// sceglie nell'elenco una categoria e un suo negozio, come l'utente
	private static void scegli(NegoziActivity elenco, int categoria, int negozio) {
		((ListView) elenco.findViewById(R.id.listView)).performItemClick(null, categoria, categoria);
		// Tapping the category row starts a second list holding that category's stores.
		Intent i = shadowOf(elenco).getNextStartedActivity();
		NegoziActivity negozi = Robolectric.buildActivity(NegoziActivity.class, i).setup().get();
		// A negative index means the user backs out without choosing a store.
		if (negozio >= 0)
			((ListView) negozi.findViewById(R.id.listView)).performItemClick(null, negozio, negozio);
		else
			negozi.finish();
		// The second list's result is delivered to the first by hand, as the platform would do on
		// return.
		shadowOf(elenco).receiveResult(i, shadowOf(negozi).getResultCode(), shadowOf(negozi).getResultIntent());
	}

	// naviga: partenza e arrivo scelti nell'elenco dei negozi
	private static MappaActivity naviga(int[] partenza, int[] arrivo) throws Exception {
		MappaActivity mappa = mappa(new Intent());
		mappa.findViewById(R.id.p_naviga).performClick();
		Intent i = shadowOf(mappa).getNextStartedActivity();
		NegoziActivity elenco = Robolectric.buildActivity(NegoziActivity.class, i).setup().get();
		// A dialog asks for the start store before the first choice and for the destination before
		// the second.
		assertEquals("Selezionare il negozio di partenza!", messaggio());
		scegli(elenco, partenza[0], partenza[1]);
		assertEquals("Selezionare il negozio di arrivo!", messaggio());
		scegli(elenco, arrivo[0], arrivo[1]);
		// Lets 500 ms of posted work run, so the list closes itself after the second choice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(elenco.isFinishing());
		// The map receives the list's result code with no data.
		shadowOf(mappa).receiveResult(i, shadowOf(elenco).getResultCode(), null);
		return mappa;
	}

	private static String messaggio() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// attende la fine dell'animazione e il dialogo che la segue
	private static AlertDialog fine(final MappaActivity mappa) throws Exception {
		// The navigate button comes back when the route animation ends, and the dialog shown then
		// is returned.
		Dispositivo.attendi(() -> mappa.findViewById(R.id.p_naviga).getVisibility() == View.VISIBLE);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void premi(AlertDialog dialogo, int bottone) {
		dialogo.getButton(bottone).performClick();
		// Runs the work the button posts before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void vicino(Point atteso, Point p) {
		// Allows a difference of one unit on each axis for the circle's end position.
		assertTrue(p + " lontano da " + atteso, Math.abs(p.x - atteso.x) <= 1 && Math.abs(p.y - atteso.y) <= 1);
	}

	@Test
	public void unPercorsoSulloStessoPianoArrivaAlNegozioEFineLoToglie() throws Exception {
		// Category 0 store 0 to category 2 store 0 stays on one floor and ends on store 103's
		// point.
		MappaActivity mappa = naviga(new int[] {0, 0}, new int[] {2, 0});
		AlertDialog dialogo = fine(mappa);
		vicino(new Point(200, 130), pianta(mappa).cerchio);
		// The positive button ends navigation and removes the circle.
		premi(dialogo, AlertDialog.BUTTON_POSITIVE);
		assertNull(pianta(mappa).cerchio);
	}

	@Test
	public void unPercorsoTraIPianiSiFermaAlleScaleEProsegueSopra() throws Exception {
		MappaActivity mappa = naviga(new int[] {0, 0}, new int[] {0, 1});
		AlertDialog dialogo = fine(mappa);
		// The route first stops at (260, 100), with the message Scale Mobili.
		assertEquals("Scale Mobili", messaggio());
		vicino(new Point(260, 100), pianta(mappa).cerchio);
		// Going on switches the floor to Piano terra and runs to the store at (200, 70).
		premi(dialogo, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Piano terra", ((Button) mappa.findViewById(R.id.p_cambiapiano)).getText().toString());
		dialogo = fine(mappa);
		vicino(new Point(200, 70), pianta(mappa).cerchio);
		// Ripeti: di nuovo dalle scale al negozio
		premi(dialogo, AlertDialog.BUTTON_NEGATIVE);
		// The circle is put back exactly at (260, 100) before the animation runs again.
		assertEquals(new Point(260, 100), pianta(mappa).cerchio);
		fine(mappa);
		vicino(new Point(200, 70), pianta(mappa).cerchio);
	}

	@Test
	public void unTrattoNulloONodiMancantiNonBloccanoLaMappa() throws Exception {
		// il centro del negozio di partenza coincide col suo nodo
		File centri = new File(Dispositivo.cartella(), "html/app/mappa/storeCenter.plist");
		// Moves the start store's centre from (60, 70) to (150, 100) in the plist text, which is
		// read and written as UTF-8.
		Files.write(centri.toPath(), new String(Files.readAllBytes(centri.toPath()), "UTF-8").replace("{60, 70}", "{150, 100}").getBytes("UTF-8"));
		MappaActivity mappa = naviga(new int[] {0, 0}, new int[] {2, 0});
		fine(mappa);
		vicino(new Point(200, 130), pianta(mappa).cerchio);
		// senza le coordinate dei nodi nessun percorso, e i bottoni restano
		new File(Dispositivo.cartella(), "html/app/mappa/nodesCoordinate.plist").delete();
		mappa = naviga(new int[] {0, 0}, new int[] {2, 0});
		assertNull(pianta(mappa).cerchio);
		assertEquals(View.VISIBLE, mappa.findViewById(R.id.p_naviga).getVisibility());
	}

	@Test
	public void unaSceltaAnnullataRichiedeIlNegozioENonDisegnaNulla() throws Exception {
		MappaActivity mappa = mappa(new Intent());
		mappa.findViewById(R.id.p_naviga).performClick();
		Intent i = shadowOf(mappa).getNextStartedActivity();
		NegoziActivity elenco = Robolectric.buildActivity(NegoziActivity.class, i).setup().get();
		AlertDialog richiesta = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed by hand, to see whether cancelling brings the dialog back.
		richiesta.dismiss();
		// Backing out of category 1 without a store shows the start request again.
		scegli(elenco, 1, -1);
		assertTrue(richiesta.isShowing());
		elenco.finish();
		shadowOf(mappa).receiveResult(i, shadowOf(elenco).getResultCode(), null);
		assertNull(pianta(mappa).cerchio);
		// The navigate button stays available and no circle is drawn.
		assertEquals(View.VISIBLE, mappa.findViewById(R.id.p_naviga).getVisibility());
	}
}
