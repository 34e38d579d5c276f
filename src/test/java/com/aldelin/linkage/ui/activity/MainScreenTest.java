/*
 * Walks the app from its launcher activity through the guide and the splash to the main screen,
 * against a BackendServer shared by the class. It then checks each tab's content, the publish
 * button and the update offer. launchToMain is the shared entry path, also used by DataCenterTest.
 * It grants permissions, seeds a last-known location, runs the two services the guide starts,
 * pages through the guide and advances the splash's delay on the main looper. tab switches tabs
 * and flattens the visible texts of the tab's fragment into one string, which tests poll with
 * await until the expected text appears. The two shadow classes stand in for Robolectric's TabHost
 * shadow so that the real TabHost switches tabs.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.service.EnterService;
import com.aldelin.linkage.service.SelfParamsDealService;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

/**
 * From the launcher to the main screen and its tabs, the publish button and the update offer,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
public class MainScreenTest {

	/** Robolectric's own TabHost shadow keeps the tabs out of the TabWidget; this one runs the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Runs the real TabSpec, whose indicator the real TabHost needs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Shared by every test here, so users, clues and released versions persist between tests.
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		// The app's client reaches this server through the property named by SERVER_PROPERTY.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/**
	 * Starts the app as the launcher does on a first run at 和平街道, with the permissions granted:
	 * the services the guide starts run, the guide is paged to its end and left, and the splash
	 * goes on to the main screen.
	 */
	static MainActivity launchToMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Location and storage permissions are granted before the guide is built.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// GPS and network report the same fix at 120.160, 30.280, so whichever provider the app
		// reads gives the point that is expected to resolve to department 990101 below.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = new Location(provider);
			location.setLongitude(120.160);
			location.setLatitude(30.280);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
		}
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher Intent must name GuideActivity; that same Intent is then used to build the
		// guide.
		assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
		// The guide must start SelfParamsDealService and then EnterService, in that order.
		// Robolectric only records started services, so each one is built here and given
		// startCommand with flags 0 and start id 1.
		for (Class<?> service : new Class<?>[]{SelfParamsDealService.class, EnterService.class}) {
			Intent intent = shadowOf(app).getNextStartedService();
			assertEquals(service.getName(), intent.getComponent().getClassName());
			if (service == EnterService.class) {
				Robolectric.buildService(EnterService.class, intent).create().startCommand(0, 1);
			} else {
				Robolectric.buildService(SelfParamsDealService.class, intent).create().startCommand(0, 1);
			}
		}
		// The guide is paged only once the services have set the app's area to department 990101.
		await(() -> "990101".equals(App.getApplication().getAreaSpecialEntity().departmentNo));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.loading_viewpager);
		// The guide has four pages; start_app stays GONE until the last page, index 3, is current.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.start_app).getVisibility());
		pager.setCurrentItem(3);
		guide.findViewById(R.id.start_app).performClick();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started(guide, WelcomeActivity.class)).setup().get();
		assertEquals("V2.3.0", ((TextView) welcome.findViewById(R.id.version)).getText().toString());
		// Idles the main looper for three seconds so that the splash's timed move to MainActivity
		// runs before started looks for its Intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return Robolectric.buildActivity(MainActivity.class, started(welcome, MainActivity.class)).setup().get();
	}

	/** Shows the tab and answers the texts its page shows, one a line. */
	static String tab(MainActivity main, String tag) {
		// Switches tabs through the activity's mTabHost field directly.
		main.mTabHost.setCurrentTabByTag(tag);
		// Lists lay out their rows on the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Each tab's fragment is found by the same tag as the tab.
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		StringBuilder texts = new StringBuilder();
		collect(fragment.getView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped along with its whole subtree, so texts in hidden
		// layouts never appear.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty TextViews add a line, in depth-first order; a TextView that is also a
		// ViewGroup still has its children visited.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The update offer this main screen shows, once it shows. A main screen of an earlier test
	 * may still get its own answer and show its offer meanwhile.
	 */
	private static CustomDialog updateDialog(MainActivity main) throws Exception {
		// A one-slot array lets the lambda keep the dialog it found, since a lambda cannot assign
		// a local variable.
		CustomDialog[] offer = new CustomDialog[1];
		await(() -> {
			// Scans every shown dialog; if several match this MainActivity, the last one scanned
			// is kept.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog.findViewById(R.id.update_version) != null
						&& ((ContextWrapper) dialog.getContext()).getBaseContext() == main) {
					offer[0] = (CustomDialog) dialog;
				}
			}
			return offer[0] != null;
		});
		return offer[0];
	}

	@Test
	public void theLauncherOpensTheHomeTabWithTheAreasHeadlinesAndTheUnreadCount() throws Exception {
		signUp(server, "13900001601");
		MainActivity main = launchToMain();
		// Polls until a headline has loaded, then takes one snapshot for the other checks; the
		// unread count must read "1" and be visible.
		await(() -> tab(main, MainActivity.TAB_MAIN).contains("汛期安全提醒"));
		String home = tab(main, MainActivity.TAB_MAIN);
		assertTrue(home, home.contains("东城区"));
		assertTrue(home, home.contains("随手拍 文明城"));
		assertTrue(home, home.contains("垃圾分类新规下月起施行"));
		await(() -> "1".equals(((TextView) main.findViewById(R.id.home_message_count)).getText().toString())
				&& main.findViewById(R.id.home_message_count).getVisibility() == View.VISIBLE);

		// A news row opens its page, with the comment bar.
		((ViewGroup) main.findViewById(R.id.home_news)).getChildAt(0).performClick();
		NewsBrowserActivity page = Robolectric.buildActivity(NewsBrowserActivity.class,
				started(main, NewsBrowserActivity.class)).setup().get();
		// The news page loads a URL that carries the newsInformationId query and shows the comment
		// bar.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("?newsInformationId="));
		assertEquals(View.VISIBLE, page.findViewById(R.id.comment_praise).getVisibility());
	}

	@Test
	public void theGuideDrawsItsPageDots() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only location permissions are granted here; the guide is built straight from the
		// launcher Intent.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
		View dots = guide.findViewById(R.id.dots);
		// The size check comes first because Bitmap.createBitmap throws for a zero width or
		// height; the test then fails if drawing throws.
		assertTrue(dots.getWidth() > 0 && dots.getHeight() > 0);
		dots.draw(new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void theSquareTabListsTheCluesOfTheFirstTheme() throws Exception {
		User user = signUp(server, "13900001602");
		// Adds a clue at 和平街道 before launch, so the square tab's first theme should list it
		// together with the sender's nickname.
		BooleanResponse added = Screens.call(c -> ApiClient.addInformation(null, "和平街道路灯坏了三盏", "和平街道",
				120.160, 30.280, 120.160, 30.280, 1, 0, 1, null, c));
		assertTrue(added.getErrorMessage(), added.isSuccess());
		MainActivity main = launchToMain();
		await(() -> tab(main, MainActivity.TAB_SQUARE).contains("和平街道路灯坏了三盏"));
		assertTrue(tab(main, MainActivity.TAB_SQUARE).contains(user.getNickName()));
	}

	@Test
	public void theNoticeTabListsTheAreasNotices() throws Exception {
		MainActivity main = launchToMain();
		await(() -> tab(main, MainActivity.TAB_NOTICE).contains("东城区7月起实行垃圾分类新规"));
		assertTrue(tab(main, MainActivity.TAB_NOTICE).contains("汛期将至，请注意防范"));
		// Notices for the current area appear, while the notice for 临江市 must not.
		assertFalse(tab(main, MainActivity.TAB_NOTICE).contains("临江市部分区域停水"));
	}

	@Test
	public void theMineTabShowsTheUserAndThePoints() throws Exception {
		User user = signUp(server, "13900001603");
		MainActivity main = launchToMain();
		await(() -> tab(main, MainActivity.TAB_PERSONAL).contains(user.getNickName()));
		// The points text is only required to be non-empty.
		await(() -> ((TextView) main.findViewById(R.id.user_score)).getText().length() > 0);
	}

	@Test
	public void thePublishButtonAddsAClueOrOnTheTopicPageATopic() throws Exception {
		signUp(server, "13900001604");
		MainActivity main = launchToMain();
		// By default the publish button starts AddClueActivity. After btn_talk on the square tab,
		// its label becomes the topic text and the same button starts AddTopicActivity.
		main.findViewById(R.id.edit_information).performClick();
		started(main, AddClueActivity.class);

		tab(main, MainActivity.TAB_SQUARE);
		main.findViewById(R.id.btn_talk).performClick();
		assertEquals(main.getString(R.string.topic), ((TextView) main.findViewById(R.id.edit_information_text)).getText().toString());
		main.findViewById(R.id.edit_information).performClick();
		started(main, AddTopicActivity.class);
	}

	@Test
	public void aNewerVersionIsOfferedForDownloadAndAForcedOneCannotBeDismissed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Publishes version 2.4.0 with code 24. A MainActivity built directly, without the launch
		// path, still shows the offer.
		server.home.releaseVersion("2.4.0", "24", "修复已知问题");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		CustomDialog offer = updateDialog(main);
		assertEquals("2.4.0", ((TextView) offer.findViewById(R.id.update_version)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polled because the install Intent comes asynchronously; peek leaves it in place until it
		// is an ACTION_VIEW, and getNextStartedActivity then takes it.
		await(() -> {
			Intent install = shadowOf(app).peekNextStartedActivity();
			return install != null && Intent.ACTION_VIEW.equals(install.getAction());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The first main screen is finished before the next version is released.
		main.finish();

		// Version 5.0.0 with code 60 is expected to be forced, so pressing back must leave its
		// dialog showing.
		server.home.releaseVersion("5.0.0", "60", "重要更新");
		CustomDialog forced = updateDialog(Robolectric.setupActivity(MainActivity.class));
		assertEquals("5.0.0", ((TextView) forced.findViewById(R.id.update_version)).getText().toString());
		forced.onBackPressed();
		assertTrue(forced.isShowing());
	}
}
