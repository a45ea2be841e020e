/*
 * Runs the home screen. It picks a language from the device locale, points the stores XML at the
 * matching file in the package's hidden folder on external storage, fills the bottom menu labels,
 * today's opening hours and the event slideshow, and starts a download from the backend. A Handler
 * advances the slideshow every 10 seconds until onDestroy clears it. A menu tap reads the html key
 * of the plist entry at the button's tag index and passes it to htmlmenu, which opens a native
 * screen for a reserved token or a WebActivity on an external or local URL. The fields linguaggio,
 * storesdocument, storesdocumenturl, idevento, mainmenu and imageSwitcher are not declared here,
 * so they come from MainActivityBase and are shared with it.
 */
package it.dormetec.igigli;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.dormetec.centricommerciali.MainActivityBase;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends MainActivityBase {
	
    private static final String TAG = "MainActivity";
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, and the slideshow runnables posted to it run on that thread.
     */
    Handler uiThread = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must set up first, because the code below reads and replaces fields it
        // owns, such as storesdocumenturl and storesdocument.
        super.onCreate(savedInstanceState);
        
        String linguaggio_cinese = Locale.PRC.getLanguage();
        String linguaggio_italiano = Locale.ITALIAN.getLanguage();
        String linguaggio_inglese = Locale.US.getLanguage();
        // Only the language code is compared, so any Italian locale matches the first branch
        // whatever its country, and every language other than Italian or Chinese falls to English.
        linguaggio= Locale.getDefault().getLanguage();
        
        // The path is the external storage root, then a dot and the package name, then
        // html/app/mappa/stores_xx.xml with it, ci or en as the suffix.
        String newstoresdocumenturl;
  	  if (linguaggio.equals(linguaggio_italiano)){
    	  linguaggio="italiano";
    	  newstoresdocumenturl = "file://" +  Environment.getExternalStorageDirectory() + "/."+ getPackageName()+ "/html/app/mappa/stores_it.xml";
      }
      else if (linguaggio.equals(linguaggio_cinese)){
    	  linguaggio="cinese";
    	  newstoresdocumenturl = "file://" +  Environment.getExternalStorageDirectory() + "/."+ getPackageName()+ "/html/app/mappa/stores_ci.xml";
      }
      else
      {
    	  linguaggio="inglese";
    	  newstoresdocumenturl = "file://" +  Environment.getExternalStorageDirectory() + "/."+ getPackageName()+ "/html/app/mappa/stores_en.xml";
      }
        
        // The layout must be inflated before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.main);
        	
    	// se il nome del file e' diverso va riletto
        if (!newstoresdocumenturl.equals(storesdocumenturl))
        	storesdocument=null;
        
        // Clearing storesdocument only when the URL changes keeps an already parsed stores
        // document when the activity is recreated with the same language, and forces a reread
        // after a language switch.
        storesdocumenturl=newstoresdocumenturl;
        
        // ottieni un riferimento alla relative layout del menu
        mainmenu = (RelativeLayout)findViewById(R.id.main_menu);
	
        //mette tutti i menu della mainmenu a transparent
        hidemenu();

        // mette il testo della data vuoto
        TextView tv=null;
        // The four date fields are blanked first, so no layout placeholder text shows if setorario
        // cannot fill them.
        tv=(TextView)findViewById(R.id.data_mese); if (tv!=null) tv.setText("");
        tv=(TextView)findViewById(R.id.data_giorno); if (tv!=null) tv.setText("");
        tv=(TextView)findViewById(R.id.data_orario); if (tv!=null) tv.setText("");
        tv=(TextView)findViewById(R.id.data_aperto); if (tv!=null) tv.setText("");
        
        // imposta lo slideshow
        imageSwitcher =  (ImageSwitcher) findViewById(R.id.slide_show);
        // The factory must be set before any setImageDrawable call, because the switcher builds
        // its two image views through it and has nothing to show without them.
        imageSwitcher.setFactory(this);
        // These fade animations are used only until the first slideshowavanti or slideshowindietro
        // call, which replaces them with directional slides.
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

            
        // prova a setare lo screen coi nomi iniziali
        updatescreen();
        
        // scarica l'aggiornamento dal server
        String urlstr="http://backend.example/applicazioni/backend/zipdownload.php" ;
        // The rootpath query parameter selects which data set the backend zips for this app.
        urlstr=urlstr+"?rootpath=IGigli";
      
        // The download runs asynchronously; updatescreen has already drawn the current local data,
        // and finedownload redraws it when the base class calls that hook.
        new DownloadFileAsync().execute(urlstr);
        
        // The first advance happens 10000 ms after creation; from then on avanzaslideshow reposts
        // itself.
        uiThread.postDelayed(new Runnable() { public void run() { avanzaslideshow(); } } ,10000);
    }
    
    /**
     * Advances one slide and schedules its next call 10 seconds later, so the slideshow keeps
     * running until onDestroy removes the pending runnable.
     */
    private void avanzaslideshow() {
    	slideshowavanti();
        uiThread.postDelayed(new Runnable() { public void run() { avanzaslideshow(); } } ,10000);
	}

    // la home chiusa non fa piu' avanzare lo slideshow
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this Handler, which breaks
        // the self-reposting chain; without it the slideshow would keep changing a destroyed
        // activity's views.
        uiThread.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	// va' avanti con lo slideshow
    @Override
    protected void slideshowavanti(){
        // The index is raised before the image name is computed, so the new slide is the one for
        // the incremented idevento; no bounds are checked here.
        idevento++;
        // The slide-in and slide-out animations are set before the drawable changes, so the switch
        // plays them; slideshowindietro mirrors this with the right_in and right_out animations.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.left_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.left_out);
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);
        
        String filename=getEventoImageName();
        imageSwitcher.setImageDrawable(getPhotoImage(filename)); 
       
 	}

    // va' indietro con lo slideshow
    @Override
    protected void slideshowindietro(){
    	// Decrementing first makes getEventoImageName return the previous event's image.
    	idevento--;
        Animation in = AnimationUtils.loadAnimation(this, R.anim.right_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.right_out);
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);
        
        String filename=getEventoImageName();
        imageSwitcher.setImageDrawable(getPhotoImage(filename)); 
        
    	
 	}

    //gestisce i menu html
    //l'argomento e una stringa che contiene l'id html del menu o la url esterna da chiamare
    @Override
    public void htmlmenu(String html){

        // Reserved tokens wrapped in underscores open native screens; any other value is treated
        // as a URL or as a path relative to the local html folder.
        if(html.equals("_negozi_")){
            // prepara l'intent che parte per la schermata negozi
            Intent i = new Intent(this, NegoziActivity.class);
                         
            // Each target screen reads its title from the titolo extra, taken here from a string
            // resource.
            Bundle bundle = new Bundle();
            // passa la titolo
            bundle.putString("titolo",this.getResources().getString(R.string.home_lbl_negozi));
                         
            // lo aggiunge all'intent
            i.putExtras(bundle);
         
            hidemenu();
        // va alla nuova schermata
            startActivityForResult(i,0);
        }
        else if(html.equals("_mappa_")){
         
           // prepara l'intent che parte per la schermata mappa
        Intent i = new Intent(this, MappaActivity.class);
                
        // Unlike the other screens, the map is started with startActivity, so no result comes back
        // for it.
        Bundle bundle = new Bundle();
        // passa il titolo
        bundle.putString("titolo",this.getResources().getString(R.string.home_lbl_mappa));
                   
        // lo aggiunge all'intent
        i.putExtras(bundle);
            
        hidemenu();
           // va alla nuova schermata
        startActivity(i);
         }
         else if(html.equals("_parcheggio_")){
             // prepara l'intent che parte per la schermata parcheggio
         Intent i = new Intent(this, ParcheggioActivity.class);
                     
         Bundle bundle = new Bundle();
         // passa la titolo
         bundle.putString("titolo",this.getResources().getString(R.string.home_lbl_dove_p));
                      
         // lo aggiunge all'intent
         i.putExtras(bundle);
              
         hidemenu();
         // va alla nuova schermata
         startActivityForResult(i,0);

         }
         else if(html.equals("_scontrini_")){
            
            // The receipts and home tokens open nothing; they only close the menu and hide the
            // activity indicator that cliccatomainmenu showed.
            hidemenu();
            hideactind();
         }
         else if(html.equals("_home_")){
             
             hidemenu();
             hideactind();
         }
         else
         {
            String url=html;
            // se e' una url la utilizza così com'è altrimenti la completa
             if (!html.startsWith("http://")&&!html.startsWith("https://"))
             {
            	 url="file://" +  Environment.getExternalStorageDirectory() + "/."+ getPackageName() + "/html/" + html;
             }
                 
             
             // prepara l'intent che parte per la schermata web
             Intent i = new Intent(this, WebActivity.class);
                         
             Bundle bundle = new Bundle();
             // passa la url
             bundle.putString("url",url);
             // passa il titolo
             bundle.putString("titolo","");
             // showmainmenu set to "1" and an empty title are handed to WebActivity.
             bundle.putString("showmainmenu","1");
                          
             // lo aggiunge all'intent
             i.putExtras(bundle);
             
             hidemenu();
             // va alla nuova schermata
             startActivityForResult(i,0);
             
         } 

    }
    
    //gestisce la selezione delle icone del menu
    @Override
    public void cliccatomainmenu(View view)
    {
  	  //visualizza l'activity indicator
      showactind(this);
        
  	  // recupera l'item del menu che è stato cliccato
  	  ImageButton b = (ImageButton) view;
  	  
  	  // individua il tag e quindi l'indice del menu attivato
  	  int itag= new Integer(b.getTag().toString());
  	  
  	  // va a recuperare l'url associata al menu
  	  PListXMLHandler handler = getmenuhandler();
  	  
  	  // Stays empty only if the lookup fails, and in that case the method returns before calling
  	  // htmlmenu.
  	  String html="";
  	  
  	  // A cast failure, an index beyond the plist array, or an entry with no html key (value is
  	  // then null) all land in the catch.
  	  try{
  		// legge il plist completo
  		Array masterlist = (Array) handler.getPlist().getRootElement();     
  		//recupera un set di chiavi
  		Dict mydic = (Dict) masterlist.get(itag);
  		// The button tag is the position of the entry in the root array; for tag 2 the third
  		// dictionary's html string is used.
  		Map<String,PListObject> config = mydic.getConfigMap();
  		
  		//recupera l'html dalla chiave html
  		com.longevitysoft.android.xml.plist.domain.String value  = (com.longevitysoft.android.xml.plist.domain.String) config.get("html");  			
  		html = value.getValue();
  			
  	  }
  	  catch(Exception e){	  
  		  // voce di menu non leggibile: nessuna pagina da aprire
  		  hideactind();
  		  // Returning skips htmlmenu, so a bad menu entry leaves the screen as it is, with the
  		  // indicator hidden.
  		  return;
  	  }
  	  
  	  // The indicator shown at the start is not hidden here; only the htmlmenu branches that call
  	  // hideactind hide it.
  	  htmlmenu(html);
  	  
    }
    
    // imposta l'orario
    public void setorario(){
    	  // carica la data attuale
    	  
    	    Calendar c=GregorianCalendar.getInstance();
    	    
    	  // ottiene il giorno del mese
    	    int day=c.get(Calendar.DATE);
    	    // The day of the month is shown without padding, so the 5th is written as "5".
    	    String strday=new Integer(day).toString();
    	    // ottiene il mese
    	    int month=c.get(Calendar.MONTH);
    	    
    	    String strmonth =null;
    	    // Calendar months are constants from 0 (JANUARY) to 11 (DECEMBER), so every value the
    	    // calendar returns maps to an upper-case Italian month name.
    	    switch(month){
    	    case Calendar.JANUARY:
    	    	strmonth="GENNAIO";
    	    	break;
    	    case Calendar.FEBRUARY:
    	    	strmonth="FEBBRAIO";
    	    	break;
    	    case Calendar.MARCH:
    	    	strmonth="MARZO";
    	    	break;
    	    case Calendar.APRIL:
    	    	strmonth="APRILE";
    	    	break;
    	    case Calendar.MAY:
    	    	strmonth="MAGGIO";
    	    	break;
    	    case Calendar.JUNE:
    	    	strmonth="GIUGNO";
    	    	break;
    	    case Calendar.JULY:
    	    	strmonth="LUGLIO";
    	    	break;
    	    case Calendar.AUGUST:
    	    	strmonth="AGOSTO";
    	    	break;
    	    case Calendar.SEPTEMBER:
    	    	strmonth="SETTEMBRE";
    	    	break;
    	    case Calendar.OCTOBER:
    	    	strmonth="OTTOBRE";
    	    	break;
    	    case Calendar.NOVEMBER:
    	    	strmonth="NOVEMBRE";
    	    	break;
    	    case Calendar.DECEMBER:
    	    	strmonth="DICEMBRE";
    	    	break;
    	    }
    	    // ottiene il giorno della settimana
    	    int dayofweek=c.get(Calendar.DAY_OF_WEEK);
    	    
    	    String strdayofweek=null;
    	    // These lower-case, unaccented day names are the keys looked up in orari.plist, so the
    	    // file's keys must be spelled exactly this way.
    	    switch(dayofweek){
    	    case Calendar.SUNDAY:
    	    	strdayofweek="domenica";
    	    	break;
    	    case Calendar.MONDAY:
    	    	strdayofweek="lunedi";
    	    	break;
    	    case Calendar.TUESDAY:
    	    	strdayofweek="martedi";
    	    	break;
    	    case Calendar.WEDNESDAY:
    	    	strdayofweek="mercoledi";
    	    	break;
    	    case Calendar.THURSDAY:
    	    	strdayofweek="giovedi";
    	    	break;
    	    case Calendar.FRIDAY:
    	    	strdayofweek="venerdi";
    	    	break;
    	    case Calendar.SATURDAY:
    	    	strdayofweek="sabato";
    	    	break;
    	    }   	  
    	  
    	// scrive la data
    	  
    	  TextView tv=null;
    	  tv=(TextView)findViewById(R.id.data_mese); if (tv!=null&&strmonth!=null) tv.setText(strmonth);
    	  tv=(TextView)findViewById(R.id.data_giorno); if (tv!=null) tv.setText(strday);
    	  // "OGGI CHIUSO" is written before the file is read, so it stays on screen if the plist
    	  // is missing, unreadable, or has no entry for today.
    	  tv=(TextView)findViewById(R.id.data_aperto); if (tv!=null) tv.setText("OGGI CHIUSO");
    	  tv=(TextView)findViewById(R.id.data_orario); if (tv!=null) tv.setText("");
    	  
    	// apre il file xml
    	  
    	  String plistpath=Environment.getExternalStorageDirectory() + "/."+ getPackageName() + "/html/app/orari.plist";
    	  
    	  // Any exception, including a null dictionary for the day or a missing inizio or fine
    	  // key, is swallowed and leaves the defaults above in place.
    	  try
    	  {
    			FileInputStream fin = new FileInputStream(plistpath);
    		      
    		  		PListXMLParser parser = new PListXMLParser();
    		  		PListXMLHandler handler = new PListXMLHandler();
    		  		parser.setHandler(handler);
    		  		parser.parse(fin);
    		  		fin.close();
    		  		
    			// legge il plist completo
				Dict plist = (Dict) handler.getPlist().getRootElement(); 
				
				//recupera il contenuto
				Map<String,PListObject> masterlist =plist.getConfigMap();

				//recupera un set di chiavi sulla chiave del giorno di oggi
  				Dict mydic = (Dict) masterlist.get(strdayofweek);
      				
  				// The plist root is a dictionary of weekday dictionaries, each holding inizio and
  				// fine strings.
  				Map<String,PListObject> config = mydic.getConfigMap();
  		  		
  				String inizio=null;
  				String fine= null;
  				
  		  		//recupera l'inizio
  		  		com.longevitysoft.android.xml.plist.domain.String value  
  		  		= (com.longevitysoft.android.xml.plist.domain.String) config.get("inizio");  			
  		  				inizio= value.getValue();
  		  		
  		  		//recupera la fine
  		  		value  = (com.longevitysoft.android.xml.plist.domain.String) config.get("fine");  			
  		  				fine= value.getValue();
  		  		
  		  		// A missing or empty start or end time means the centre is closed today.
  		  		if ((inizio==null)||(fine==null)||("".equals(inizio))||"".equals(fine))
  		  			{
  		            	tv=(TextView)findViewById(R.id.data_aperto); 
  		            	if (tv!=null) 
  		            		tv.setText("OGGI CHIUSO");
  		            	tv=(TextView)findViewById(R.id.data_orario); 
  		            	if (tv!=null) 
  		            		tv.setText("");
  		  			}
  		  		else
  		  			{

  		            	// inizio and fine are read as four-digit HHMM strings: "0930" and "2100"
  		            	// give "dalle 09:00 alle 21:00"; a value shorter than four characters
  		            	// throws and ends up in the catch.
  		            	tv=(TextView)findViewById(R.id.data_aperto); 
  		            	if (tv!=null) 
  		            		tv.setText("OGGI APERTO");
  		            	tv=(TextView)findViewById(R.id.data_orario); 
  		            	if (tv!=null) 
  		            		tv.setText("dalle "+inizio.substring(0,2)+":"+inizio.substring(2,4)+" alle "+fine.substring(0,2)+":"+fine.substring(2,4));
  		            	
  		  			}
    	  }
    	  	catch(Exception e){
    	  
    	  }
    }

    
    //imposta le scritte per il menu basso
    private void updatescreen()
      {
    // va a impostare i nomi del menu
    setvocimenu( linguaggio , new int [] {R.id.lbl_menu0,R.id.lbl_menu1,R.id.lbl_menu2,R.id.lbl_menu3,R.id.lbl_menu4,R.id.lbl_menu5,R.id.lbl_menu6,R.id.lbl_menu7,R.id.lbl_menu8,R.id.lbl_menu9,R.id.lbl_menu10,R.id.lbl_menu11},this.getPackageName(),this);
     //oggi è aperto
    setorario();
    // Menu labels, then hours, then slideshow: all three read files that a finished download may
    // have replaced, which is why finedownload reruns this method.
    setslideshow();
    }

    //estende finedownload per dare la possibilita di ulteriori operazioni
    // alla fine del download
    @Override
    public void finedownload(){
    	// Redraws labels, hours and slideshow from the local files once the base class reports
    	// that the download has finished.
    	updatescreen();
    };
    // visualizza l'evento corrente
    @Override
    public void visualizzaeventocorrente(){
    	hidemenu();
    	
    	            // The current event index becomes the page anchor, so idevento 3 opens
    	            // eventi_it.html#evento3 in the local html folder.
    	            String html="eventi_it.html#evento"+idevento;
    	            String url="file://" +  Environment.getExternalStorageDirectory() + "/."+ getPackageName() + "/html/" + html;
    	             
    	             
    	             // prepara l'intent che parte per la schermata web
    	             Intent i = new Intent(this, WebActivity.class);
    	                         
    	             Bundle bundle = new Bundle();
    	             // passa la url
    	             bundle.putString("url",url);
    	             // passa il titolo
    	             bundle.putString("titolo","");
    	             // As in htmlmenu, WebActivity gets an empty title and showmainmenu set to
    	             // "1", and is started with request code 0.
    	             bundle.putString("showmainmenu","1");
    	                          
    	             // lo aggiunge all'intent
    	             i.putExtras(bundle);
    	             
    	             hidemenu();
    	             // va alla nuova schermata
    	             startActivityForResult(i,0);
    	             
    	         
    };
    
}
