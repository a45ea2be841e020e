// Stand-in for the plist parser com.longevitysoft.android.xml.plist, which no registry serves:
// only the members this app calls. A plist <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends PListObject {
	private final ArrayList<PListObject> valori = new ArrayList<PListObject>();

	public void add(PListObject o) {
		valori.add(o);
	}

	public int size() {
		return valori.size();
	}

	public PListObject get(int i) {
		return valori.get(i);
	}
}
