// Stand-in for the plist parser com.longevitysoft.android.xml.plist, which no registry serves:
// only the members this app calls. dd-plist reads the file; its objects become this package's.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.InputStream;
import java.util.Map;

public class PListXMLParser {
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public void parse(InputStream is) throws Exception {
		// dd-plist also reads binary plists, which the real XML parser cannot.
		handler.plist = new PList(converti(PropertyListParser.parse(is)));
	}

	private static PListObject converti(NSObject o) {
		if (o instanceof NSDictionary) {
			Dict d = new Dict();
			for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet())
				d.getConfigMap().put(e.getKey(), converti(e.getValue()));
			return d;
		}
		if (o instanceof NSArray) {
			Array a = new Array();
			for (NSObject e : ((NSArray) o).getArray())
				a.add(converti(e));
			return a;
		}
		if (o instanceof NSString)
			return new com.longevitysoft.android.xml.plist.domain.String(((NSString) o).getContent());
		if (o instanceof NSNumber && ((NSNumber) o).isInteger())
			return new com.longevitysoft.android.xml.plist.domain.Integer(((NSNumber) o).intValue());
		// Reals, booleans, dates and data become null here; the library has types for them.
		return null;
	}
}
