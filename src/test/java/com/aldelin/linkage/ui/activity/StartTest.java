/*
 * Checks two app services under Robolectric against a BackendServer: EnterService, which turns the
 * device location into the app's area, and MyPushIntentService, which passes push messages on. The
 * location is planted as the last known fix of both the GPS and network providers. Connectivity
 * broadcasts are sent by hand, and since Robolectric only records service starts, each started
 * service is caught from the application's shadow and run with Robolectric.buildService.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.aldelin.linkage.App;
import com.aldelin.linkage.service.EnterService;
import com.aldelin.linkage.service.MyPushIntentService;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start against the backend stand-in: the area found from the location, push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Shared by every test in the class; started before the first test and stopped after the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** Puts the device at a WGS84 point, as its providers' last fix, and lets the app locate it. */
	private static void locateAt(double longitude, double latitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted first, so the app's reads of the last known location are allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Both providers get the same point, so whichever one the app asks returns this fix.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = new Location(provider);
			location.setLongitude(longitude);
			location.setLatitude(latitude);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
		}
	}

	/** The service the app just started, checked to be of the given class. */
	private static Intent startedService(Class<?> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theAreaIsLocatedWhenTheNetworkComesBackWithoutOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		locateAt(120.160, 30.280);
		// With no area yet, a connectivity change is what starts the locator; idling runs the
		// receiver so the start is recorded.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent locate = startedService(EnterService.class);
		// Only recorded by Robolectric, so the service is built from the caught intent and run
		// here with start id 1.
		Robolectric.buildService(EnterService.class, locate).create().startCommand(0, 1);
		// On this server the point 120.160, 30.280 falls in area 东城区, number 990101.
		await(() -> "990101".equals(App.getApplication().getAreaSpecialEntity().departmentNo));
		assertEquals("东城区", App.getApplication().getAreaSpecialEntity().orgName);

		// With an area the network coming back locates no more.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Null means the second broadcast started no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aLocatorStartedAgainAfterLowMemoryStillLooksUpItsFix() throws Exception {
		// Far from every area, so the lookup finds none and leaves the app's area as it is.
		locateAt(116.400, 39.900);
		// create() only; the two onStartCommand calls below are its only starts, with ids 1 and 2.
		EnterService locator = Robolectric.buildService(EnterService.class,
				new Intent(RuntimeEnvironment.getApplication(), EnterService.class)).create().get();
		// Low memory comes before the first fix is handed on.
		locator.onStartCommand(null, 0, 1);
		locator.onLowMemory();
		locator.onStartCommand(null, 0, 2);
		// isStoppedBySelf shows the service ended through stopSelf once the lookup was done.
		await(() -> shadowOf(locator).isStoppedBySelf());
	}

	@Test
	public void aPushMessageGoesOnToTheDefaultHandlerUnlessItIsOfANewerVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With messageVer 3 the message is passed on; the same body with 5, below, is not.
		String body = "{\"body\": {\"title\": \"线索已受理\", \"text\": \"您的线索已由和平街道受理\", \"custom\": \"\"},"
				+ " \"extra\": {\"messageVer\": \"3\"}}";
		Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class)
				.putExtra("body", body).putExtra("id", "m1").putExtra("task_id", "t1")).create().startCommand(0, 1);
		// The forward does not show at once, so peekNextStartedService is polled, leaving the
		// intent queued for the get below.
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent handler = shadowOf(app).getNextStartedService();
		// The forward targets the push library's handler action, is limited to this package, and
		// keeps body, id and task_id unchanged.
		assertEquals("com.umeng.message.message.handler.action", handler.getAction());
		assertEquals(app.getPackageName(), handler.getPackage());
		assertEquals(body, handler.getStringExtra("body"));
		assertEquals("m1", handler.getStringExtra("id"));
		assertEquals("t1", handler.getStringExtra("task_id"));

		MyPushIntentService newer = Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class)
				.putExtra("body", body.replace("\"3\"", "\"5\""))).create().startCommand(0, 2).get();
		// The newer message ends the service by its own stop, with no service started.
		await(() -> shadowOf(newer).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
