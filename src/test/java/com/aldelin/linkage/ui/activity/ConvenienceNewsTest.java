/*
 * Runs the convenience grid end to end in Robolectric, with the client library pointed at a
 * BackendServer that is started once for the class. Before each test the area is set to 东城区, and
 * after each the current user is logged out. The single test signs up, grants location permissions
 * and simulates a GPS fix before waiting for the grid's cells. It then walks from the grid to the
 * news list and the news browser, and follows the news item. It checks the follow with a direct
 * ApiClient call and finally opens the news comment list.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.response.NewsInformationPageResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;

import gridlink.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * News from the convenience grid, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvenienceNewsTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed in, so the client never assumes a fixed port; the address it uses is
		// always read back from getBaseUrl.
		server = BackendServer.start(0);
		// Every screen opened in this class reaches the server through this property; it stays set
		// until stopServer clears it.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// The property is cleared before the server stops so that no later test class picks up the
		// address of a stopped server.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** The area shown is 东城区 (990101). */
	@Before
	public void showEastDistrict() {
		AreaSpecialEntity area = new AreaSpecialEntity();
		area.orgName = "东城区";
		area.departmentNo = "990101";
		App.getApplication().changeDepartment(area, false);
	}

	/** The user store outlives the test; the next test starts logged out. */
	@After
	public void logOut() {
		App.getApplication().getCurrentUser().logout();
	}

	/**
	 * Throws ClassCastException if id names a view that is not a TextView, and
	 * NullPointerException if parent has no such view.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the adapter's data list rather than getItemCount, because BaseQuickAdapter counts
	 * header, footer and loading rows in getItemCount as well.
	 */
	private static int size(RecyclerView rows) {
		return ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size();
	}

	/** The row's view once the list holds at least count items. */
	private static View row(RecyclerView rows, int position, int count) throws Exception {
		// The holder check is needed because data can arrive before the RecyclerView has bound
		// that row; for example, row(rows, 1, 2) waits for two items and a bound second row.
		await(() -> rows.getAdapter() != null && size(rows) >= count
				&& rows.findViewHolderForAdapterPosition(position) != null);
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void convenienceGridOpensNewsThatCanBeFollowedAndItsComments() throws Exception {
		signUp(server, "13900001213");
		shadowOf(App.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Permissions are granted and GPS is enabled before the activity is created, and the fix
		// is simulated after it exists, so the activity is in place to receive the update.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ConvenienceListActivity grid = Robolectric.setupActivity(ConvenienceListActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(120.16);
		fix.setLatitude(30.28);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		RecyclerView cells = (RecyclerView) grid.findViewById(R.id.id_recyclerview);
		// The phone directory, the two services of the stand-in, news.
		await(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == 4
				&& cells.findViewHolderForAdapterPosition(3) != null);
		// Position 1 is the first of the two services; the clicks below show that position 0 leads
		// to TelActivity and position 3 to the news list.
		assertEquals("公交查询", text(cells.findViewHolderForAdapterPosition(1).itemView, R.id.convenience_title));
		cells.findViewHolderForAdapterPosition(0).itemView.performClick();
		// started asserts that the grid launched TelActivity and returns its intent; the grid
		// stays usable, so its news cell is tapped next.
		started(grid, TelActivity.class);

		cells.findViewHolderForAdapterPosition(3).itemView.performClick();
		// Robolectric does not launch started activities by itself, so each next screen is built
		// from the intent that the previous screen started.
		NewInformationActivity list = Robolectric.buildActivity(NewInformationActivity.class,
				started(grid, NewInformationActivity.class)).setup().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		View news = row(rows, 1, 2);
		assertEquals("东城区新增五处便民服务点", text(news, R.id.news_title));
		news.performClick();
		NewsBrowserActivity browser = Robolectric.buildActivity(NewsBrowserActivity.class,
				started(list, NewsBrowserActivity.class)).setup().get();

		// The comment count is read before following and compared afterwards, to show that
		// following leaves the count unchanged.
		String commentCount = text(browser.getWindow().getDecorView(), R.id.myCommentsNumber);
		tapAction(browser);
		ShadowDialog.getLatestDialog().findViewById(R.id.concern).performClick();
		// Polls until the success toast appears, which marks the follow as answered by the server.
		await(() -> browser.getString(R.string.concern_success).equals(toast()));
		assertEquals(commentCount, text(browser.getWindow().getDecorView(), R.id.myCommentsNumber));
		// Reads the follow back from the server's list of this user's followed news, and expects
		// the item just followed in the first row.
		NewsInformationPageResponse followed = call(c -> ApiClient.findMyNewsConcerns(null, 1, 10, 1L, c));
		assertEquals("东城区新增五处便民服务点", followed.response.getModule().rows.get(0).newsInformation.title);

		browser.findViewById(R.id.news_comments_list).performClick();
		started(browser, NewsCommentsListActivity.class);
	}
}
