/*
 * Tests searching clues by content, theme and address, the theme's clue list, the nearby screen
 * and the map, under Robolectric against one BackendServer kept for the class. Before each test a
 * new user signs up, with a mobile made from the users counter, and the area is set to department
 * 990101. Clues are added through ApiClient. rows reads the texts a list shows once it holds
 * exactly the expected rows. staffSets changes a held clue's state by reflection, and HeldClues
 * reads the held clues as JSON.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.ui.fragment.AroundListFragment;
import com.aldelin.linkage.ui.fragment.ClueAddressSearchFragment;
import com.aldelin.linkage.ui.fragment.ClueContentSearchFragment;
import com.aldelin.linkage.ui.fragment.ClueThemeSearchFragment;
import com.aldelin.linkage.widget.FlowLayout;

import gridlink.BackendServer;
import gridlink.HeldClues;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Clue search by content, theme and address, and the clues near the user, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClueSearchTest {

	private static BackendServer server;
	/**
	 * Counts sign-ups across all tests of the class and is appended to the fixed prefix, so each
	 * user gets its own mobile. Counter 0 gives 13900000200.
	 */
	private static int users;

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

	@Before
	public void signUpInDongcheng() throws Exception {
		// The counter is read and then incremented, so the next sign-up, here or in a test, gets
		// the following number.
		signUp(server, "1390000020" + users++);
		App.getApplication().getAreaSpecialEntity().departmentNo = "990101";
	}

	/** Sends a clue as the app's add-clue screen does; baiduX/baiduY 0 is a clue without a place. */
	private static void addClue(String text, String address, double baiduX, double baiduY, long themeId) throws Exception {
		// Only the first coordinate pair varies by clue; the second pair is fixed. No attachments
		// are sent.
		BooleanResponse added = call(c -> ApiClient.addInformation(null, text, address, baiduX, baiduY,
				120.160, 30.280, themeId, 0, 0, null, c));
		assertTrue(added.getErrorMessage(), added.isSuccess());
	}

	/** Opens the search screen as the square's search icon does. */
	private static ClueSearchActivity openSearch() {
		return Robolectric.buildActivity(ClueSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClueSearchActivity.class)).setup().get();
	}

	private static void search(ClueSearchActivity activity, String word) {
		// The word is typed and the keyboard's search action fired on the box, which is how a
		// search starts. Setting the text alone does not search.
		EditText box = (EditText) activity.findViewById(R.id.etUserName);
		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static <T extends Fragment> T fragment(ClueSearchActivity activity, Class<T> type) {
		// Returns the first of the activity's fragments that has the wanted type. If none is
		// shown, the test fails with an AssertionError.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The text of view id in each row the fragment's list shows, once it shows count rows. */
	private static List<String> rows(Fragment fragment, int count, int id) throws Exception {
		// First waits until the adapter holds at least count items and the last wanted row is
		// bound. Only then are the rows read.
		RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count
				&& list.findViewHolderForAdapterPosition(count - 1) != null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		// Nothing beyond them (the load-more footer is no row of data).
		await(() -> list.getAdapter().getItemCount() <= count + 1);
		return texts;
	}

	@Test
	public void aWordFindsTheCluesHoldingItAndBecomesAHotSearch() throws Exception {
		addClue("和平路的路灯坏了", "和平路12号", 0, 0, 0);
		addClue("小区垃圾没人清理", "朝阳路3号", 0, 0, 0);
		addClue("路灯整夜不亮", "文化路8号", 0, 0, 0);

		ClueSearchActivity activity = openSearch();
		search(activity, "路灯");
		// Both clues holding 路灯 are listed, the later one first, and the clue without the word is
		// left out.
		List<String> found = rows(fragment(activity, ClueContentSearchFragment.class), 2, R.id.content);
		assertTrue(found.toString(), found.get(0).contains("路灯整夜不亮"));
		assertTrue(found.toString(), found.get(1).contains("和平路的路灯坏了"));
		RecyclerView list = (RecyclerView) fragment(activity, ClueContentSearchFragment.class).getView().findViewById(R.id.rv_list);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
		started(activity, ClueDetailActivity.class);

		// Turning to the address tab searches the box's word in the clues' addresses.
		((EditText) activity.findViewById(R.id.etUserName)).setText("朝阳路");
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
		List<String> byAddress = rows(fragment(activity, ClueAddressSearchFragment.class), 1, R.id.content);
		assertTrue(byAddress.toString(), byAddress.get(0).contains("小区垃圾没人清理"));

		// Searched words are offered as hot searches the next time.
		FlowLayout hot = (FlowLayout) openSearch().findViewById(R.id.tcy_hot_label);
		// A new search screen offers one hot word, 路灯. The word used by the address tab is not
		// among the hot words.
		await(() -> hot.getAdapter().getCount() == 1);
		assertEquals("路灯", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.bt_item)).getText().toString());
	}

	@Test
	public void aThemeSearchListsTheThemeAndOpensItsClues() throws Exception {
		addClue("垃圾桶满了没人倒", "文化路2号", 0, 0, 1);
		addClue("路口有人占道摆摊", "文化路6号", 0, 0, 3);
		ClueSearchActivity activity = openSearch();
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
		search(activity, "卫生");
		ClueThemeSearchFragment themes = fragment(activity, ClueThemeSearchFragment.class);
		assertEquals("[环境卫生]", rows(themes, 1, R.id.tag).toString());

		RecyclerView list = (RecyclerView) themes.getView().findViewById(R.id.rv_list);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
		// Tapping the theme opens its clue list with the theme's id and name as extras. The
		// activity is then built from that same intent.
		Intent intent = started(activity, ClueThemeListActivity.class);
		assertEquals(1L, intent.getLongExtra(ClueThemeListActivity.THEME_ID, 0));
		assertEquals("环境卫生", intent.getStringExtra(ClueThemeListActivity.THEME_NAME));

		ClueThemeListActivity clues = Robolectric.buildActivity(ClueThemeListActivity.class, intent).setup().get();
		assertEquals("环境卫生", clues.getTitle().toString());
		Fragment inList = clues.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		List<String> inTheme = rows(inList, 1, R.id.content);
		assertTrue(inTheme.toString(), inTheme.get(0).contains("垃圾桶满了没人倒"));
		clues.findViewById(R.id.clue_create).performClick();
		// Creating a clue from the theme list passes the theme name on to AddClueActivity.
		assertEquals("环境卫生", started(clues, AddClueActivity.class).getStringExtra("target_theme_name"));
	}

	@Test
	public void anEmptyWordIsNotSearched() throws Exception {
		ClueSearchActivity activity = openSearch();
		search(activity, "  ");
		// A blank word only toasts 搜索内容不能为空. The list never gets an adapter.
		assertEquals("搜索内容不能为空", toast());
		RecyclerView list = (RecyclerView) fragment(activity, ClueContentSearchFragment.class).getView()
				.findViewById(R.id.rv_list);
		assertNull(list.getAdapter());
	}

	/** Opens the nearby screen with the device at the WGS84 point. */
	private static AroundClueActivity openNearby(double longitude, double latitude) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Location permission is granted and GPS enabled with a last known fix, so the nearby
		// screen finds the device's position without waiting for an update.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(longitude);
		here.setLatitude(latitude);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		AroundClueActivity activity = Robolectric.buildActivity(AroundClueActivity.class,
				new Intent(app, AroundClueActivity.class)).setup().get();
		// The screen adds its list fragment only after it has a position, so the wait lasts until
		// a fragment exists.
		await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
		return activity;
	}

	@Test
	public void nearbyListsTheCluesInRangeNearestFirstAndFiltersByState() throws Exception {
		// Seen from the device point, the clue at 120.163 lies about 0.29 km east, 0.003° of
		// longitude at latitude 30.28. The clue at 30.294 lies about 1.56 km north, 0.014° of
		// latitude. So the tree clue comes first, and the riverside clue, about 9.6 km east, is
		// not listed.
		addClue("井盖松动", "和平路1号", 120.160, 30.294, 0);
		addClue("树枝挡住红绿灯", "和平路5号", 120.163, 30.280, 0);
		addClue("江边栏杆断了", "滨江路9号", 120.260, 30.280, 0);
		// State 1 is set on one clue only, so the accepted filter can show nothing else.
		staffSets("井盖松动", 1);

		AroundClueActivity activity = openNearby(120.160, 30.280);
		List<String> near = rows(activity.getSupportFragmentManager().getFragments().get(0), 2, R.id.content);
		assertTrue(near.toString(), near.get(0).contains("树枝挡住红绿灯"));
		assertTrue(near.toString(), near.get(1).contains("井盖松动"));

		tapAction(activity);
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.tv_accept).performClick();
		// Running the main looper lets the replacement list, posted by the filter's tap, attach
		// before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment accepted = activity.getSupportFragmentManager().findFragmentById(R.id.fl_around);
		assertTrue(accepted instanceof AroundListFragment);
		List<String> inState = rows(accepted, 1, R.id.content);
		assertTrue(inState.toString(), inState.get(0).contains("井盖松动"));
	}

	@Test
	public void aDeletedClueAndAnotherUsersPrivateClueAreListedNowhere() throws Exception {
		addClue("护栏松了已删除", "和平路2号", 120.400, 30.400, 2);
		// Entry 0 of the server's held clues is taken as the clue just added, and deleted through
		// the API.
		long deleted = HeldClues.of(server).get(0).getAsJsonObject("information").get("id").getAsLong();
		BooleanResponse gone = call(c -> ApiClient.deleteInformation(null, deleted, c));
		// The argument after the theme is 1 here, where addClue passes 0. This clue's text marks
		// it as visible only to its sender.
		BooleanResponse hidden = call(c -> ApiClient.addInformation(null, "护栏松了仅自己可见", "和平路2号", 120.400, 30.400,
				120.160, 30.280, 2, 1, 0, null, c));
		assertTrue(gone.isSuccess() && hidden.isSuccess());
		signUp(server, "1390000020" + users++);
		// The second user is placed in department 99010101 before adding the public clue. Content
		// search, nearby and the theme-2 list each must then show one row.
		App.getApplication().getAreaSpecialEntity().departmentNo = "99010101";
		addClue("护栏松了公开", "和平路2号", 120.400, 30.400, 2);

		ClueSearchActivity activity = openSearch();
		search(activity, "护栏");
		// Each list shows the public clue alone.
		assertTrue(rows(fragment(activity, ClueContentSearchFragment.class), 1, R.id.content).get(0).contains("公开"));
		assertTrue(rows(openNearby(120.400, 30.400).getSupportFragmentManager().getFragments().get(0), 1, R.id.content)
				.get(0).contains("公开"));
		ClueThemeListActivity square = Robolectric.buildActivity(ClueThemeListActivity.class, new Intent(activity,
				ClueThemeListActivity.class).putExtra(ClueThemeListActivity.THEME_ID, 2L)).setup().get();
		Fragment inSquare = square.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(rows(inSquare, 1, R.id.content).get(0).contains("公开"));
	}

	@Test
	public void theMapShowsTheClueDetailsPlaceAndNothingWithoutOne() throws Exception {
		addClue("路口的消防栓漏水", "和平街道3号", 121.5, 31.2, 1);
		ClueSearchActivity from = openSearch();
		long id = HeldClues.of(server).get(0).getAsJsonObject("information").get("id").getAsLong();
		ClueDetailActivity.launch(from, null, String.valueOf(id), false, false, 0L, 0L, false);
		ClueDetailActivity detail = Robolectric.buildActivity(ClueDetailActivity.class,
				started(from, ClueDetailActivity.class)).setup().get();
		await(() -> detail.getClue() != null);
		detail.findViewById(R.id.address).performClick();
		Intent shown = started(detail, MapActivity.class);
		// The address tap hands the clue's stored coordinates to MapActivity, baiduY as lat and
		// baiduX as lng.
		assertEquals(detail.getClue().information.baiduY, shown.getDoubleExtra("lat", 0), 0);
		assertEquals(detail.getClue().information.baiduX, shown.getDoubleExtra("lng", 0), 0);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shown).setup().get();
		assertEquals("位置", map.getTitle().toString());
		assertTrue(map.findViewById(R.id.map_view).isShown());
		// Without coordinates in its intent, MapActivity finishes at once.
		assertTrue(Robolectric.buildActivity(MapActivity.class, new Intent(from, MapActivity.class)).setup().get().isFinishing());
	}

	/** Sets the state of the clue with that text as the street's staff do in the real system. */
	private static void staffSets(String text, int state) throws Exception {
		// Reaches the server's private clues section and its all list through reflection. Each
		// held clue exposes public contentText and state fields.
		Field clues = BackendServer.class.getDeclaredField("clues");
		clues.setAccessible(true);
		Object section = clues.get(server);
		Field all = section.getClass().getDeclaredField("all");
		all.setAccessible(true);
		for (Object clue : (List<?>) all.get(section)) {
			Field contentText = clue.getClass().getField("contentText");
			Field clueState = clue.getClass().getField("state");
			contentText.setAccessible(true);
			clueState.setAccessible(true);
			// Every held clue whose text matches gets the state, not only the first.
			if (text.equals(contentText.get(clue))) {
				clueState.setInt(clue, state);
			}
		}
	}
}
