/* Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (not served by any registry). Nothing is
 * drawn, so the resource is not loaded. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
