/*
 * Shows a two-floor mall map and animates a walking route between two stores. The floor bitmaps,
 * store hit areas and routing graph all come from plist and image files in the app's folder on
 * external storage. onCreate builds a MappaView with the stores and the floor given in the intent.
 * The navigate button opens a store picker, and its result leads onActivityResult to switch to the
 * start floor and call showPath. showPath asks getPath for one point array, or two when the route
 * takes an escalator, and a background thread moves the marker along the current array; then
 * dialog 2 moves to the other floor and plays the second array, or dialog 1 ends or repeats the
 * route. piano, m_showpathfase and the two static store maps are the state these steps share, and
 * each floor switch changes the button text, bitmap, scale and view floor together.
 */
package it.dormetec.igigli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.dormetec.centricommerciali.Dijkstra;
import com.dormetec.centricommerciali.Edge;
import com.dormetec.centricommerciali.MappaView;
import com.dormetec.centricommerciali.Negozio;
import com.dormetec.centricommerciali.Vertex;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MappaActivity extends Activity {
	
	/**
	 * Floor bitmaps, loaded once in onCreate; either can be null, since getImage returns null on
	 * any failure.
	 */
	Bitmap mappa_0;
	Bitmap mappa_1;
	/**
	 * Index of the floor on screen, 0 or 1, kept equal to the value last passed to img.setPiano.
	 */
	int piano;
	MappaView img;	
	ImageButton back;
	Button p_cambia_piano;
	/**
	 * Which array of getPath's result is playing: 0 for the start floor, 1 after the escalator
	 * dialog advances it; reset to 0 before each new route.
	 */
	private int m_showpathfase;
	
	Button p_naviga;
    /**
     * Start (1) and destination (2) store records for routing, read by the keys "floor" and
     * "mapPosition". They are static, so the store picker and this activity see the same values;
     * both are cleared before the picker opens, so a route is drawn only when both are set again.
     */
    public static HashMap<String, Object> naviga_negozio1;
    public static HashMap<String, Object> naviga_negozio2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mappa);
		
        Bundle extras = this.getIntent().getExtras();
        String floor = extras.getString("floor");
        String mapPosition = extras.getString("mapPosition");
        
        RelativeLayout l = (RelativeLayout)findViewById(R.id.mappa);
        img = new MappaView(this);
		
		// Stores are set on the view before any tap, since the click listener asks the view for
		// the tapped store.
		ArrayList<Negozio> negozi = getNegozi();
		img.setNegozi(negozi);
		
		String filename = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/mappa_0_small.png";
		mappa_0 = getImage(filename,1.0);
		filename = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/mappa_1_small.png";
		mappa_1 = getImage(filename,1.0);
		
		// "floor" is 1-based: null or "1" gives piano 0, and any other value gives piano 1, with
		// the button text switched to the resource carrying the other floor's index.
		if (floor==null || "1".equals(floor)) {
			piano=0;
			img.setImageBitmap(mappa_0);	
			img.setScalamappa(1);
			img.setPiano(0);
		} else {
			((Button)findViewById(R.id.p_cambiapiano)).setText(R.string.mappa_btn_cambiapiano_0);
			piano=1;
			img.setImageBitmap(mappa_1);	
			img.setScalamappa(1);
			img.setPiano(1);
		}
		
		
		img.setMaxZoom(4f);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		img.setLayoutParams(params);		
		l.addView(img);
        		// Tapping opens the tapped store's HTML page from external storage, named by its
        		// mapPosition; for example "12" gives
        		// stores_no_mappa_it/negozi_dettaglio_12_nomappa_it.html.
        		img.setOnClickListener(new View.OnClickListener() {	
			@Override
        	public void onClick(View view) {
				MainActivity.showactind(MappaActivity.this);
           	 	Negozio n = img.getNegozioCliccato();
           	 	String mapPosition = n.getMapPosition();
           	 	String html = "stores_no_mappa_it/negozi_dettaglio_"+mapPosition+"_nomappa_it.html";
           	 	String url = "file://"+Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/"+html;
        		Intent i = new Intent(MappaActivity.this,WebActivity.class);
			 	Bundle b = new Bundle();
			 	b.putString("url", url);					
			 	b.putString("titolo", "");
			 	i.putExtras(b);
			 	startActivity(i);
        	}
        });		
		
		p_cambia_piano = (Button)findViewById(R.id.p_cambiapiano);
		// Swaps floors; the text resource set is the one with the other floor's index, as in
		// onCreate.
		p_cambia_piano.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (piano==0) {
					p_cambia_piano.setText(R.string.mappa_btn_cambiapiano_0);
					piano=1;
					img.setImageBitmap(mappa_1);	
					img.setScalamappa(1);
					img.setPiano(1);
				} else {
					p_cambia_piano.setText(R.string.mappa_btn_cambiapiano_1);
					piano=0;
					img.setImageBitmap(mappa_0);	
					img.setScalamappa(1);
					img.setPiano(0);
				}
			}
		});
		
		ImageButton b = (ImageButton)findViewById(R.id.p_indietro);		
		b.setOnClickListener(new View.OnClickListener() {	

			@Override
        	public void onClick(View view) { 
        		finish();
        	}
        });		
		
		p_naviga = (Button)findViewById(R.id.p_naviga);
		// Clears both store slots, then opens NegoziActivity in selection mode ("seleziona" = "1")
		// with request code 0; the route starts from onActivityResult.
		p_naviga.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MainActivity.showactind(MappaActivity.this);
				naviga_negozio1 = null;
				naviga_negozio2 = null;
				Intent i = new Intent(MappaActivity.this, NegoziActivity.class);
				Bundle b = new Bundle();
				b.putString("titolo", getResources().getString(R.string.home_lbl_negozi));
				b.putString("seleziona", "1");
				i.putExtras(b);
				startActivityForResult(i, 0);
			}
		});
		
		// With a store given, the map centres on its point from storeCenter.plist and hides
		// routing and floor switching, so the view stays on the floor chosen above.
		if (mapPosition!=null) {
			Point pt = getCoordinateForMapPosition(mapPosition);
			img.visualizzaNegozio(pt);
			p_naviga.setVisibility(View.INVISIBLE);
			p_cambia_piano.setVisibility(View.INVISIBLE);
		}
		
        // The click listeners show the indicator again before opening another activity.
        MainActivity.hideactind();		
	}	
	
	
	
    @Override    
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
            case 1:
            	dialog = new AlertDialog.Builder(MappaActivity.this).create();
            	((AlertDialog)dialog).setTitle("");
            	((AlertDialog)dialog).setMessage("");
            	((AlertDialog)dialog).setButton(AlertDialog.BUTTON_POSITIVE, "Fine",
            			new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					img.setCirclePos(null,false);
            				}
            			});             
            	((AlertDialog)dialog).setButton(AlertDialog.BUTTON_NEGATIVE, "Ripeti",
            			new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					showPath();
            				}
            			});            	
                break;
            case 2:
            	dialog = new AlertDialog.Builder(MappaActivity.this).create();
            	((AlertDialog)dialog).setTitle("");
            	((AlertDialog)dialog).setMessage("Scale Mobili");
            	((AlertDialog)dialog).setButton(AlertDialog.BUTTON_POSITIVE, "Vai al primo piano",
            			new DialogInterface.OnClickListener() {
            				// The phase advances before the floor switch and replay, so showPath
            				// picks paths[1]; "Ripeti" below keeps the phase and replays the first
            				// floor's walk.
            				public void onClick(DialogInterface dialog, int which) {
            					m_showpathfase++;
            					img.setCirclePos(null,false);
            					if (piano==0) {
            						p_cambia_piano.setText(R.string.mappa_btn_cambiapiano_0);
            						piano=1;
            						img.setImageBitmap(mappa_1);	
            						img.setScalamappa(1);
            						img.setPiano(1);
            					} else {
            						p_cambia_piano.setText(R.string.mappa_btn_cambiapiano_1);
            						piano=0;
            						img.setImageBitmap(mappa_0);	
            						img.setScalamappa(1);
            						img.setPiano(0);
            					}                				
                				showPath();                					
            				}
            			});             
            	((AlertDialog)dialog).setButton(AlertDialog.BUTTON_NEGATIVE, "Ripeti",
            			new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					showPath();
            				}
            			});            	
                break;
            default:
                dialog = super.onCreateDialog(id);
            }
        return dialog;
    }        
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only positive result codes start a route, and only when the picker has filled both
		// static store maps.
		if (resultCode>0) {
			if (naviga_negozio1!=null && naviga_negozio2!=null) {
				// "floor" is 1-based, so "2" gives 1. If the start store is on the other floor the
				// map switches first; this callback runs on the UI thread, so runOnUiThread runs
				// the switch at once, before showPath.
				int pianoIniziale = (new Integer((String)naviga_negozio1.get("floor"))) - 1;
				if (pianoIniziale!=piano) { 
					runOnUiThread(new Runnable() {
						public void run() {
							if (piano==0) {
								p_cambia_piano.setText(R.string.mappa_btn_cambiapiano_0);
								piano=1;
								img.setImageBitmap(mappa_1);	
								img.setScalamappa(1);
								img.setPiano(1);
							} else {
								p_cambia_piano.setText(R.string.mappa_btn_cambiapiano_1);
								piano=0;
								img.setImageBitmap(mappa_0);	
								img.setScalamappa(1);
								img.setPiano(0);
							}
						}
					});
				}
				// A new route always starts from its first array.
				m_showpathfase=0;
				showPath();
			}
		}
	}
	
	/**
	 * Plays paths[m_showpathfase] from getPath; it reads both static store maps, so they must be
	 * set.
	 */
	private void showPath() {
		// Hidden while a route animates; restored when the animation ends, or at once without a route.
		p_naviga.setVisibility(View.INVISIBLE);
		p_cambia_piano.setVisibility(View.INVISIBLE);
		String mapPositionIniziale = (String)naviga_negozio1.get("mapPosition");
		String mapPositionFinale = (String)naviga_negozio2.get("mapPosition");				
		final Point[][] paths = getPath(mapPositionIniziale,mapPositionFinale);
		if (paths!=null) {
			// The reverse loop calls setCirclePos for every point from last to first, so the final
			// call is at path[0], where the walk begins.
			final Point[] path = paths[m_showpathfase];
			for (int i=path.length-1;i>=0;i--) {
				final Point p = path[i];
				runOnUiThread(new Runnable() {
					public void run() {
						img.setCirclePos(p,true);
					}
				});
			}			
			// animate the marker along each segment of the path
			new Thread(new Runnable() {
				public void run() {					
					for (int i = 1; i < path.length; i++) {
						final Point p1 = path[i-1];						
						final Point p2 = path[i];
						float x1 = p1.x; 
						float y1 = p1.y;
						float x2 = p2.x;
						float y2 = p2.y;
						float ax = x2 - x1;
						float ay = y2 - y1;
						// nsteps is the larger of |dx| and |dy|, so each step moves at most one
						// pixel on either axis. For example (0,0) to (10,4) gives 10 steps of (1,
						// 0.4), and j runs 0 to 10, giving 11 positions that include the segment's
						// end.
						int nsteps = (int)Math.max(Math.abs(ax), Math.abs(ay));
						// a segment of no length has nothing to animate
						if (nsteps==0) continue;
						for (int j=0;j<=nsteps;j++) {
							final float cx = x1 + ax/nsteps*j; 
							final float cy = y1 + ay/nsteps*j; 
							runOnUiThread(new Runnable() {
								public void run() {
	            					Point p = new Point();
	            					p.x = (int)cx;
	            					p.y = (int)cy;
									img.setCirclePos(p,true);
								}
							});							
							try {
								// Integer division makes the pause 5 × (1000/nsteps) ms, so a
								// segment lasts about five seconds whatever its length: 10 steps
								// pause 500 ms each, and above 1000 steps the pause is 0.
								Thread.sleep(1000/nsteps*5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}
					// After the walk, the first array of a two-array route brings the escalator
					// dialog and anything else brings the closing dialog; the buttons come back in
					// both cases.
					runOnUiThread(new Runnable() {
						public void run() {
							if (m_showpathfase==0 && paths.length==2) {
								showDialog(2);
							} else {
								showDialog(1);
							}							
							p_naviga.setVisibility(View.VISIBLE);
							p_cambia_piano.setVisibility(View.VISIBLE);								
						}
					});												
				}
			}).start();
					
		} else {
			// With no route the buttons come back at once.
			p_naviga.setVisibility(View.VISIBLE);
			p_cambia_piano.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the whole graph from plist files on each call and returns one point array, or two
	 * when the route crosses an escalator; it returns null only when node coordinates can't be
	 * read.
	 */
	private Point[][] getPath(String mapPositionIniziale, String mapPositionFinale) {
		
      String plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/nodesCoordinate.plist";
      Vertex[] vertices = null;
      Array masterlist;
	  try {
		  FileInputStream fin = new FileInputStream(plistpath);
		  PListXMLParser parser = new PListXMLParser();
		  PListXMLHandler handler = new PListXMLHandler();
		  parser.setHandler(handler);
		  parser.parse(fin);
		  fin.close();
		  masterlist = (Array) handler.getPlist().getRootElement();
		  vertices = new Vertex[masterlist.size()];
		  // Each entry is a "{x, y}" string, and vertex i is named by its index: "{120, 45}" at
		  // index 3 gives vertex "3" at (120,45). The names are parsed back later to index
		  // vertices.
		  for (int i=0;i<masterlist.size();i++) {
			  Vertex v = new Vertex(new Integer(i).toString());
			  String valore = ((com.longevitysoft.android.xml.plist.domain.String)masterlist.get(i)).getValue();
			  valore = valore.replace("{", "");		
			  valore = valore.replace("}", "");		
			  String[] tokens = valore.split(",");
			  Point p = new Point();
			  p.x = new Integer(tokens[0].trim());
			  p.y = new Integer(tokens[1].trim());
			  v.coordinate = p;
			  vertices[i] = v;		  
		  }
	  } catch (Exception e) {
		  // without the nodes there is no route
		  return null;
	  }	  
	  
      plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/nodesForRoutes.plist";
	  try {
		  FileInputStream fin = new FileInputStream(plistpath);
		  PListXMLParser parser = new PListXMLParser();
		  PListXMLHandler handler = new PListXMLHandler();
		  parser.setHandler(handler);
		  parser.parse(fin);
		  fin.close();
		  masterlist = (Array) handler.getPlist().getRootElement();
		  // Each corridor is a pair of node indices, joined both ways with its straight-line
		  // length: (0,0) and (3,4) give weight 5. Adjacency arrays grow by copying into a list
		  // and appending one edge. A failure stops the loop, and the graph keeps the edges added
		  // so far.
		  for (int i=0;i<masterlist.size();i++) {
			  Array arrayroute = (Array)masterlist.get(i);
			  String nodo1 = ((com.longevitysoft.android.xml.plist.domain.String)arrayroute.get(0)).getValue();
			  String nodo2 = ((com.longevitysoft.android.xml.plist.domain.String)arrayroute.get(1)).getValue();
			  int idx1 = new Integer(nodo1);
			  int idx2 = new Integer(nodo2);
			  double d = Math.sqrt((vertices[idx1].coordinate.x - vertices[idx2].coordinate.x) * (vertices[idx1].coordinate.x - vertices[idx2].coordinate.x) + (vertices[idx1].coordinate.y - vertices[idx2].coordinate.y) * (vertices[idx1].coordinate.y - vertices[idx2].coordinate.y));
			  Edge e21 = new Edge(vertices[idx1],d);
			  ArrayList<Edge> a2 = new ArrayList<Edge>();
			  Edge[] ar2 = vertices[idx2].adjacencies;			  
			  if (ar2!=null) {
				  for (int j=0;j<vertices[idx2].adjacencies.length;j++) {
					  a2.add(vertices[idx2].adjacencies[j]);
				  }
			  }			  
			  a2.add(e21);
			  vertices[idx2].adjacencies = new Edge[a2.size()];
			  vertices[idx2].adjacencies = a2.toArray(vertices[idx2].adjacencies);
			  Edge e12 = new Edge(vertices[idx2],d);
			  ArrayList<Edge> a1 = new ArrayList<Edge>();
			  Edge[] ar1 = vertices[idx1].adjacencies;			  
			  if (ar1!=null) {
				  for (int j=0;j<vertices[idx1].adjacencies.length;j++) {
					  a1.add(vertices[idx1].adjacencies[j]);
				  }
			  }			  
			  a1.add(e12);
			  vertices[idx1].adjacencies = new Edge[a1.size()];
			  vertices[idx1].adjacencies = a1.toArray(vertices[idx1].adjacencies);			  
		  }
		  
	  } catch (Exception e) {
	  }	  
	  
      plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/scale.plist";
	  try {
		  FileInputStream fin = new FileInputStream(plistpath);
		  PListXMLParser parser = new PListXMLParser();
		  PListXMLHandler handler = new PListXMLHandler();
		  parser.setHandler(handler);
		  parser.parse(fin);
		  fin.close();
		  masterlist = (Array) handler.getPlist().getRootElement();
		  // Escalator pairs get edges both ways, built like the corridors above.
		  for (int i=0;i<masterlist.size();i++) {
			  Dict scala = (Dict)masterlist.get(i);
			  Map<String, PListObject> m = scala.getConfigMap();
			  String nodo1 = ((com.longevitysoft.android.xml.plist.domain.String)m.get("nodo1")).getValue();
			  String nodo2 = ((com.longevitysoft.android.xml.plist.domain.String)m.get("nodo2")).getValue();
			  int idx1 = new Integer(nodo1);
			  int idx2 = new Integer(nodo2);
			  // escalators link the floors at no cost
			  double d = 0d;
			  Edge e21 = new Edge(vertices[idx1],d);
			  ArrayList<Edge> a2 = new ArrayList<Edge>();
			  Edge[] ar2 = vertices[idx2].adjacencies;			  
			  if (ar2!=null) {
				  for (int j=0;j<vertices[idx2].adjacencies.length;j++) {
					  a2.add(vertices[idx2].adjacencies[j]);
				  }
			  }			  
			  a2.add(e21);
			  vertices[idx2].adjacencies = new Edge[a2.size()];
			  vertices[idx2].adjacencies = a2.toArray(vertices[idx2].adjacencies);
			  Edge e12 = new Edge(vertices[idx2],d);
			  ArrayList<Edge> a1 = new ArrayList<Edge>();
			  Edge[] ar1 = vertices[idx1].adjacencies;			  
			  if (ar1!=null) {
				  for (int j=0;j<vertices[idx1].adjacencies.length;j++) {
					  a1.add(vertices[idx1].adjacencies[j]);
				  }
			  }			  
			  a1.add(e12);
			  vertices[idx1].adjacencies = new Edge[a1.size()];
			  vertices[idx1].adjacencies = a1.toArray(vertices[idx1].adjacencies);
		  }
		  
	  } catch (Exception e) {
	  }		  
	  
	  // A store can map to one or two nodes. Dijkstra runs from the first start node, and the end
	  // node with the smaller minDistance is kept, with ties going to the first.
	  int[] nodiIniziali = getNodesByMapPosition(mapPositionIniziale);
	  int[] nodiFinali = getNodesByMapPosition(mapPositionFinale);
          Dijkstra.computePaths(vertices[nodiIniziali[0]]); 
          List<Vertex> path;
          double minDistance;
          if (nodiFinali.length>1 && vertices[nodiFinali[1]].minDistance < vertices[nodiFinali[0]].minDistance) {
            	path = Dijkstra.getShortestPathTo(vertices[nodiFinali[1]]);
            	minDistance = vertices[nodiFinali[1]].minDistance;
          } else {
        	  	path = Dijkstra.getShortestPathTo(vertices[nodiFinali[0]]);
        	  	minDistance = vertices[nodiFinali[0]].minDistance;
          }
          // A second start node runs Dijkstra again and overwrites minDistance on the vertices;
          // the path is replaced only when that run's better end node is strictly closer than the
          // first run's best.
          if (nodiIniziali.length>1) {
              Dijkstra.computePaths(vertices[nodiIniziali[1]]); 
              if (nodiFinali.length>1 && vertices[nodiFinali[1]].minDistance < vertices[nodiFinali[0]].minDistance) {
                  if (vertices[nodiFinali[1]].minDistance<minDistance) {
                	  	path = Dijkstra.getShortestPathTo(vertices[nodiFinali[1]]);
                  }
              } else {
            	  	if (vertices[nodiFinali[0]].minDistance<minDistance) {
              	  		path = Dijkstra.getShortestPathTo(vertices[nodiFinali[0]]);          	
            	  	}
              }
          }
          
          // Store centres become the first and last points, outside the graph path.
          Point ptini = getCoordinateForMapPosition(mapPositionIniziale);
          Point ptfin = getCoordinateForMapPosition(mapPositionFinale);
          
          // find where the path changes floor, if it does
          int idxscalemobili = -1;
          // Only the first consecutive pair found in scale.plist splits the route, so there are at
          // most two arrays; isScala parses the file once for each pair checked.
          for (int k=1;k<path.size();k++) {
        	  Vertex vv1 = path.get(k);
        	  Vertex vv2 = path.get(k-1);
        	  boolean scalamobili = isScala(vv1.name,vv2.name);
        	  if (scalamobili) {
        		  idxscalemobili = k;
        		  break;
        	  }
          }
          
          // One array: ptini, every path vertex, then ptfin, so its length is path.size()+2; for
          // example 4 vertices give 6 points.
          if (idxscalemobili==-1) {
        	  int i;
        	  Point[][] p = new Point[1][];
        	  Point[] ptpath = new Point[path.size()+2];
        	  ptpath[0] = ptini;
        	  for (i=0; i < path.size();i++) {
        		  int idx = new Integer(path.get(i).name);
        	      ptpath[i+1] = vertices[idx].coordinate;        		  
        	  }
        	  ptpath[path.size()+1] = ptfin;
        	  p[0] = ptpath;
        	  return p;        	  
          } else {
        	  int i;
        	  Point[][] p = new Point[2][];
        	  // First segment: start store centre plus path[0] up to path[idx-1], the escalator on
        	  // this floor. With idx 3 it holds ptini, path[0], path[1] and path[2], so length 4.
        	  Point[] ptpath = new Point[idxscalemobili+1];
        	  ptpath[0] = ptini;
        	  for (i=0;i<idxscalemobili;i++) {
        		  int idx = new Integer(path.get(i).name);
        	      ptpath[i+1] = vertices[idx].coordinate;        		  
        	  }
        	  p[0] = ptpath;
        	  
        	  // Second array: path[idx] on the new floor through to the end, then the destination
        	  // centre; with 6 vertices and idx 3 it holds path[3], path[4], path[5] and ptfin,
        	  // length 4.
        	  ptpath = new Point[path.size()-idxscalemobili+1];
        	  for (i=idxscalemobili;i<path.size();i++) {
        		  int idx = new Integer(path.get(i).name);
        	      ptpath[i-idxscalemobili] = vertices[idx].coordinate;        		  
        	  }
        	  ptpath[path.size()-idxscalemobili] = ptfin;
        	  p[1] = ptpath;
        	  return p;
          }
	}
		
	/**
	 * Tells whether two node names form an escalator pair in scale.plist, in either order; false
	 * when the file can't be read.
	 */
	private boolean isScala(String nodo11,String nodo21) {
	      boolean trovato = false; 

	      String plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/scale.plist";
	      Array masterlist;
		  try {
			  FileInputStream fin = new FileInputStream(plistpath);
			  PListXMLParser parser = new PListXMLParser();
			  PListXMLHandler handler = new PListXMLHandler();
			  parser.setHandler(handler);
			  parser.parse(fin);
			  fin.close();
			  masterlist = (Array) handler.getPlist().getRootElement();
			  for (int i=0;i<masterlist.size();i++) {
				  Dict scala = (Dict)masterlist.get(i);
				  Map<String, PListObject> m = scala.getConfigMap();
				  String nodo1 = ((com.longevitysoft.android.xml.plist.domain.String)m.get("nodo1")).getValue();
				  String nodo2 = ((com.longevitysoft.android.xml.plist.domain.String)m.get("nodo2")).getValue();
				  if (nodo1.equals(nodo11) && nodo2.equals(nodo21))
					  trovato = true;
				  if (nodo2.equals(nodo11) && nodo1.equals(nodo21))
					  trovato = true;
				  
			  }
			  return trovato;
		  } catch (Exception e) {
		  }	  
		  return trovato;
	}	
	
	/**
	 * Finds the last array in road.plist that lists mapPosition, since the loop doesn't stop at a
	 * match. Its index picks the pair at the same index in nodesForRoutes.plist, and that pair's
	 * nodes are the store's candidate graph nodes.
	 */
	private int[] getNodesByMapPosition(String mapPosition) {

      int route = -1;
      
      String plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/road.plist";
      Array masterlist;
	  try {
		  FileInputStream fin = new FileInputStream(plistpath);
		  PListXMLParser parser = new PListXMLParser();
		  PListXMLHandler handler = new PListXMLHandler();
		  parser.setHandler(handler);
		  parser.parse(fin);
		  fin.close();
		  masterlist = (Array) handler.getPlist().getRootElement();
		  for (int i=0;i<masterlist.size();i++) {
			  Array arraymappositions = (Array)masterlist.get(i);
			  for (int j=0;j<arraymappositions.size();j++) {
				  String mapPosition1 = ((com.longevitysoft.android.xml.plist.domain.String)arraymappositions.get(j)).getValue();
				  if (mapPosition.equals(mapPosition1)) {
					  route = i;
				  }
			  }
		  }
	  } catch (Exception e) {
	  }	  
      
      // If reading the pair fails after nodo1 is set, nodo2 stays "" and the result holds one
      // node.
      String nodo1 = "";
      String nodo2 = "";
      plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/nodesForRoutes.plist";
	  try {
		  FileInputStream fin = new FileInputStream(plistpath);
		  PListXMLParser parser = new PListXMLParser();
		  PListXMLHandler handler = new PListXMLHandler();
		  parser.setHandler(handler);
		  parser.parse(fin);
		  fin.close();
		  masterlist = (Array) handler.getPlist().getRootElement();
		  Array arrayroute = (Array)masterlist.get(route);
		  nodo1 = ((com.longevitysoft.android.xml.plist.domain.String)arrayroute.get(0)).getValue();
		  nodo2 = ((com.longevitysoft.android.xml.plist.domain.String)arrayroute.get(1)).getValue();	  
	  } catch (Exception e) {
	  }	  	  
		
	  int[] result;
	  if (nodo2.equals("")) {
		  result = new int[] {new Integer(nodo1)};
	  } else {
		  result = new int[] {new Integer(nodo1),new Integer(nodo2)};		
	  }		
		
	  return result;
	}
	
	/**
	 * Looks up a "{x, y}" string in storeCenter.plist under the mapPosition key; any failure
	 * leaves the point at (0,0), where new Point() starts.
	 */
	Point getCoordinateForMapPosition(String mapPosition) {
		Point p = new Point();
	      try {
			  String plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/storeCenter.plist";
			  FileInputStream fin = new FileInputStream(plistpath);
			  PListXMLParser parser = new PListXMLParser();
			  PListXMLHandler handler = new PListXMLHandler();
			  parser.setHandler(handler);
			  parser.parse(fin);
			  fin.close();
			  Dict masterdict = (Dict)handler.getPlist().getRootElement();
			  Map<String, PListObject> masterlist1 = masterdict.getConfigMap();
		        String valore = ((com.longevitysoft.android.xml.plist.domain.String)masterlist1.get(mapPosition)).getValue();
				valore = valore.replace("{", "");		
				valore = valore.replace("}", "");		
				String[] tokens = valore.split(",");
				p.x = new Integer(tokens[0].trim());
				p.y = new Integer(tokens[1].trim());			        
		  } catch (Exception e) {
		  }	 	
		  return p;		
	}
	
	
	/**
	 * Appends one Negozio per dict with the given floor. mapposint tells whether mapPosition is
	 * stored as a plist integer, turned into its decimal string, or as a string, so stores on both
	 * floors end up keyed the same way. A bad entry is skipped and the rest are still read.
	 */
	private void readplistnegozi(String plistpath,ArrayList<Negozio> negozi,int piano,boolean mapposint) {
	      Array masterlist;
		  try {
			  FileInputStream fin = new FileInputStream(plistpath);
			  PListXMLParser parser = new PListXMLParser();
			  PListXMLHandler handler = new PListXMLHandler();
			  parser.setHandler(handler);
			  parser.parse(fin);
			  fin.close();
			  masterlist = (Array) handler.getPlist().getRootElement();
			  for (int i=0;i<masterlist.size();i++) {
				  try {
					  Dict masterdict = (Dict)masterlist.get(i);
					  Map<String, PListObject> masterlist1 = masterdict.getConfigMap();
					  String mapPosition;
					  if (mapposint) {
						  mapPosition = ((com.longevitysoft.android.xml.plist.domain.Integer)masterlist1.get("mapPosition")).getValue().toString();
					  } else {					  
						  mapPosition = ((com.longevitysoft.android.xml.plist.domain.String)masterlist1.get("mapPosition")).getValue();
					  }
				        // With braces removed, butFrame splits into four integers passed to
				        // Negozio in order: "{{10, 20}, {30, 40}}" gives 10, 20, 30, 40.
				        String valore = ((com.longevitysoft.android.xml.plist.domain.String)masterlist1.get("butFrame")).getValue();
						valore = valore.replace("{", "");		
						valore = valore.replace("}", "");		
						String[] tokens = valore.split(",");
						Negozio n = new Negozio(piano, mapPosition, new Integer(tokens[0].trim()),new Integer(tokens[1].trim()),new Integer(tokens[2].trim()),new Integer(tokens[3].trim()));
						negozi.add(n);
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }	  		
	}
	
	/**
	 * Floor 0 stores from 1P.plist come first, then floor 1 stores from 2P.plist; a missing file
	 * just leaves that floor empty.
	 */
	private ArrayList<Negozio> getNegozi() {		
		ArrayList<Negozio> negozi = new ArrayList<Negozio>();
		
		String plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/1P.plist";
		
		readplistnegozi(plistpath,negozi,0,true);

		plistpath = Environment.getExternalStorageDirectory()+"/."+getPackageName()+"/html/app/mappa/2P.plist";
		readplistnegozi(plistpath,negozi,1,false);
		

		return negozi;
	}	
	
    /**
     * Returns the fields of the store named nomenegozio in the shared stores document, mapping
     * element name to text; the map is empty when nothing matches or evaluation fails.
     */
    public HashMap<String, Object> getNegozio(final String nomenegozio) {
        HashMap<String, Object> store = new HashMap<String, Object>();
    	XPath xpath = XPathFactory.newInstance().newXPath();
    	// the store name is bound as a variable, not spliced into the expression
    	xpath.setXPathVariableResolver(new XPathVariableResolver() {
    		public Object resolveVariable(QName variableName) {
    			return "nome".equals(variableName.getLocalPart()) ? nomenegozio : null;
    		}
    	});
    	// Selects every child of a third-level add element whose key attribute equals the name.
    	String expression = "/plist/add/add/add[@key=$nome]/*";
    	NodeList nodes;
		try {
			nodes = (NodeList) xpath.evaluate(expression, MainActivity.getStoresdocument(), XPathConstants.NODESET);
	        String nomecampo;
	        String valore;
	        for (int i = 0; i < nodes.getLength(); i++) {
	        	Node child = nodes.item(i);
	        	System.out.println(child.getNodeType());
	        	// Only element nodes are kept. The value is the text of the first child,
	        	// or "" when there is none.
	        	if(child.getNodeType()==Node.ELEMENT_NODE) {
	        		nomecampo=child.getNodeName();	        		
			        valore = "";       		
			        try {
			        	valore = child.getFirstChild().getNodeValue();       	
			        } catch (Exception e1) {
			        }	        		
	        		store.put(nomecampo, valore);
	        	}
	        }
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}         
        return store;
    }
	
	/**
	 * Decodes an image file to a bitmap, returning null when the file is missing or can't be
	 * decoded.
	 */
	private Bitmap getImage(String filename, double scala) {
		Bitmap b = null;
		try {
			FileInputStream input = new FileInputStream(filename);
			BitmapDrawable bd = (BitmapDrawable)BitmapDrawable.createFromStream(input,"src");
			input.close();
			b = bd.getBitmap();
		} catch (Exception e) {
		}
		return b;
	}	
}
