/* Stand-in for the Baidu Location SDK's BDLocation (not served by any registry): a fix taken from
 * the platform's android.location.Location, with only the members this app calls. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** The stand-in does no reverse geocoding, so a fix carries no address. */
	public String getAddrStr() {
		return null;
	}
}
