/* Stand-in for the Baidu Location SDK's LocationClientOption (not served by any registry): keeps the
 * settings LocationClient uses, with only the members this app calls. */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;
	String coorType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "bd09ll" asks for BD-09 latitude and longitude; any other type gets the platform's WGS84 fix. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** A span under 1000 ms asks for a single fix, otherwise for one fix per span. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Ignored: the stand-in does no reverse geocoding. */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
