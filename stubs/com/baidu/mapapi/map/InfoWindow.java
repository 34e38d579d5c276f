/* Stand-in for the Baidu Map SDK's InfoWindow (not served by any registry). Nothing is drawn, so the
 * view is not kept. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public InfoWindow(View view, LatLng position, int yOffset) {
	}
}
