// Stand-in for the plist parser com.longevitysoft.android.xml.plist, which no registry serves:
// only the members this app calls. A plist <integer>.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
	private final java.lang.Integer value;

	public Integer(java.lang.Integer value) {
		this.value = value;
	}

	public java.lang.Integer getValue() {
		return value;
	}
}
