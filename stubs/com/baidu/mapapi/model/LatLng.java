/* Stand-in for the Baidu Map SDK's LatLng (not served by any registry). Nothing is drawn, so the
 * position is not kept. */
package com.baidu.mapapi.model;

public class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
