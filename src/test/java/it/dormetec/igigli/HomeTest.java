/*
 * Exercises the home screen. It covers today's date and opening-hours texts, the language taken
 * from the device locale, which activity each menu button starts, the sliding menu, the handoff
 * when a section returns a menu choice, and the slideshow's timer, swipes and taps. Every home is
 * built through home(), which sets the default locale first. Intents are read with
 * getNextStartedActivity, which removes each one, so checks must follow their own clicks.
 */
package it.dormetec.igigli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static MainActivity home(Locale locale) {
		// The home picks its language during setup, so the locale must be set before
		// buildActivity.
		Locale.setDefault(locale);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String testo(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void mostraDataOrarioDiOggiEMenuInItaliano() throws Exception {
		Dispositivo.contenuti("italiano");
		Dispositivo.orari("0900", "2100");
		MainActivity home = home(Locale.ITALIAN);
		Calendar oggi = Calendar.getInstance();
		assertEquals(String.valueOf(oggi.get(Calendar.DATE)), testo(home, R.id.data_giorno));
		// Calendar.MONTH is 0-based, matching the array index: January is 0.
		assertEquals(new String[] {"GENNAIO", "FEBBRAIO", "MARZO", "APRILE", "MAGGIO", "GIUGNO", "LUGLIO", "AGOSTO",
				"SETTEMBRE", "OTTOBRE", "NOVEMBRE", "DICEMBRE"}[oggi.get(Calendar.MONTH)], testo(home, R.id.data_mese));
		assertEquals("OGGI APERTO", testo(home, R.id.data_aperto));
		// The plist's "0900" and "2100" are shown as 09:00 and 21:00.
		assertEquals("dalle 09:00 alle 21:00", testo(home, R.id.data_orario));
		assertEquals("Home", testo(home, R.id.lbl_menu0));
		assertEquals("Trovaci", testo(home, R.id.lbl_menu11));
	}

	@Test
	public void laLinguaVieneDalDispositivoEUnGiornoVuotoEChiuso() throws Exception {
		Dispositivo.contenuti("italiano");
		Dispositivo.orari("", "");
		// contenuti sets "italiano", but each home switches to the locale's language. Chinese gets
		// its own label, Italian or Italy gets "Negozi", and US and German both fall to "Stores".
		Object[][] casi = {{Locale.US, "Stores"}, {Locale.CHINA, "商店"}, {Locale.GERMAN, "Stores"}, {Locale.ITALY, "Negozi"}};
		for (Object[] caso : casi) {
			MainActivity home = home((Locale) caso[0]);
			assertEquals(caso[1], testo(home, R.id.lbl_menu1));
			// Empty inizio and fine, as written by orari("", ""), count as closed with an empty
			// hours line.
			assertEquals("OGGI CHIUSO", testo(home, R.id.data_aperto));
			assertEquals("", testo(home, R.id.data_orario));
		}
	}

	@Test
	public void ogniVoceDelMenuApreCioCheDice() throws Exception {
		Dispositivo.contenuti("italiano");
		MainActivity home = home(Locale.ITALIAN);
		// Each row holds a button index, the expected activity (null when the click starts
		// nothing), and the expected "url" extra. Buttons 0 and 4 start nothing. Button 8 sends an
		// outside address to WebActivity.
		Object[][] casi = {{1, NegoziActivity.class, null}, {2, MappaActivity.class, null}, {3, ParcheggioActivity.class, null},
				{5, WebActivity.class, Dispositivo.url("servizi_it.html")}, {8, WebActivity.class, "https://www.example.org/"},
				{0, null, null}, {4, null, null}};
		for (Object[] caso : casi) {
			home.findViewById(new int[] {R.id.btn_menu0, R.id.btn_menu1, R.id.btn_menu2, R.id.btn_menu3, R.id.btn_menu4,
					R.id.btn_menu5, R.id.btn_menu6, R.id.btn_menu7, R.id.btn_menu8}[(Integer) caso[0]]).performClick();
			// Reading the intent removes it, so a null here means only this click started nothing.
			Intent aperta = shadowOf(home).getNextStartedActivity();
			if (caso[1] == null) {
				assertNull(aperta);
			} else {
				assertEquals(((Class<?>) caso[1]).getName(), aperta.getComponent().getClassName());
				assertEquals(caso[2], aperta.getStringExtra("url"));
			}
		}
	}

	@Test
	public void ilMenuSiApreESiChiudeColManicoEColDito() throws Exception {
		// The menu's position does not depend on content, so contenuti is not called.
		MainActivity home = home(Locale.ITALIAN);
		RelativeLayout menu = home.findViewById(R.id.main_menu);
		int altezza = home.getWindowManager().getDefaultDisplay().getHeight();
		// The closed menu sits 80 px above the bottom of the display and the open menu 424 px.
		// Both are measured from the display height.
		assertEquals(altezza - 80, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).topMargin);
		// The first child acts as the handle, and clicking it toggles the menu open.
		menu.getChildAt(0).performClick();
		assertEquals(altezza - 424, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).topMargin);
		// A 300 px downward drag on the activity closes the menu. The upward drag that follows
		// opens it again.
		Dispositivo.tocca(home::onTouchEvent, 200, 100, 200, 400);
		assertEquals(altezza - 80, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).topMargin);
		Dispositivo.tocca(home::onTouchEvent, 200, 400, 200, 100);
		assertEquals(altezza - 424, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).topMargin);
	}

	@Test
	public void unaVoceSceltaInUnaSezioneLaChiudeELaHomeLaApre() throws Exception {
		Dispositivo.contenuti("italiano");
		MainActivity home = home(Locale.ITALIAN);
		home.findViewById(R.id.btn_menu5).performClick();
		Intent sezione = shadowOf(home).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, sezione).setup().get();
		// Button 2 in the section finishes it with a result. Delivering that result to the home
		// makes the home start MappaActivity, the same activity as its own button 2.
		web.findViewById(R.id.btn_menu2).performClick();
		assertEquals(true, web.isFinishing());
		shadowOf(home).receiveResult(sezione, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(MappaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// tocca lo slideshow e dice quale evento apre
	private static String eventoAperto(MainActivity home) {
		ImageSwitcher slideshow = home.findViewById(R.id.slide_show);
		// The start and end points are equal, so this is a tap. It throws if the tap started
		// nothing.
		Dispositivo.tocca(slideshow::dispatchTouchEvent, 100, 50, 100, 50);
		return shadowOf(home).getNextStartedActivity().getStringExtra("url");
	}

	@Test
	public void loSlideshowAvanzaOgniDieciSecondiScorreEApreLEvento() throws Exception {
		Dispositivo.contenuti("italiano");
		MainActivity home = home(Locale.ITALIAN);
		ImageSwitcher slideshow = home.findViewById(R.id.slide_show);
		assertEquals(Dispositivo.url("eventi_it.html#evento0"), eventoAperto(home));
		// This advances the looper clock 10 s so the slideshow's delayed step fires, moving from
		// evento0 to evento1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Dispositivo.url("eventi_it.html#evento1"), eventoAperto(home));
		// With three events, a finger moving right steps back and wraps, 1 → 0 → 2. The leftward
		// swipe below steps forward, 2 → 0. Taps never change the event.
		Dispositivo.tocca(slideshow::dispatchTouchEvent, 50, 50, 300, 50);
		Dispositivo.tocca(slideshow::dispatchTouchEvent, 50, 50, 300, 50);
		assertEquals(Dispositivo.url("eventi_it.html#evento2"), eventoAperto(home));
		Dispositivo.tocca(slideshow::dispatchTouchEvent, 300, 50, 50, 50);
		assertEquals(Dispositivo.url("eventi_it.html#evento0"), eventoAperto(home));
		// chiusa la home, lo slideshow non resta in coda
		MainActivity chiusa = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
		// A destroyed home leaves no slideshow callback queued on its uiThread.
		assertFalse(chiusa.uiThread.hasMessagesOrCallbacks());
	}
}
