/*
 * Base for a centre's home screen, with static fields shared by every screen that hold the
 * language, the parsed stores XML, the parsed main menu and the single progress dialog.
 * setvocimenu fills the menu labels from the plist in the device folder, and setslideshow wires
 * the event images to taps and swipes. DownloadFileAsync refreshes that folder from a zip, then
 * drops the stores document so it is parsed again and calls finedownload so the subclass can
 * reload. Subclasses supply imageSwitcher and the abstract actions.
 */
package com.dormetec.centricommerciali;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Home screen of a centre: the slide-up menu of SezioneActivity, whose choices the subclass runs in
 * htmlmenu, also when a section screen hands one back; the events slideshow; the wait indicator;
 * the stores document; the download of the centre's content into its device folder.
 */
public abstract class MainActivityBase extends SezioneActivity implements ViewSwitcher.ViewFactory {

  public static String linguaggio;
  public static String storesdocumenturl;
  public static Document storesdocument;
  public static PListXMLHandler menuhandler;
  /**
   * Held statically so hideactind can dismiss it from any screen; showactind keeps at most one
   * open.
   */
  private static ProgressDialog actind;

  protected ImageSwitcher imageSwitcher;
  /**
   * Index of the shown event image; getEventoImageName brings it into the range of existing files.
   */
  protected int idevento = 0;

  public abstract void htmlmenu(String html);

  public abstract void visualizzaeventocorrente();

  protected abstract void slideshowavanti();

  protected abstract void slideshowindietro();

  /**
   * Runs on the main thread when the content has been downloaded and unpacked.
   */
  public abstract void finedownload();

  /**
   * The stores XML at storesdocumenturl, parsed on first use; null while the file is missing.
   */
  public static Document getStoresdocument() {
    if (storesdocument == null) {
      try {
        // A failure leaves the field null, so the next call tries the parse again.
        storesdocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(storesdocumenturl);
      } catch (Exception e) {
        // XPath queries on null run on an empty document
      }
    }
    return storesdocument;
  }

  /**
   * Reads mainmenu.plist of the package's folder into menuhandler and writes each entry's text in
   * language on the TextView of ids at the same index.
   */
  public static void setvocimenu(String language, int[] ids, String packageName, Activity activity) {
    // Content lives in a hidden folder named after the package on external storage, the same
    // folder DownloadFileAsync fills.
    String path = Environment.getExternalStorageDirectory() + "/." + packageName + "/html/app/mainmenu/mainmenu.plist";
    try {
      FileInputStream fin = new FileInputStream(path);
      PListXMLParser parser = new PListXMLParser();
      PListXMLHandler handler = new PListXMLHandler();
      parser.setHandler(handler);
      parser.parse(fin);
      fin.close();
      menuhandler = handler;
    } catch (Exception e) {
      // Without a readable plist, both the labels and menuhandler stay as they were.
      return;
    }
    // The root is expected to be an array of dicts, each holding a testo dict keyed by language.
    Array masterlist = (Array) menuhandler.getPlist().getRootElement();
    for (int i = 0; i < masterlist.size(); i++) {
      // A failure on one entry, such as a wrong type, a missing language or more entries than ids,
      // skips only that label.
      try {
        Dict testo = (Dict) ((Dict) masterlist.get(i)).getConfigMap().get("testo");
        String voce = ((com.longevitysoft.android.xml.plist.domain.String) testo.getConfigMap().get(language)).getValue();
        ((TextView) activity.findViewById(ids[i])).setText(voce);
      } catch (Exception e) {
      }
    }
  }

  public static void showactind(Activity activity) {
    // Dismisses any dialog still open, so only one exists and its reference is not lost.
    hideactind();
    actind = ProgressDialog.show(activity, "", "Attendere...", true);
  }

  public static void hideactind() {
    if (actind != null) {
      try {
        actind.dismiss();
      } catch (Exception e) {
        // the screen that showed it is already gone
      }
      // Cleared even when dismiss failed, so a later call does not try the dead dialog again.
      actind = null;
    }
  }

  public PListXMLHandler getmenuhandler() {
    return menuhandler;
  }

