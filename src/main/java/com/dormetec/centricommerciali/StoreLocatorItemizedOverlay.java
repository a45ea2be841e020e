/*
 * A map overlay that holds a list of items drawn with one marker whose bottom centre sits on each
 * point. Tapping an item opens a dialog with the item's title. "Scheda" returns the path of that
 * item's local shop page to the hosting activity as a result and finishes it; "Chiudi" only closes
 * the dialog.
 */
package com.dormetec.centricommerciali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class StoreLocatorItemizedOverlay extends ItemizedOverlay {

  private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
  private Context mContext;

  /**
   * With this constructor mContext stays null, while onTap builds its dialog and its result from
   * mContext.
   */
  public StoreLocatorItemizedOverlay(Drawable defaultMarker) {
    super(boundCenterBottom(defaultMarker));
  }
  
  public StoreLocatorItemizedOverlay(Drawable defaultMarker, Context context) {
    super(boundCenterBottom(defaultMarker));
    mContext = context;    
  }
  
  public void addOverlay(OverlayItem overlay) {
    mOverlays.add(overlay);
    // Calls populate after every add, so the overlay reads the new size and items through
    // createItem.
    populate();
  }

  @Override
  protected OverlayItem createItem(int i) {
    return mOverlays.get(i);
  }

  @Override
  public int size() {
    return mOverlays.size();
  }
  
  @Override
  protected boolean onTap(int index) {
    OverlayItem item = mOverlays.get(index);
    AlertDialog dialog;    
    dialog = new AlertDialog.Builder(mContext).create();
    dialog.setTitle("");
    dialog.setMessage(item.getTitle());
    // A final copy, because the click listener below needs the index.
    final int itemIndex = index;
      
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Chiudi", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which){}
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Scheda", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // return the shop page of the tapped item to the calling activity
        Activity a = (Activity)mContext;
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // For index 3, the URL ends in /negozi/negozio3.html under the hidden package folder on
        // external storage.
        String url = "file://"+Environment.getExternalStorageDirectory()+"/."+a.getPackageName()+"/html/giglipass/esterni/categorie/negozi/negozio"+itemIndex+".html";
        bundle.putString("url", url);
        data.putExtras(bundle);
        // The result code is the item index; mContext must be an Activity, or the cast fails.
        a.setResult(itemIndex, data);
        a.finish();
      }
    });
    dialog.show();
    return true;
  }
}
