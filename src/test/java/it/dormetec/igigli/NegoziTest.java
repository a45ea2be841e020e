/*
 * Walks the two-level shop list. Opened without a "categoria" extra, NegoziActivity lists
 * categories. Clicking a category starts another NegoziActivity carrying that category's id, and
 * clicking a shop starts WebActivity on its detail page. The second test shows the list's language
 * comes from the static state the last home left, not from the intent.
 */
package it.dormetec.igigli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NegoziTest {

	private static String voce(NegoziActivity lista, int i) {
		ListView lv = lista.findViewById(R.id.listView);
		// Adapter items are maps, and the shown text sits under "title".
		return (String) ((HashMap<?, ?>) lv.getAdapter().getItem(i)).get("title");
	}

	@Test
	public void dalleCategorieAiNegoziAllaSchedaDelNegozio() throws Exception {
		Dispositivo.contenuti("italiano");
		NegoziActivity categorie = Robolectric.buildActivity(NegoziActivity.class, new Intent().putExtra("titolo", "Negozi")).setup().get();
		ListView lv = categorie.findViewById(R.id.listView);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Ristorazione", voce(categorie, 1));
		// The arguments are position 1 and id 1 with no view. The category at position 1 yields
		// the extra "1".
		lv.performItemClick(null, 1, 1);
		Intent i = shadowOf(categorie).getNextStartedActivity();
		assertEquals("1", i.getStringExtra("categoria"));

		NegoziActivity negozi = Robolectric.buildActivity(NegoziActivity.class, i).setup().get();
		lv = negozi.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Pizzeria Giglio", voce(negozi, 1));
		lv.performItemClick(null, 1, 1);
		i = shadowOf(negozi).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		// The shop at position 1 has page number 202, under the Italian stores folder.
		assertEquals(Dispositivo.url("stores_it/negozi_dettaglio_202_it.html"), i.getStringExtra("url"));
	}

	@Test
	public void iNegoziSonoNellaLinguaDellUltimaHome() throws Exception {
		Dispositivo.contenuti("italiano");
		Intent i = new Intent().putExtra("titolo", "Negozi");
		assertEquals("Abbigliamento", voce(Robolectric.buildActivity(NegoziActivity.class, i).setup().get(), 0));
		Locale.setDefault(Locale.US);
		// Only building a US home changes the list's language: the same intent now gives English
		// names.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Clothing", voce(Robolectric.buildActivity(NegoziActivity.class, i).setup().get(), 0));
	}
}
