/*
 * Plans and animates a walking route across a two-floor map read from plist files on external
 * storage. getPath builds a graph from node coordinates, distance-weighted links from
 * nodesForRoutes.plist and weight-0 links from scale.plist. It searches from the one or two nodes
 * tied to each map position and splits the winning route at its first scale.plist pair into one or
 * two phases of points. showPath draws one phase on the MappaView, moving a circle along it on a
 * worker thread that posts each position to the UI thread; the static naviga_negozio1 and
 * naviga_negozio2 maps supply the start and end positions, and m_showpathfase picks the phase.
 * Other helpers read button frames per floor, a store's fields from the shared stores XML document
 * via XPath, and bitmaps from files.
 */
package com.dormetec.centricommerciali;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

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

public class MappaActivityBase extends Activity {
    Bitmap mappa_0, mappa_1;
    MappaView img;
    int piano;
    ImageButton back;
    Button p_naviga;
	Button p_cambia_piano;
	/**
	 * Index of the phase showPath draws: 0 for a single or first phase, 1 for the part after the
	 * stair; it must be below the number of phases getPath returns or the array access throws.
	 */
	private int m_showpathfase;
	
	/**
	 * Start and end entries shared by all instances; showPath casts the value under "mapPosition"
	 * in each to String, so both must be set and hold that key before it runs.
	 */
	public static HashMap<String,Object> naviga_negozio1;
	public static HashMap<String,Object> naviga_negozio2;


	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	
	private void showPath() 
	{
		// Both buttons stay hidden while the animation runs and are shown again only by the
		// runnable posted after the last segment.
		p_naviga.setVisibility(View.INVISIBLE);
		p_cambia_piano.setVisibility(View.INVISIBLE);

		String mapPositionIniziale = (String) naviga_negozio1.get("mapPosition");
		String mapPositionFinale = (String) naviga_negozio2.get("mapPosition");
		
		// getPath rereads every plist and reruns the search on each call; null means the node file
		// could not be read or a map position gave no nodes, which leads to the not-found toast.
		Point[][] paths = getPath(mapPositionIniziale, mapPositionFinale);

		if (paths != null) {
			final Point[] path = paths[m_showpathfase];
			// mostra il punto di partenza con una icona in maniera permanente
			for (int j=path.length-1;j>=0;j--) {
					Point p = path[j];
					runOnUiThread(new Runnable() {
						public void run() {
							img.setCirclePos(p,true);	
						}
					});										
			}
				
			
			new Thread(new Runnable() {
				public void run() {

					// Each segment from path[j-1] to path[j] is split into as many steps as its
					// longer axis span, so the circle moves about one pixel per step along that
					// axis; e.g. from (0,0) to (30,10) gives 30 steps of 1 and about 0.33.
					for (int j=1;j<path.length;j++) {
						Point p1 = path[j-1];
						Point p2 = path[j];
						float cx = p1.x; float cy = p1.y;
						float newCx = p2.x; float newCy = p2.y;
						float dx = newCx - cx; float dy = newCy - cy;
						int steps = (int) Math.max(Math.abs(dx), Math.abs(dy));
						// a segment of no length has nothing to animate
						if (steps==0) continue;
						for(int i=0;i<=steps;i++){
							// Copied into final locals because the anonymous runnable can only
							// capture final values, and each posted step needs its own position.
							final float cx1 = cx + (dx/steps)*i;
							final float cy1 = cy + (dy/steps)*i;
							runOnUiThread(new Runnable() {
								public void run() {
									Point p = new Point();
									p.x = (int)cx1;
									p.y = (int)cy1;
									img.setCirclePos(p,true);
									
								}
							});

							try {
								// Integer division sets each pause: 200 steps give (1000/200)*5 =
								// 25 ms, about 5 s for the segment; 501 to 1000 steps give 5 ms,
								// and more than 1000 give 0 ms.
								Thread.sleep( (1000 / steps ) * 5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					runOnUiThread(new Runnable() {
						public void run() {
						
							// Dialog 2 follows the first of two phases; dialog 1 follows a single
							// phase or the second phase.
							if (m_showpathfase==0 && paths.length==2)
		    					showDialog(2);
							else
								showDialog(1);

							p_naviga.setVisibility(View.VISIBLE);
	               			p_cambia_piano.setVisibility(View.VISIBLE);
	    				}
					});

				}
			}).start();			
		} else {
			Toast.makeText(this, "Percorso non trovato", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	private Point[][] getPath(String mapPositionIniziale,String mapPositionFinale) 
	{
		Vertex[] vertices = null;
		Array masterlist;
		String plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/nodesCoordinate.plist";
		try 
		{
			// A missing file, a non-array root or a malformed "{x, y}" string all land in the
			// catch below, because every later step indexes vertices.
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			masterlist = (Array) handler.getPlist().getRootElement();
			vertices = new Vertex[masterlist.size()];
			for (int v = 0; v < masterlist.size(); v++) {
				// A vertex is named by its array index as text, and later code parses the name
				// back to find its coordinate.
				Vertex vert = new Vertex(new Integer(v).toString());
				String valore = ((com.longevitysoft.android.xml.plist.domain.String) masterlist.get(v)).getValue();
				// The "{x, y}" text loses its braces and is split on commas; the tokens are trimmed.
				String[] tokens = valore.replace("{", "").replace("}", "").split(",");
				Point p = new Point();
				p.x = new Integer(tokens[0].trim());
				p.y = new Integer(tokens[1].trim());
				vert.coordinate = p;
				vertices[v] = vert;
			}

		}
		catch (Exception e) {
			// without the nodes there is no route
			return null;
		}
		// Each pair in nodesForRoutes.plist is linked both ways, weighted by straight-line
		// distance; nodes at (0,0) and (3,4) get d 5. A failure stops reading further pairs but
		// keeps the edges already added, and planning goes on with that graph.
		plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/nodesForRoutes.plist";		
		try {
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			masterlist = (Array) handler.getPlist().getRootElement();
			for (int r = 0; r < masterlist.size(); r++) {
				Array arrayroute = (Array) masterlist.get(r);
				String nodo1 = ((com.longevitysoft.android.xml.plist.domain.String) arrayroute.get(0)).getValue();
				String nodo2 = ((com.longevitysoft.android.xml.plist.domain.String) arrayroute.get(1)).getValue();
				int idx1 = new Integer(nodo1);
				int idx2 = new Integer(nodo2);

				double d = Math.sqrt((vertices[idx1].coordinate.x-vertices[idx2].coordinate.x)*(vertices[idx1].coordinate.x-vertices[idx2].coordinate.x)+(vertices[idx1].coordinate.y-vertices[idx2].coordinate.y)*(vertices[idx1].coordinate.y-vertices[idx2].coordinate.y));
				
				Edge e21 = new Edge(vertices[idx1], d);
				ArrayList<Edge> a2 = new ArrayList<Edge>();
				// The adjacency array is rebuilt one element longer for each new edge, keeping
				// earlier edges in order; a vertex with no edges yet starts from null.
				if (vertices[idx2].adjacencies != null) {
					for (int i = 0; i < vertices[idx2].adjacencies.length; i++) {
						a2.add(vertices[idx2].adjacencies[i]);
					}
				}
				a2.add(e21);
				vertices[idx2].adjacencies = new Edge[a2.size()];
				vertices[idx2].adjacencies = a2.toArray(vertices[idx2].adjacencies);

				Edge e12 = new Edge(vertices[idx2], d);
				ArrayList<Edge> a1 = new ArrayList<Edge>();
				if (vertices[idx1].adjacencies != null) {
					for (int i = 0; i < vertices[idx1].adjacencies.length; i++) {
						a1.add(vertices[idx1].adjacencies[i]);
					}
				}
				a1.add(e12);
				vertices[idx1].adjacencies = new Edge[a1.size()];
				vertices[idx1].adjacencies = a1.toArray(vertices[idx1].adjacencies);
			}


		} catch (Exception e) {

		}	

		// Pairs in scale.plist are linked both ways with weight 0, so crossing one adds nothing to
		// a route's length; isScala reads the same file to find where a route crosses one.
		plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/scale.plist";
		try {
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			masterlist = (Array) handler.getPlist().getRootElement();
			for (int s = 0; s < masterlist.size(); s++) {
				Map<String, PListObject> scala = ((Dict) masterlist.get(s))
						.getConfigMap();
				String nodo1 = ((com.longevitysoft.android.xml.plist.domain.String) scala.get("nodo1")).getValue();
				String nodo2 = ((com.longevitysoft.android.xml.plist.domain.String) scala.get("nodo2")).getValue();
				int idx1 = new Integer(nodo1);
				int idx2 = new Integer(nodo2);
				double d = 0;
				
				Edge e21 = new Edge(vertices[idx1], d);
				ArrayList<Edge> a2 = new ArrayList<Edge>();
				if (vertices[idx2].adjacencies != null) {
					for (int i = 0; i < vertices[idx2].adjacencies.length; i++) {
						a2.add(vertices[idx2].adjacencies[i]);
					}
				}
				a2.add(e21);
				vertices[idx2].adjacencies = new Edge[a2.size()];
				vertices[idx2].adjacencies = a2.toArray(vertices[idx2].adjacencies);

				Edge e12 = new Edge(vertices[idx2], d);
				ArrayList<Edge> a1 = new ArrayList<Edge>();
				if (vertices[idx1].adjacencies != null) {
					for (int i = 0; i < vertices[idx1].adjacencies.length; i++) {
						a1.add(vertices[idx1].adjacencies[i]);
					}
				}
				a1.add(e12);
				vertices[idx1].adjacencies = new Edge[a1.size()];
				vertices[idx1].adjacencies = a1.toArray(vertices[idx1].adjacencies);

			}


		} catch (Exception e) {

		}		
		// Stays null when either map position gives no nodes, so showPath shows its not-found
		// message.
		Point p[][] = null;
		int nodiIniziali[], nodiFinali[]; 
		try {
			nodiIniziali = getNodesByMapPosition(mapPositionIniziale);
			nodiFinali = getNodesByMapPosition(mapPositionFinale);
		}
		catch (Exception e) {
			return p;
		}

		// Only the first start node is searched here; the smaller minDistance among the end nodes
		// picks the target, with ties going to nodiFinali[0].
		Dijkstra.computePaths(vertices[nodiIniziali[0]]); 
		
		double minDistance;
		List<Vertex> path;
		if (nodiFinali.length>1 && vertices[nodiFinali[1]].minDistance<vertices[nodiFinali[0]].minDistance)
		{
			path = Dijkstra.getShortestPathTo(vertices[nodiFinali[1]]);
			minDistance = vertices[nodiFinali[1]].minDistance;
		}
		else
		{
			path = Dijkstra.getShortestPathTo(vertices[nodiFinali[0]]);
			minDistance = vertices[nodiFinali[0]].minDistance;
		}
			
		
		// A second start node gets its own search, and its route replaces the first only when
		// strictly shorter; path is already a list and minDistance holds the first total, so both
		// survive the new run.
		if (nodiIniziali.length>1)
		{
			Dijkstra.computePaths(vertices[nodiIniziali[1]]); 
			if (nodiFinali.length>1 && vertices[nodiFinali[1]].minDistance<vertices[nodiFinali[0]].minDistance)
			{
				if (vertices[nodiFinali[1]].minDistance<minDistance)
				{
					// anche nodiFinale 1 da nodeInizial1 e' minore del path precedente
					path = Dijkstra.getShortestPathTo(vertices[nodiFinali[1]]);
					minDistance = vertices[nodiFinali[1]].minDistance;
				}
			}
			else
			{			
				if (vertices[nodiFinali[0]].minDistance<minDistance)
				{
					// anche nodiFinale 0 da nodeInizial1 e' minore del path precedente
					path = Dijkstra.getShortestPathTo(vertices[nodiFinali[0]]);
					minDistance = vertices[nodiFinali[0]].minDistance;
				}
			}
		}

        		
		// A position missing from storeCenter.plist yields (0,0), which still becomes the route's
		// first or last point.
		Point ptini = getCoordinateForMapPosition(mapPositionIniziale);
		
		Point ptfin = getCoordinateForMapPosition(mapPositionFinale);
		

		// condideriamo che si usino le scale mobili se non solo solo relativa alla seconda fase del percorso
		int idxscalemobili = -1;
		// Stops at the first consecutive pair that isScala matches, so idxscalemobili is the index
		// of that pair's later vertex; isScala rereads scale.plist for every pair checked.
		for (int i=1;i<path.size();i++)
		{
			Vertex vv1 = path.get(i);
			Vertex vv2 = path.get(i-1);
			if (isScala(vv1.name,vv2.name))
			{
				idxscalemobili = i;
				break;				
			}
		}

		
		if (idxscalemobili==-1)
		{
			p = new Point[1][];
			// A three-node path gives five points: ptini, the three node coordinates in path
			// order, then ptfin.
			Point ptpath[] = new Point[path.size()+2]; // +2 sono gli estremi
			ptpath[0] = ptini;
		
			for(int i=0;i<path.size(); i++) {
				int idx = new Integer(path.get(i).name);
				ptpath[i+1] = vertices[idx].coordinate;
			}
			ptpath[path.size()+1] = ptfin;		
	
			p[0] = ptpath;
		}
		else
		{
			// si consiglia di usare il doppio percorso con scalemobili
			p = new Point[2][];
			// With the stair found at idxscalemobili 3, the first phase holds ptini and path[0]
			// through path[2], the stair on this floor, and the second holds path[3] through the
			// end, then ptfin.
			Point ptpath[] = new Point[idxscalemobili+1]; // +1 sono gli estremi
			ptpath[0] = ptini;
		
			for(int i=0;i<idxscalemobili; i++) {
				int idx = new Integer(path.get(i).name);
				ptpath[i+1] = vertices[idx].coordinate;
			}
			p[0] = ptpath;
			
			ptpath = new Point[path.size()-idxscalemobili+1]; // +1 sono gli estremi
			for(int i=idxscalemobili;i<path.size(); i++) {
				int idx = new Integer(path.get(i).name);
				ptpath[i-idxscalemobili] = vertices[idx].coordinate;
			}
			ptpath[path.size()-idxscalemobili] = ptfin;		
			p[1] = ptpath;
			
		}
		return p;		
	}
	
	
	
	/**
	 * True when scale.plist lists the two node names as a pair in either order. An unreadable file
	 * gives false, and an entry lacking nodo1 or nodo2 ends the scan with whatever was found so
	 * far.
	 */
	private boolean isScala(String nodo11,String nodo21) {
		boolean trovato = false; 
		String plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/scale.plist";
		try {
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			Array masterlist = (Array) handler.getPlist().getRootElement();
			for (int s = 0; s < masterlist.size(); s++) {
				Map<String, PListObject> scala = ((Dict) masterlist.get(s)).getConfigMap();
				String nodo1 = ((com.longevitysoft.android.xml.plist.domain.String) scala.get("nodo1")).getValue();
				String nodo2 = ((com.longevitysoft.android.xml.plist.domain.String) scala.get("nodo2")).getValue();
				if (nodo1.equals(nodo11) && nodo2.equals(nodo21))
					trovato = true;
				if (nodo2.equals(nodo11) && nodo1.equals(nodo21))
					trovato = true;
			}
			
		} catch (Exception e) {

		}		
		return trovato;		
	}
	
	
	/**
	 * road.plist lists, per route index, the map positions along that route, and the same index in
	 * nodesForRoutes.plist gives the route's two nodes. The scan has no break, so a position
	 * listed under several routes resolves to the last one.
	 */
	private int[] getNodesByMapPosition(String mapPosition) {
		int route = -1;
		String plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/road.plist";

		try {
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			Array masterlist = (Array) handler.getPlist().getRootElement();
			for (int r = 0; r < masterlist.size(); r++) {
				Array arraymappositions = (Array) masterlist.get(r);
				for (int n = 0; n < arraymappositions.size(); n++) {
					String mapPosition1 = ((com.longevitysoft.android.xml.plist.domain.String) arraymappositions.get(n)).getValue();
					if (mapPosition.equals(mapPosition1)) {
						route = r;
					}
				}
			}
		}
		catch (Exception e) {

		}
		// When the pair cannot be read, nodo1 stays empty and new Integer throws
		// NumberFormatException, which getPath catches and turns into null. A readable first node
		// with an unreadable second gives a one-element result.
		String nodo1 = "";
		String nodo2 = "";
		plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/nodesForRoutes.plist";
		try {
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			Array masterlist = (Array) handler.getPlist().getRootElement();
			Array arrayroute = (Array) masterlist.get(route);
			nodo1 = ((com.longevitysoft.android.xml.plist.domain.String) arrayroute.get(0)).getValue();
			nodo2 = ((com.longevitysoft.android.xml.plist.domain.String) arrayroute.get(1)).getValue();
		}
		catch (Exception e) {

		}
		int[] result;
		if (nodo2.equals(""))
		{
			result = new int[1];
			result[0] = new Integer(nodo1);
		}
		else
		{
			result = new int[2];
			result[0] = new Integer(nodo1);
			result[1] = new Integer(nodo2);
		}
		return result;

	}		
	
	/**
	 * Returns the "{x, y}" coordinate stored under mapPosition in storeCenter.plist; if the file,
	 * key or numbers cannot be read, the fields not yet set stay 0.
	 */
	Point getCoordinateForMapPosition(String mapPosition) {
		Map<String, PListObject> masterlist;
		Point p;
		p  = new Point();

		String plistpath =  Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/storeCenter.plist";
		try {
			// read storeCenter.plist
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			masterlist = ((Dict) handler.getPlist().getRootElement()).getConfigMap();
			String valore = ((com.longevitysoft.android.xml.plist.domain.String)masterlist.get(mapPosition)).getValue();
			String[] tokens = valore.replace("{","").replace("}","").split(",");
			p.x = new Integer(tokens[0].trim());
			p.y = new Integer(tokens[1].trim());				
				
		} catch (Exception e) {

		}
		return p;
	}

	/**
	 * Appends one Negozio per dict, each tagged with the given floor. All braces are stripped
	 * before splitting, so "{{10, 20}, {30, 40}}" gives 10, 20, 30, 40. Bad numbers skip just that
	 * entry; a missing key or unreadable file ends reading and keeps the entries already added.
	 */
	private void readplistnegozi(String plistpath,ArrayList<Negozio> negozi,int piano)
	{
		try {
			FileInputStream fin = new FileInputStream(plistpath);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(fin);
			fin.close();
			Array masterlist = (Array) handler.getPlist().getRootElement();
			for (int i = 0; i < masterlist.size(); i++) {
				Map<String, PListObject> negozio = ((Dict) masterlist.get(i)).getConfigMap();
				String mapPosition = ((com.longevitysoft.android.xml.plist.domain.String)negozio.get("mapPosition")).getValue();
				String valore = ((com.longevitysoft.android.xml.plist.domain.String)negozio.get("butFrame")).getValue();
				String[] tokens = valore.replace("{","").replace("}","").split(",");
				try {
					Negozio n = new Negozio(piano,mapPosition, new Integer(tokens[0].trim()),new Integer(tokens[1].trim()),new Integer(tokens[2].trim()),new Integer(tokens[3].trim()));
					negozi.add(n);
				}
				catch (Exception e) {

				}				
			}
		}
		catch (Exception e) {

		}


	}
	
	/**
	 * Floor 0 entries come first, then floor 1, in one list; a floor whose file cannot be read
	 * adds nothing.
	 */
	private ArrayList<Negozio> getNegozi() {
		ArrayList<Negozio> negozi = new ArrayList<Negozio>();

		String plistpath = Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/0P.plist";
		readplistnegozi(plistpath,negozi,0);
		plistpath = Environment.getExternalStorageDirectory() + "/." + getPackageName() + "/html/app/mappa/1P.plist";
		readplistnegozi(plistpath,negozi,1);
		return negozi;
	}	


	/**
	 * Maps each child element of the entry keyed by the given name to its first child's text. The
	 * resolver answers every variable with nomenegozio, which the single $nomenegozio uses. An
	 * empty child maps to an empty string, a repeated name keeps its last value, and no match or a
	 * bad expression returns an empty map.
	 */
	public HashMap<String,Object> getNegozio(final String nomenegozio) {
	
		XPath xpath = XPathFactory.newInstance().newXPath();
		HashMap<String,Object> store = new HashMap<String,Object>();

		// the store name is passed as an XPath variable, not spliced into the expression
		xpath.setXPathVariableResolver(new XPathVariableResolver() {
			public Object resolveVariable(QName variableName) {
				return nomenegozio;
			}
		});
		String expression = "/plist/add/add/add[@key=$nomenegozio]/*";
		try {
			NodeList nodes = (NodeList) xpath.evaluate(expression,MainActivityBase.getStoresdocument(), XPathConstants.NODESET);
			for (int k=0;k<nodes.getLength();k++)
			{
				Node child = nodes.item(k);
				System.out.println(child.getNodeType());
				if (child.getNodeType()==Node.ELEMENT_NODE)
				{
					String nomecampo = child.getNodeName();
					String valore="";
					try {
						valore = child.getFirstChild().getNodeValue();
					}
					catch (Exception e) {
						
					}
					store.put(nomecampo, valore);
				}
				
			}				
		} catch (XPathExpressionException e) 
		{
			e.printStackTrace();
		}		
		
		return store;
	}
	
	
	
	/**
	 * Decodes the file through a BitmapDrawable; an unreadable or undecodable file makes bd null
	 * or throws, and the catch leaves the result null.
	 */
	private Bitmap getImage(String filename,double scala){
		Bitmap b = null;
		try {
			FileInputStream input = new FileInputStream(filename);
			BitmapDrawable bd = (BitmapDrawable)BitmapDrawable.createFromStream(input, "src");
			input.close();
			b = bd.getBitmap();			
		}
		catch (Exception e) {		
		}
		return b;

	}
	
	
}
