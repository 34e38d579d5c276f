/* Stand-in for the Baidu Location SDK's LocationClient (not served by any registry): hands on to the
 * platform LocationManager, with only the members this app calls. Fixes are the platform's WGS84
 * coordinates, converted to BD-09 when the option names "bd09ll" (as the SDK does), and carry no
 * address. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.aldelin.linkage.api.entity.Gps;
import com.aldelin.linkage.util.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports the last known fix, then the provider's updates. GPS is used when the option opens it
	 * and it is enabled, the network provider otherwise.
	 */
	public void start() {
		started = true;
		String provider = option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			final Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(last);
					}
				});
			}
			manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			// Without the location permission or the provider there is no fix to report.
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		manager.removeUpdates(updates);
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		// A scan span under a second asks for a single fix, so the client stops after it.
		if (option.scanSpan < 1000) {
			stop();
		}
		if ("bd09ll".equals(option.coorType)) {
			Gps gcj = CoordinateConverter.wgs84ToGcj02(location.getLatitude(), location.getLongitude());
			Gps bd = CoordinateConverter.gcj02ToBd09(gcj.getWgLat(), gcj.getWgLon());
			location = new Location(location);
			location.setLatitude(bd.getWgLat());
			location.setLongitude(bd.getWgLon());
		}
		BDLocation bdLocation = new BDLocation(location);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
