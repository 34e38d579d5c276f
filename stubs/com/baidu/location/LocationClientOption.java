/* Stand-in for the Baidu Location SDK's LocationClientOption (not served by any registry): keeps the
 * settings LocationClient uses, with only the members this app calls. */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Ignored: fixes are the platform's WGS84 coordinates whatever type is named here. */
	public void setCoorType(String coorType) {
	}

	/** A span under 1000 ms asks for a single fix, otherwise for one fix per span. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Ignored: the stand-in does no reverse geocoding. */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
