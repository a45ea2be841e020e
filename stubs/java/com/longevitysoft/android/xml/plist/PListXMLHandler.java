// Stand-in for the plist parser com.longevitysoft.android.xml.plist, which no registry serves:
// only the members this app calls. Keeps what PListXMLParser read.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
	PList plist;

	public PList getPlist() {
		return plist;
	}
}
