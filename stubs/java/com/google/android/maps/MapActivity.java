// Stand-in for Google Maps for Android v1 (com.google.android.maps), which no registry serves:
// only the members this app calls. The activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
