/*
 * Gives the tests their device-side setup: the content folder the app reads, URLs into that
 * folder, and the static language state of MainActivityBase. contenuti copies the stub tree from
 * stubs/IGigli and sets that state. Tests call it before building any activity that reads files or
 * the language. orari overwrites the opening-hours plist, so it needs contenuti's html/app folder
 * to exist. tocca feeds a made-up touch gesture to any handler. attendi drives Robolectric's
 * paused main looper while background threads run in real time.
 */
package it.dormetec.igigli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dormetec.centricommerciali.MainActivityBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The device's part in the tests: the content folder as an update leaves it, touches, waiting.
 */
public final class Dispositivo {

	public static File cartella() {
		// Every path the tests check comes from this hidden folder under external storage.
		return new File(Environment.getExternalStorageDirectory(), ".it.dormetec.igigli");
	}

	public static String url(String pagina) {
		return "file://" + cartella() + "/html/" + pagina;
	}

	/** The stub backend's content, and the static state of a home screen opened in linguaggio. */
	public static void contenuti(String linguaggio) throws IOException {
		// This is a relative path, resolved against the working directory, the same way the test's
		// new File("stubs") is.
		Path da = Paths.get("stubs/IGigli");
		try (Stream<Path> files = Files.walk(da)) {
			// Files.walk yields the root first and each directory before its contents, so every
			// createDirectories runs before the copies into that directory.
			for (Path p : (Iterable<Path>) files::iterator) {
				// The root relativizes to an empty path, so it resolves to cartella() itself.
				// Going through a String joins the two paths by name only.
				Path a = cartella().toPath().resolve(da.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(a);
				else
					Files.copy(p, a, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// These statics are what a home opened in linguaggio would have set. Activities opened
		// directly, without a home, read them.
		MainActivityBase.linguaggio = linguaggio;
		// Any language other than "italiano" picks the English store file. For example, "cinese"
		// gives stores_en.xml.
		MainActivityBase.storesdocumenturl = "file://" + cartella() + "/html/app/mappa/stores_" + ("italiano".equals(linguaggio) ? "it" : "en") + ".xml";
		// The field is reset to null together with the URL, so no document left from an earlier
		// test or language stays paired with the new file.
		MainActivityBase.storesdocument = null;
	}

	/** The same hours every day; empty strings close the centre. */
	public static void orari(String inizio, String fine) throws IOException {
		// Each weekday key, unaccented, holds a dict with inizio and fine. For example,
		// orari("0900","2100") writes
		// <key>lunedi</key><dict><key>inizio</key><string>0900</string>… seven times.
		StringBuilder s = new StringBuilder("<plist><dict>");
		for (String giorno : new String[] {"lunedi", "martedi", "mercoledi", "giovedi", "venerdi", "sabato", "domenica"})
			s.append("<key>" + giorno + "</key><dict><key>inizio</key><string>" + inizio + "</string><key>fine</key><string>" + fine + "</string></dict>");
		// Files.write truncates, so each call replaces the previous hours completely.
		Files.write(new File(cartella(), "html/app/orari.plist").toPath(), s.append("</dict></plist>").toString().getBytes("UTF-8"));
	}

	/** A finger on bersaglio from (x1, y1) to (x2, y2) in 100 ms; a tap where the two are the same. */
	public static void tocca(Function<MotionEvent, Boolean> bersaglio, float x1, float y1, float x2, float y2) {
		// All events share downTime t and end at t+100, so a gesture spans 100 ms whatever its
		// length.
		long t = SystemClock.uptimeMillis();
		// The handler's Boolean result is ignored: every event is sent whether or not the previous
		// one was consumed.
		bersaglio.apply(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		if (x1 != x2 || y1 != y2) {
			// The midpoint is sent at t+50. For example, 50,50 → 300,50 moves through 175,50 and
			// then 300,50.
			bersaglio.apply(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
			bersaglio.apply(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
		}
		bersaglio.apply(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Runs the main looper until condizione holds, for at most 30 s. */
	public static void attendi(Callable<Boolean> condizione) throws Exception {
		// The deadline uses the wall clock. Idling the paused looper does not advance it, so only
		// real time spent counts toward the 30 s.
		long fine = System.currentTimeMillis() + 30000;
		while (true) {
			// idle() runs only tasks already due on the looper's clock. Delayed tasks need
			// idleFor.
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.call())
				return;
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("timed out");
			// The real sleep lets background threads progress between idles. The condition is
			// always tested after an idle, never before.
			Thread.sleep(20);
		}
	}
}
