package it.dormetec.igigli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dormetec.centricommerciali.MainActivityBase;
import com.dormetec.centricommerciali.SezioneActivity;

public class WebActivity extends SezioneActivity {

	private static final String TAG = "WebActivity";
	private WebView wv;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = this;
        // Window features must be requested before setContentView, which comes below.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		String showmainmenu = bundle.getString("showmainmenu");
		// A missing or empty flag counts as "0", which hides the menu.
		if (showmainmenu == null || "".equals(showmainmenu))
			showmainmenu = "0";
		
		String linguaggio = MainActivity.linguaggio;
		// "pagina_it.html" becomes "pagina_ci.html" for cinese and "pagina_en.html" for any other
		// non-Italian language. replaceAll changes every "_it" in the URL.
		if (!linguaggio.equals("italiano")) {
			if (linguaggio.equals("cinese"))
				url = url.replaceAll("_it", "_ci");
			else
				url = url.replaceAll("_it", "_en");
		}
			
		setContentView(R.layout.web);
		
		wv= (WebView) findViewById(R.id.wv);
		
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("silly_that_i_have_to_do_this"); 

		wv.setWebChromeClient(new WebChromeClient() {
		   public void onProgressChanged(WebView view, int progress) {
		     // WebView reports 0–100 while the window bar runs 0–10000, so 100 maps to 10000, the
		     // full bar.
		     activity.setProgress(progress * 100); //Make the bar disappear after URL is loaded
		   }
		});
		
		wv.setWebViewClient(new WebViewClient() {
		   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		     Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		   }
		   
		   @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Returning true stops the WebView from loading the jqm URL itself; false lets it
		        // navigate normally.
		        boolean handled = true;
		        if(url.equals("jqm://chiudicontroller")){
		        	finish();
		        } else if(url.startsWith("jqm://mostrainmappa?mapPosition=")){
		        	String mapPosition = url.substring(32);
		        	MainActivity.showactind(WebActivity.this);
    				Intent i = new Intent(WebActivity.this, MappaActivity.class);
    				Bundle bundle = new Bundle();
    				bundle.putString("titolo", getResources().getString(R.string.home_lbl_mappa));
    				bundle.putString("mapPosition", mapPosition);
    				bundle.putString("floor", "1");
    				i.putExtras(bundle);
    				startActivity(i);
		        } else if(url.startsWith("jqm://storelocator?kml=")) {
		        	String kmlname = url.substring(23);
		        	MainActivity.showactind(WebActivity.this);
    				Intent i = new Intent(WebActivity.this, StoreLocatorActivity.class);
    				Bundle bundle = new Bundle();
					bundle.putString("titolo", "Store Locator");
    				bundle.putString("kmlname", kmlname);
    				i.putExtras(bundle);
    				startActivityForResult(i,0);
		        } else if(!url.startsWith("jqm://zoomimmagine?")){
		        	handled = false;
		        }
	        return handled;
		   }
		});
		
		mainmenu = (RelativeLayout)findViewById(R.id.main_menu);
		setMainmenu(mainmenu);
		setMenuhandler(MainActivity.menuhandler);
		// "0" hides the menu. Any other value calls hidemenu and fills the twelve menu labels in
		// the current language.
		if ("0".equals(showmainmenu))
			mainmenu.setVisibility(View.INVISIBLE);
		else {
			hidemenu();
			MainActivityBase.setvocimenu(MainActivity.linguaggio, new int[]{R.id.lbl_menu0,R.id.lbl_menu1,R.id.lbl_menu2,R.id.lbl_menu3,R.id.lbl_menu4,R.id.lbl_menu5,
					R.id.lbl_menu6,R.id.lbl_menu7,R.id.lbl_menu8,R.id.lbl_menu9,R.id.lbl_menu10,R.id.lbl_menu11}, getPackageName(),this);
		}
		
		wv.loadUrl(url);
		MainActivity.hideactind();	
	}
	
	/**
	 * Without result data nothing is loaded. Otherwise the returned "url" extra replaces the
	 * current page.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String url = data.getExtras().getString("url");
			wv.loadUrl(url);
		}
	}
}
