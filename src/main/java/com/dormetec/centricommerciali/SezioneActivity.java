/*
 * A plain activity with a bottom menu that slides between fully shown and showing only its top
 * strip, moved by a tap or a vertical fling. menuhidden and prevY hold its state. A menu button
 * returns the "html" entry from the plist handler set through setMenuhandler to the caller, as an
 * activity result.
 */
package com.dormetec.centricommerciali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.longevitysoft.android.xml.plist.PListXMLHandler;

public class SezioneActivity extends Activity 
implements GestureDetector.OnGestureListener {

  /**
   * The menu that positioning moves: the subclass assigns it, or hands it to setMainmenu.
   */
  protected RelativeLayout mainmenu;
  
  /**
   * Set only through setMenuhandler; cliccatomainmenu reads it through the getter.
   */
  private PListXMLHandler _menuhandler;
  
  /**
   * Starts false, so the first openclosemainmenu call hides the menu.
   */
  private boolean menuhidden;
  private int prevY = -1;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    detector = new GestureDetector(this);
  }
  
  public void cliccatomainmenu(View view)
  {
    int itag;
    
    ImageButton b = (ImageButton)view;
    itag = new Integer(b.getTag().toString());
    String html = "";
    
      // If no handler was set, the dereference below throws inside the try, and the result is an
      // empty html.
      PListXMLHandler handler = getMenuhandler();
      com.longevitysoft.android.xml.plist.domain.String valore;
    try
    {
      com.longevitysoft.android.xml.plist.domain.Array masterlist = 
        (com.longevitysoft.android.xml.plist.domain.Array) handler.getPlist().getRootElement();
      com.longevitysoft.android.xml.plist.domain.Dict menuitem = (com.longevitysoft.android.xml.plist.domain.Dict)masterlist.get(itag);
      valore = (com.longevitysoft.android.xml.plist.domain.String)menuitem.getConfigMap().get("html");
      html = valore.getValue();
    }
    catch (Exception e)
    {
      html = "";
    }
    
    // return the selected html back via intent to calling activity
    Intent data = new Intent();

    Bundle bundle = new Bundle();
    bundle.putString("html", html);
    data.putExtras(bundle);
    setResult(itag, data);
    
    finish();
  }
  
  public void openclosemainmenu(View view) 
  {
    if (menuhidden != true) 
    {
      hidemenu();
    }
    else
    {
      showmenu();
    }
  }
  
  public void hidemenu()
  {
    int altezzamenu = 424;
    // leave only the top 80 pixels of the menu visible
    setposmenu(altezzamenu - 80, altezzamenu);
    // The flag is set after positioning; openclosemainmenu relies on it rather than on the margin.
    menuhidden = true;
  }
  
  public void showmenu()
  {
    int altezzamenu = 424;
    setposmenu(0, altezzamenu);
    menuhidden = false;
  }
  
  /**
   * Here y is how far the menu is pushed down from fully shown. The top margin is height -
   * altezzamenu + y. On an 800 px display, shown gives 376 and hidden gives 720, which leaves 80
   * px visible.
   */
  public void setposmenu(int y, int altezzamenu)
  {
    if (y < 0) y = 0;
    // After clamping, y is at least 0, so the first call always differs from the starting -1 and
    // is applied.
    if (y != prevY)
    {
      Display display = getWindowManager().getDefaultDisplay(); 
      int height = display.getHeight();
      // The existing params are reused, so mainmenu must already have RelativeLayout params, and
      // its other rules are kept.
      RelativeLayout.LayoutParams oldparams = (RelativeLayout.LayoutParams)mainmenu.getLayoutParams();
      oldparams.setMargins(0, height - altezzamenu + y, 0, 0);
      mainmenu.setPadding(0,0,0,-y);
      mainmenu.setLayoutParams(oldparams);        
      prevY = y;
    }
  }
  
  public PListXMLHandler getMenuhandler() {
    return _menuhandler;
  }
  
  public void setMenuhandler(PListXMLHandler newMenuhandler) {
    _menuhandler = newMenuhandler;
  }
  
  public RelativeLayout getMainmenu() {
    return mainmenu;
  }
  
  public void setMainmenu(RelativeLayout newMainmenu) {
    mainmenu = newMainmenu;
  }
  
  @Override
  public boolean onDown(MotionEvent e) { return false; }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2,
      float velocityX, float velocityY) {
    boolean swipemade;
    
    // An upward fling of more than 120 px shows the menu, and a downward one hides it.
    if (e1.getY() - e2.getY() > 120)
    {
      showmenu();
      swipemade = true;
    }
    else if (e1.getY() - e2.getY() < -120)
    {
      hidemenu();
      swipemade = true;
    }
    else
    {
      swipemade = false;
    }
    
    return swipemade;
  }

  @Override
  public void onLongPress(MotionEvent e) { }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) { return false; }

  @Override
  public void onShowPress(MotionEvent e) { }

  @Override
  public boolean onSingleTapUp(MotionEvent e) { 
    return false; 
    }
  
  private GestureDetector detector;
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // All touches go to the detector, which calls onFling above.
    return detector.onTouchEvent(event);
  }
}
