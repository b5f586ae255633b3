/*
 * Tracks whether one class or resource from a DSAR was used, and reports its first use to its
 * DSARInfo.
 */
package com.lanvebex.catweb.dsarstartup;

class DataInfo { // either class or resource
	public static int CLASS = 0;
	public static int RESOURCE = 1;
	String name;
	boolean used;
	int size; // nbBytes
	int type; // CLASS or RESOURCE
	DSARInfo dsarInfo;
	
	public DataInfo(String name, int size, int type, DSARInfo dsarInfo) {
		this.name = name;
		this.size = size;
		this.type = type;
		used = false;
		this.dsarInfo = dsarInfo;
		dsarInfo.addData(this);
	}
	
	public void setIsUsed(boolean notifyWhenFirstDsarAccess) {
		// Later calls return early, so a name is reported only once.
		if (used) return;
		used = true;
		dsarInfo.setDataIsUsed(this, notifyWhenFirstDsarAccess);
	}
}
