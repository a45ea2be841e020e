// Stand-in for the plist parser com.longevitysoft.android.xml.plist, which no registry serves:
// only the members this app calls. Any value of a plist.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