  /**
   * A section screen hands back the html of the menu entry chosen there. Its result code is the
   * entry's index, so entry 0 comes back as RESULT_CANCELED.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A screen closed without setting data gives no html, and nothing runs.
    String html = data == null ? null : data.getStringExtra("html");
    if (html != null)
      htmlmenu(html);
  }

  /**
   * Shows the current event image; a tap on it opens the event, a swipe moves it.
   */
  public void setslideshow() {
    // Shows the image for the current idevento, which getEventoImageName first brings into range.
    imageSwitcher.setImageDrawable(getPhotoImage(getEventoImageName()));
    final GestureDetector tocchi = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // GestureDetector reports taps and flings only when onDown claims the gesture.
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        visualizzaeventocorrente();
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings go to the activity's onFling, which chooses between the slideshow and the menu.
        return MainActivityBase.this.onFling(e1, e2, velocityX, velocityY);
      }
    });
    imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned, so touches it does not claim fall through to the
        // switcher.
        return tocchi.onTouchEvent(event);
      }
    });
  }

  /**
   * html/app/eventi/evento<idevento>.png of the content folder; idevento wraps round over the
   * images that are there.
   */
  protected String getEventoImageName() {
    String cartella = Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/eventi/";
    int n = 0;
    // Counts consecutive images starting from evento0; a gap ends the count, so files after the
    // gap are never shown.
    while (new File(cartella + "evento" + n + ".png").exists())
      n++;
    // Negative values wrap too: with 3 images, -1 gives 2 and 4 gives 1; with no images the index
    // is 0.
    idevento = n == 0 ? 0 : (idevento % n + n) % n;
    return cartella + "evento" + idevento + ".png";
  }

  protected Drawable getPhotoImage(String filename) {
    // Returns null when the file cannot be decoded.
    return Drawable.createFromPath(filename);
  }

  @Override
  public View makeView() {
    // Builds the views the ImageSwitcher asks for: each fills the frame and scales the image to
    // fit without cropping.
    ImageView iv = new ImageView(this);
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return iv;
  }

  /**
   * A horizontal swipe moves the slideshow (right to left goes forward), a vertical one the menu.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    float dx = e1.getX() - e2.getX();
    // A fling moves the slideshow when it travels more than 120 pixels sideways and more sideways
    // than vertically. For example, from x 400 to x 200, dx is 200 and the show goes forward.
    if (Math.abs(dx) > 120 && Math.abs(dx) > Math.abs(e1.getY() - e2.getY())) {
      if (dx > 0)
        slideshowavanti();
      else
        slideshowindietro();
      return true;
    }
    // All other flings go to SezioneActivity.
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  /**
   * Downloads the zip at the given URL and unpacks it into the content folder. Without the
   * backend the app goes on with the content it has.
   */
  public class DownloadFileAsync extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... urls) {
      // Entries are written under the same folder that setvocimenu and getEventoImageName read.
      File cartella = new File(Environment.getExternalStorageDirectory() + "/." + getPackageName());
      byte[] buffer = new byte[8192];
      try {
        // The stream is read once, entry by entry, straight from the network with no temporary
        // file.
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new URL(urls[0]).openStream()));
        for (ZipEntry voce = zip.getNextEntry(); voce != null; voce = zip.getNextEntry()) {
          File f = new File(cartella, voce.getName());
          if (voce.isDirectory()) {
            f.mkdirs();
            continue;
          }
          // A zip need not contain directory entries, so each file's folder is created before
          // writing.
          f.getParentFile().mkdirs();
          FileOutputStream out = new FileOutputStream(f);
          // Copies 8192 bytes at a time until read returns -1 at the end of the current entry.
          for (int n; (n = zip.read(buffer)) > 0; )
            out.write(buffer, 0, n);
          out.close();
        }
        zip.close();
        return true;
      } catch (IOException e) {
        // Any I/O failure, including a missing connection, ends the unpacking; files already
        // written stay in place.
        return false;
      }
    }

    @Override
    protected void onPostExecute(Boolean scaricato) {
      // Runs on the main thread; on failure nothing changes and finedownload is not called.
      if (scaricato) {
        // the stores file may have changed
        storesdocument = null;
        finedownload();
      }
    }
  }
}
