package com.aldelin.linkage.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;

import gridlink.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start example (not a test): starts the backend stand-in, points the app at it, signs a user
 * up who reports a clue, launches the launcher activity, follows the app to the main screen and prints what each tab
 * shows. Run with {@code mvn -B test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
public class StartExample {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take a free port; the real address is read back from getBaseUrl.
		BackendServer server = BackendServer.start(0);
		// Must be set before the first ApiClient request; the finally block clears it so later
		// runs in the same JVM do not inherit it.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
		try {
			System.out.println("[start] backend stand-in at " + server.getBaseUrl());
			Screens.signUp(server, "13900000016");
			// One clue of the user's, so the home and square tabs have one to show.
			Screens.call((GatewayCallback<BooleanResponse> c) -> ApiClient.addInformation(null, "和平街道路灯坏了三盏",
					"和平街道", 120.160, 30.280, 120.160, 30.280, 1, 0, 1, null, c));
			MainActivity main = MainScreenTest.launchToMain();
			System.out.println("[start] " + main.getClass().getSimpleName() + " is showing");
			String[] tags = {MainActivity.TAB_MAIN, MainActivity.TAB_SQUARE, MainActivity.TAB_NOTICE, MainActivity.TAB_PERSONAL};
			for (String tag : tags) {
				// Each tab shows what the stand-in answered once its requests came back.
				MainScreenTest.tab(main, tag);
				// Twenty rounds of 100 ms real sleep and 50 ms of looper time, about 2 s in all,
				// let answers arrive and delayed main-thread work run.
				for (int i = 0; i < 20; i++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				}
				System.out.println("[start] ---- " + tag + " ----");
				// This second call, made after the wait, gives the text that is printed.
				System.out.print(MainScreenTest.tab(main, tag));
			}
		} finally {
			System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
			server.stop();
		}
	}
}
