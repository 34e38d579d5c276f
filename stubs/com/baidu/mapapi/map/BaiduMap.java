/* Stand-in for the Baidu Map SDK's BaiduMap (not served by any registry): MapView draws no map, so
 * every call is a no-op. Only the members this app calls. */
package com.baidu.mapapi.map;

public class BaiduMap {

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void addOverlay(OverlayOptions options) {
	}
}
