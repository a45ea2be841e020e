/*
 * Shows a two-level store directory read from the shared plist-style XML document that
 * MainActivity provides. With no category it lists the group names. With a category it lists the
 * stores inside that group. Picking a store either opens its detail page in WebActivity or, in
 * selection mode, hands the store to MappaActivity as a navigation endpoint. Each level is a new
 * instance of this activity started for result, and onActivityResult passes results back down the
 * stack, so a choice made in a sub-list also closes the list that opened it. In selection mode the
 * top-level instance first asks for a start store and then for a destination store, prompting with
 * dialogs. A WebView behind the list shows a background page from external storage.
 */
package it.dormetec.igigli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dormetec.centricommerciali.MainActivityBase;
import com.dormetec.centricommerciali.SezioneActivity;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NegoziActivity extends SezioneActivity {

    private static final String TAG = "NegoziActivity";

    ListView lv;
    /**
     * Rows shown by the list, one map per group or store. The adapter binds each map's "title"
     * entry, and the click handler indexes this list by row position, so it must stay in adapter
     * order.
     */
    ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
    String categoria;
    /**
     * Null when browsing. "1" while choosing the start store and "2" while choosing the
     * destination store. The same string is parsed as the result code sent back to the caller.
     */
    String seleziona;
    private WebView wv;
    /**
     * Set to "0" in selection mode, which hides the menu bar instead of collapsing it.
     */
    private String showmainmenu = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a default result so that leaving with Back reports RESULT_CANCELED (0) with no
        // data. Parents treat that as "nothing chosen".
        setResult(RESULT_CANCELED);
        Bundle bundle = getIntent().getExtras();
        categoria = bundle.getString("categoria");
        String negozio = bundle.getString("negozio");
        seleziona = bundle.getString("seleziona");
        String mapPosition = bundle.getString("mapPosition");

        setContentView(R.layout.lista);

        if (seleziona != null) {
            showmainmenu = "0";
        }

        // The list is built only when neither "negozio" nor "mapPosition" was passed. Otherwise no
        // adapter is set, and only the web background and the menu are prepared.
        if (negozio == null && mapPosition == null) {
            lv = (ListView) findViewById(R.id.listView);
            if (categoria == null) {
                mylist = getStores();
            }
            else {
                mylist = getSubStores(categoria);
            }
            // Maps each row's "title" entry to the text view lv_testo in row_text.
            SimpleAdapter lvadapter = new SimpleAdapter(this, mylist, R.layout.row_text,
                    new String[] {"title"}, new int[] {R.id.lv_testo});
            lv.setAdapter(lvadapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                        long id) {
                    // The activity indicator shown here is hidden by the new screen at the end of
                    // its onCreate.
                    MainActivity.showactind(NegoziActivity.this);
                    if (NegoziActivity.this.categoria == null) {
                        Intent i = new Intent(NegoziActivity.this, NegoziActivity.class); 
                        // The row position becomes the group key. For example, tapping the third
                        // group gives "2", and getSubStores then queries add[@key='2'].
                        String categoria = new Integer(pos).toString();
                        String titolo = (String) mylist.get(pos).get("title");
                        Bundle bundle = new Bundle();
                        bundle.putString("titolo", titolo);
                        bundle.putString("categoria", categoria);
                        // Forwarded so that the sub-list stays in selection mode and its clicks
                        // pick a store instead of opening detail pages.
                        if (NegoziActivity.this.seleziona != null) {
                            bundle.putString("seleziona", NegoziActivity.this.seleziona);
                        }
                        i.putExtras(bundle);
                        if (NegoziActivity.this.seleziona != null) {
                            startActivityForResult(i, 0);
                        }
                        else {
                            startActivityForResult(i, 0);
                        }
                    }
                    else {
                        if (NegoziActivity.this.seleziona == null) {
                            // The position within the category becomes the store key. Its
                            // mapPosition field names the detail page: for example, "15" gives
                            // stores_it/negozi_dettaglio_15_it.html in the hidden package folder
                            // on external storage.
                            String negozio = new Integer(pos).toString();
                            HashMap<String, Object> negozio2 = getNegozio(categoria, negozio);
                            String mapPosition = (String) negozio2.get("mapPosition");
                            String html = "stores_it/negozi_dettaglio_" + mapPosition + "_it.html";
                            String url = "file://" + Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/" + html;
                            Intent i = new Intent(NegoziActivity.this, WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("titolo", getResources().getString(R.string.home_lbl_promozioni));
                            bundle.putString("showmainmenu", "1");
                            i.putExtras(bundle);
                            startActivityForResult(i, 0);
                        }
                        else {
                            // In selection mode the chosen store's map is passed through
                            // MappaActivity's static field for the current step ("1" start, "2"
                            // destination).
                            HashMap<String, Object> store = mylist.get(pos);
                            if ("1".equals(seleziona)) {
                                MappaActivity.naviga_negozio1 = store;
                            }
                            else if ("2".equals(seleziona)) {
                                MappaActivity.naviga_negozio2 = store;
                            }
                            // The result code equals the step number, so it is positive. That
                            // sends the parent's onActivityResult into its "store chosen" branch.
                            setResult(new Integer(seleziona));
                            finish();
                        }
                    }
                }

            });
        }

        wv = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("silly_that_i_have_to_do_this");

        final Activity activity = this;
        wv.setWebChromeClient(new WebChromeClient() {
            // WebChromeClient reports progress from 0 to 100, while Activity.setProgress expects a
            // value from 0 to 10000.
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                activity.setProgress(progress * 100);
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            // Every navigation is consumed by returning true, so pages never load other URLs in
            // this WebView. Only the close URL has an effect, and it finishes the activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page asks to close this screen
                if (url.equals("jqm://chiudicontroller")) {
                    finish();
                }
                return true;
            }
        });

        // The menu bar is registered with the base class together with MainActivity's shared menu
        // handler, before its visibility is decided below.
        mainmenu = (RelativeLayout) findViewById(R.id.main_menu);
        setMainmenu(mainmenu);
        setMenuhandler(MainActivity.menuhandler);

        // Selection mode hides the menu completely. Otherwise the menu starts collapsed, and its
        // twelve labels are filled in for the current language.
        if("0".equals(showmainmenu)) {
            mainmenu.setVisibility(View.INVISIBLE);
        }
        else {
            hidemenu();
        	MainActivityBase.setvocimenu(MainActivity.linguaggio,
                    new int[] {
                        R.id.lbl_menu0,
                        R.id.lbl_menu1,
                        R.id.lbl_menu2,
                        R.id.lbl_menu3,
                        R.id.lbl_menu4,
                        R.id.lbl_menu5,
                        R.id.lbl_menu6,
                        R.id.lbl_menu7,
                        R.id.lbl_menu8,
                        R.id.lbl_menu9,
                        R.id.lbl_menu10,
                        R.id.lbl_menu11
                    }, getPackageName(), this
                );
        }

        // Loaded in every mode, including when no list was built.
        String url = "file://" + Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/sfondosezione_it.html";
        wv.loadUrl(url);
        
        MainActivity.hideactind();

        // Only the top-level selection screen prompts for the start store. Sub-lists opened in
        // selection mode have categoria set, so they skip this dialog.
        if (seleziona != null && categoria == null) {
            showDialog(1);
        }
    }

    /**
     * Finds the store with key negozio inside the group with key categoria and maps each child
     * element's name to its text. Elements with no child text get "" because the exception from
     * getFirstChild is swallowed. Returns an empty map when nothing matches or the expression
     * cannot be evaluated.
     */
    public HashMap<String, Object> getNegozio(String categoria, String negozio) {
        HashMap<String, Object> store = new HashMap<String, Object>();

        XPath xpath = XPathFactory.newInstance().newXPath();
        String expression = "/plist/add[@key='" + categoria + "']/add/add[@key='" + negozio + "']/*";
        try {
            NodeList nodes = (NodeList) xpath.evaluate(expression, MainActivity.getStoresdocument(), XPathConstants.NODESET);
            for (int k = 0; k < nodes.getLength(); k++) {
                Node child = nodes.item(k);
                System.out.println(child.getNodeType());
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String nomecampo = child.getNodeName();
                    String valore = "";
                    try {
                        // getFirstChild is null for an empty element, and the exception this
                        // causes leaves valore as "".
                        valore = child.getFirstChild().getNodeValue();
                    }
                    catch(Exception ex) {
                    }
                    store.put(nomecampo, valore);
                }
            }
            return store;
        }
        catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return store;
    }

    /**
     * Searches stores across all groups by the text of their mapPosition child instead of by keys.
     * If several stores match, their fields go into one map, and later matches overwrite earlier
     * ones with the same field name.
     */
    public HashMap<String, Object> getNegozioByMapPosition(String mapPosition) {
        HashMap<String, Object> store = new HashMap<String, Object>();

        XPath xpath = XPathFactory.newInstance().newXPath();
        // Same field extraction as getNegozio; only the path differs.
        String expression = "/plist/add/add/add[mapPosition='" + mapPosition + "']/*";
        try {
            NodeList nodes = (NodeList) xpath.evaluate(expression, MainActivity.getStoresdocument(), XPathConstants.NODESET);
            for (int k = 0; k < nodes.getLength(); k++) {
                Node child = nodes.item(k);
                System.out.println(child.getNodeType());
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String nomecampo = child.getNodeName();
                    String valore = "";
                    try {
                        valore = child.getFirstChild().getNodeValue();
                    }
                    catch(Exception ex) {
                    }
                    store.put(nomecampo, valore);
                }
            }
            return store;
        }
        catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return store;
    }

    /**
     * Builds one map per store in the group keyed categoria, in document order. Each map holds all
     * the store's fields plus "title", which is copied from "name" for the adapter.
     */
    public ArrayList<HashMap<String, Object>> getSubStores(String categoria) {
        ArrayList<HashMap<String, Object>> stores = new ArrayList<HashMap<String, Object>>();

        XPath xpath = XPathFactory.newInstance().newXPath();
        String expression = "/plist/add[@key='" + categoria + "']/add/add";
        try {
            NodeList nodes = (NodeList) xpath.evaluate(expression, MainActivity.getStoresdocument(), XPathConstants.NODESET);
            for (int k = 0; k < nodes.getLength(); k++) {
                NodeList children = nodes.item(k).getChildNodes();
                HashMap<String, Object> store = new HashMap<String, Object>();
                String nome = null;
                for (int j = 0; j < children.getLength(); j++) {
                    Node campo = children.item(j);
                    if (campo.getNodeType() == Node.ELEMENT_NODE) {
                        String nomecampo = campo.getNodeName();
                        String valore = "";
                        try {
                            valore = campo.getFirstChild().getNodeValue();
                        }
                        catch(Exception ex) {
                        }
                        if (nomecampo.equals("name")) {
                            nome = valore;
                        }
                        store.put(nomecampo, valore);
                    }
                }
                // Set after the field loop, so a store without a "name" element gets a null title.
                store.put("title", nome);
                stores.add(store);
            }
            return stores;
        }
        catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return stores;
    }

    /**
     * Lists one row per /plist/add element that has a name child, in document order. A group
     * without a name element produces no row, so the row positions of later groups no longer match
     * their key attributes.
     */
    public ArrayList<HashMap<String, Object>> getStores() {
        ArrayList<HashMap<String, Object>> stores = new ArrayList<HashMap<String, Object>>();

        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            String expression = "/plist/add/name";
            NodeList nodes = (NodeList) xpath.evaluate(expression, MainActivity.getStoresdocument(), XPathConstants.NODESET);
            for (int k = 0; k < nodes.getLength(); k++) {
                Node child = nodes.item(k);
                String nome = null;
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("name")) {
                    nome = child.getFirstChild().getNodeValue();
                }
                HashMap<String, Object> store = new HashMap<String, Object>();
                store.put("title", nome);
                stores.add(store);
            }
            return stores;
        }
        catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return stores;
    }

    /**
     * Dialog 1 asks for the start store and dialog 2 for the destination store. Their OK buttons
     * only dismiss the dialog. Any other id is handled by the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog alertDialog;

        switch(id) {
        case 1:
            alertDialog = new AlertDialog.Builder(this).create();
            dialog = alertDialog;
            alertDialog.setTitle("Attenzione!");
            alertDialog.setMessage("Selezionare il negozio di partenza!");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            break;
        case 2:
            alertDialog = new AlertDialog.Builder(this).create();
            dialog = alertDialog;
            alertDialog.setTitle("Attenzione!");
            alertDialog.setMessage("Selezionare il negozio di arrivo!");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Browse mode: a child that finished with data is passed on unchanged. A child that returned
     * by Back has null data, so this screen stays open. Selection mode: a positive code means a
     * sub-list picked a store, and anything else re-prompts for the current step.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (seleziona == null) {
            if (data != null) {
                setResult(resultCode, data);
                finish();
            }
        }
        else {
            if (resultCode > 0) {
                if ("1".equals(seleziona)) {
                    // After the start store is picked, this top-level screen switches itself to
                    // step 2. Resetting categoria keeps it top-level, so its next clicks open
                    // sub-lists with seleziona "2".
                    seleziona = "2";
                    categoria = null;
                    showDialog(2);
                }
                else {
                    // Reports 1 to the caller once both stores are chosen. The finish is posted to
                    // the main thread and runs 500 ms later.
                    setResult(1);
                    Handler uiThread = new Handler();
                    uiThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NegoziActivity.this.finish();
                            }
                        }, 500);
                }
            }
            else {
                if (seleziona != null) {
                    if ("1".equals(seleziona)) {
                        showDialog(1);
                    }
                    else {
                        showDialog(2);
                    }
                }
            }
        }
    }
}
