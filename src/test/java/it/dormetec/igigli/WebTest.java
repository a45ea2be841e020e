package it.dormetec.igigli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	private static WebActivity web(String linguaggio, String pagina) throws Exception {
		// The language must be in the static state before the activity is built.
		Dispositivo.contenuti(linguaggio);
		Intent i = new Intent().putExtra("url", Dispositivo.url(pagina)).putExtra("titolo", "").putExtra("showmainmenu", "1");
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	@Test
	public void caricaLaPaginaNellaLinguaDellApp() throws Exception {
		WebView wv = web("inglese", "stores_it/negozi_dettaglio_101_it.html").findViewById(R.id.wv);
		// Under "inglese" an Italian page maps to its twin: stores_it/…101_it becomes
		// stores_en/…101_en.
		assertEquals(Dispositivo.url("stores_en/negozi_dettaglio_101_en.html"), shadowOf(wv).getLastLoadedUrl());
		wv = web("italiano", "servizi_it.html").findViewById(R.id.wv);
		assertEquals(Dispositivo.url("servizi_it.html"), shadowOf(wv).getLastLoadedUrl());
		wv = web("cinese", "servizi_it.html").findViewById(R.id.wv);
		// "cinese" uses the _ci suffix.
		assertEquals(Dispositivo.url("servizi_ci.html"), shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void iLinkApronoMappaEStoreLocatorECaricanoLaSchedaCheTorna() throws Exception {
		WebActivity web = web("italiano", "servizi_it.html");
		WebView wv = web.findViewById(R.id.wv);
		WebViewClient client = shadowOf(wv).getWebViewClient();

		// true means the WebView does not load the link. The query value 103 travels as the
		// "mapPosition" extra.
		assertTrue(client.shouldOverrideUrlLoading(wv, "jqm://mostrainmappa?mapPosition=103"));
		Intent mappa = shadowOf(web).getNextStartedActivity();
		assertEquals(MappaActivity.class.getName(), mappa.getComponent().getClassName());
		assertEquals("103", mappa.getStringExtra("mapPosition"));

		assertTrue(client.shouldOverrideUrlLoading(wv, "jqm://storelocator?kml=giglipass/negozi.kml"));
		Intent locator = shadowOf(web).getNextStartedActivity();
		assertEquals(StoreLocatorActivity.class.getName(), locator.getComponent().getClassName());
		assertEquals("giglipass/negozi.kml", locator.getStringExtra("kmlname"));
		String scheda = Dispositivo.url("giglipass/esterni/categorie/negozi/negozio1.html");
		// The result from the locator (code 1, a "url") is loaded in this WebView rather than
		// opened elsewhere.
		shadowOf(web).receiveResult(locator, 1, new Intent().putExtra("url", scheda));
		assertEquals(scheda, shadowOf(wv).getLastLoadedUrl());

		// Returning false leaves a plain file link to the WebView, and the activity stays open.
		assertFalse(client.shouldOverrideUrlLoading(wv, Dispositivo.url("eventi_it.html")));
		assertFalse(web.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(wv, "jqm://chiudicontroller"));
		assertTrue(web.isFinishing());
	}
}
