/*
 * Exercises the points features: daily sign-in with its streak, bonus and month calendar, location
 * check-in, the leaderboard and area ranking, rules, level and medals. A BackendServer serves the
 * class, and its points store lets tests record past points and set the server's today, so streaks
 * and calendars land on fixed days. Tests sign up fresh users, set the app's area where a screen
 * needs one, and make some requests straight through ApiClient in the way the app's fragment makes
 * them. They then open screens built from the intents that earlier screens started, with await
 * polling until replies reach the views.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.SignScoreResponse;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.calendar.CalendarAdapter;
import com.aldelin.linkage.util.DesEncryptor;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import gridlink.BackendServer;
import gridlink.Points;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Points: daily sign-in and its calendar, location check-in, level, medals, leaderboard and rules,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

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

	/** Shows the county as the app's area, as picking it on the area screen does. */
	private static void area(String departmentNo, String orgName) {
		// Screens read the area from this entity on the application object, so it must be set
		// before the screen or request that uses it; passing nulls leaves no area chosen.
		AreaSpecialEntity area = App.getApplication().getAreaSpecialEntity();
		area.departmentNo = departmentNo;
		area.orgName = orgName;
	}

	/** Signs in as PersonalFragment does, then opens the record screen as it does after the reply. */
	private static SignInRecordActivity signIn(int dailyScore, int bonusScore) throws Exception {
		// Signs in for whichever area is set on the app, so area must be called first; the reply's
		// daily and bonus points are checked against the caller's expected values.
		String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
		SignScoreResponse score = call(c -> ApiClient.signIn(null, departmentNo, c));
		assertEquals(dailyScore, score.response.getModule().dailyScore);
		assertEquals(bonusScore, score.response.getModule().bonusScore);
		// The record screen is opened with isTodaySigned false even on a repeat sign-in.
		Intent intent = new Intent(App.getApplication(), SignInRecordActivity.class).putExtra("isTodaySigned", false);
		return Robolectric.buildActivity(SignInRecordActivity.class, intent).setup().get();
	}

	/** Reads the user again and keeps it, as PersonalFragment does on resume. */
	private static void refresh(User user) throws Exception {
		UserBasicInfoResponse read = call(c -> ApiClient.getUserById(null, user.getId(), c));
		UserBasicInfo info = read.response.getModule();
		// The user read back is saved over the current one after taking that user's sid, so the
		// saved user keeps the session id it already had.
		info.sid = user.getSid();
		user.saveUser(info);
	}

	/** As Screens.signUp, in the street given. */
	private static User signUpIn(String mobile, String street) throws Exception {
		// The mobile is sent DES-encrypted to request a code; the server's smsCode then supplies
		// the code it issued, so registration goes through without an SMS.
		String encrypted = DesEncryptor.encrypt(mobile);
		BooleanResponse code = call(c -> ApiClient.requestValidateCode(null, encrypted, true, c));
		assertTrue(code.isSuccess());
		UserBasicInfoResponse added = call(c -> ApiClient.registerUser(null, mobile, server.smsCode(mobile), null,
				street, StringUtils.encodePassword(new String[]{Screens.PASSWORD}), c));
		// Saving the reply into the app's current user makes the new user the one later requests
		// run as.
		User user = App.getApplication().getCurrentUser();
		user.saveUser(added.response.getModule());
		return user;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void signingInTwiceOnOneDayAddsThePointsOnceAndTheCalendarMarksTheDay() throws Exception {
		User user = signUp(server, "13700000001");
		area("990101", "东城区");
		// The first sign-in earns 1 daily point and its screen is closed; the second earns 0, so
		// the balance stays at 1.
		signIn(1, 0).finish();
		SignInRecordActivity record = signIn(0, 0);
		BooleanResponse signed = call(c -> ApiClient.getTodaySignState(null, "990101", c));
		assertTrue(signed.response.getModule());
		assertEquals(1, Screens.read(user.getId()).score);

		await(() -> text(record.getWindow().getDecorView(), R.id.tv_credits).equals("我的积分：1"));
		GridView grid = (GridView) record.findViewById(R.id.gv_calendar);
		CalendarAdapter calendar = (CalendarAdapter) grid.getAdapter();
		int marked = 0;
		// Counts the calendar cells drawn with white text, which mark a signed day; exactly one
		// must be marked, and it must be the selected position.
		for (int i = 0; i < calendar.getCount(); i++) {
			TextView day = (TextView) calendar.getView(i, null, grid).findViewById(R.id.dateTv);
			if (day.getCurrentTextColor() == 0xffffffff) {
				marked++;
				assertEquals(calendar.getSelectedPosition(), i);
			}
		}
		assertEquals(1, marked);
		assertEquals("已签到1天", text(record.getWindow().getDecorView(), R.id.btn_sign));
	}

	@Test
	public void theStreakCountsConsecutiveDaysAndAWeekFromMondayEarnsTheBonus() throws Exception {
		User user = signUp(server, "13700000002");
		area("990101", "东城区");
		// Fixes the server's today; with sign-ins recorded on the six days before it, today's
		// sign-in makes a 7-day streak.
		server.points.setToday("20261213");
		for (int day = 7; day <= 12; day++) {
			server.points.record(user.getId(), "202612" + String.format("%02d", day), 1, Points.SIGN_IN);
		}
		// 6 recorded points + 1 daily + 5 bonus gives 12, and the seventh cell of the week row
		// shows +6 (1 + 5).
		SignInRecordActivity record = signIn(1, 5);

		await(() -> text(record.getWindow().getDecorView(), R.id.tv_credits).equals("我的积分：12"));
		assertEquals("已连续签到7天", text(record.getWindow().getDecorView(), R.id.btn_sign));
		LinearLayout week = (LinearLayout) record.findViewById(R.id.sign_record_linear);
		assertEquals("+6", text(week.getChildAt(6), R.id.sign_circle));

		// signUp makes the second user current, so the next signIn is theirs; the server's today
		// stays as set above.
		User gap = signUp(server, "13700000005");
		for (int day = 7; day <= 12; day++) {
			// Skipping day 9 breaks the run: 5 recorded + 1 today gives 6 with no bonus, and the
			// button counts days signed instead of a streak.
			if (day != 9) {
				server.points.record(gap.getId(), "202612" + String.format("%02d", day), 1, Points.SIGN_IN);
			}
		}
		SignInRecordActivity broken = signIn(1, 0);
		await(() -> text(broken.getWindow().getDecorView(), R.id.tv_credits).equals("我的积分：6"));
		assertEquals("已签到6天", text(broken.getWindow().getDecorView(), R.id.btn_sign));
	}

	@Test
	public void theMonthCalendarStartsEachRowOnMonday() throws Exception {
		signUp(server, "13700000006");
		area("990101", "东城区");
		server.points.setToday("20261213");
		SignInRecordActivity record = signIn(1, 0);
		GridView grid = (GridView) record.findViewById(R.id.gv_calendar);
		// The grid may get its adapter after setup, so the cells are read only once it has one.
		await(() -> grid.getAdapter() != null);
		// 1 December 2026 is a Tuesday, so the first row opens with Monday 30 November.
		assertEquals("30", text(grid.getAdapter().getView(0, null, grid), R.id.dateTv));
		assertEquals("1", text(grid.getAdapter().getView(1, null, grid), R.id.dateTv));
	}

	/** Opens the check-in screen as PersonalFragment does, once the location stand-in has a fix. */
	private static UserSignInActivity checkInScreen(double longitude, double latitude) {
		// Grants fine location, turns GPS on and feeds a fix stamped with the current time before
		// the screen starts; idling the main looper then runs the queued work, so the screen has
		// handled the fix when it is returned.
		shadowOf(App.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		UserSignInActivity screen = Robolectric.setupActivity(UserSignInActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void aCheckInRecordsThePlaceTheLocationGives() throws Exception {
		signUp(server, "13700000003");
		UserSignInActivity screen = checkInScreen(120.100, 30.262);
		// tapAction checks in, and the server turns 120.100, 30.262 into the place name asserted
		// below.
		tapAction(screen);

		RecyclerView rows = (RecyclerView) screen.findViewById(R.id.rv_list);
		// Waits for exactly one record and for its row to be bound.
		await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1
				&& rows.findViewHolderForAdapterPosition(0) != null);
		View row = rows.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("示范市西城区新华街道", text(row, R.id.signAddr));
		assertFalse(text(row, R.id.signTime).isEmpty());
	}

	@Test
	public void checkingInWhileLoggedOutGoesToLogin() throws Exception {
		signUp(server, "13700000004");
		App.getApplication().getCurrentUser().logout();
		UserSignInActivity screen = checkInScreen(120.160, 30.280);

		// When logged out, the screen finishes as soon as it starts, and started is relied on to
		// show that LoginActivity was launched.
		assertTrue(screen.isFinishing());
		started(screen, LoginActivity.class);
	}

	@Test
	public void aCheckInScreenOpenedAgainKeepsWorkingWhenTheEarlierOneCloses() throws Exception {
		signUp(server, "13700000007");
		checkInScreen(120.100, 30.262);
		ActivityController<UserSignInActivity> earlier = Robolectric.buildActivity(UserSignInActivity.class).setup();
		ActivityController<UserSignInActivity> later = Robolectric.buildActivity(UserSignInActivity.class).setup();
		// The earlier screen is torn down while the later one is paused; after the later one
		// resumes, checking in must still yield one record.
		earlier.pause().stop().destroy();
		later.pause().resume();
		tapAction(later.get());

		RecyclerView rows = (RecyclerView) later.get().findViewById(R.id.rv_list);
		await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
	}

	@Test
	public void theLeaderboardOrdersUsersByPointsAndTheAreaRankingSumsEachArea() throws Exception {
		// The area ranking below puts the first and third users' streets in 江北区 (50 + 30 = 80) and
		// the second user's street in 南山县 (20).
		String otherId = signUpIn("13700000011", "99020102").getId();
		String otherCountyId = signUpIn("13700000012", "99020201").getId();
		User me = signUpIn("13700000013", "99020101");
		server.points.record(otherId, "20261201", 50, "发布线索");
		server.points.record(otherCountyId, "20261201", 20, "发布线索");
		server.points.record(me.getId(), "20261201", 30, "发布线索");
		// With 江北区 as the app's area, the board lists only its two users: the other user first
		// with 50 and me second with 30.
		area("990201", "江北区");

		RankListActivity board = Robolectric.setupActivity(RankListActivity.class);
		View mine = board.findViewById(R.id.rl_user_head);
		await(() -> text(mine, R.id.tv_ranking).equals("No.2"));
		assertEquals("30 积分", text(mine, R.id.tv_fen));
		assertEquals("江北区", text(mine, R.id.tv_org_name));
		RecyclerView rows = (RecyclerView) board.findViewById(R.id.rv_list);
		await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2
				&& rows.findViewHolderForAdapterPosition(1) != null);
		View first = rows.findViewHolderForAdapterPosition(0).itemView;
		// Names show as the masked mobile number.
		assertEquals("137****0011", text(first, R.id.tv_name));
		assertEquals("50 积分", text(first, R.id.tv_fen));
		assertEquals("30 积分", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_fen));

		// Tapping a head, in a row or in my own header, opens that user's home page with their
		// numeric id as the extra.
		first.findViewById(R.id.item_user_head).performClick();
		assertEquals(Long.parseLong(otherId),
				started(board, UserHomePageActivity.class).getLongExtra(UserHomePageActivity.EXTRA_USER_ID, 0));
		mine.performClick();
		assertEquals(Long.parseLong(me.getId()),
				started(board, UserHomePageActivity.class).getLongExtra(UserHomePageActivity.EXTRA_USER_ID, 0));

		// The header opens the area ranking, one row per area with its users' points summed.
		board.findViewById(R.id.rl_header).performClick();
		AreaRankListActivity areas = Robolectric.buildActivity(AreaRankListActivity.class,
				started(board, AreaRankListActivity.class)).setup().get();
		RecyclerView areaRows = (RecyclerView) areas.findViewById(R.id.rv_list);
		await(() -> ((BaseQuickAdapter<?, ?>) areaRows.getAdapter()).getData().size() == 2
				&& areaRows.findViewHolderForAdapterPosition(1) != null);
		assertEquals("江北区", text(areaRows.findViewHolderForAdapterPosition(0).itemView, R.id.org_name));
		assertEquals("80积分", text(areaRows.findViewHolderForAdapterPosition(0).itemView, R.id.fen));
		assertEquals("南山县", text(areaRows.findViewHolderForAdapterPosition(1).itemView, R.id.org_name));
		assertEquals("20积分", text(areaRows.findViewHolderForAdapterPosition(1).itemView, R.id.fen));
	}

	@Test
	public void theRulesOfTheAreaOrFirstAnArea() throws Exception {
		signUp(server, "13700000021");
		area("990101", "东城区");
		RankListActivity board = Robolectric.setupActivity(RankListActivity.class);
		tapAction(board);
		ScoreRuleActivity rules = Robolectric.buildActivity(ScoreRuleActivity.class,
				started(board, ScoreRuleActivity.class)).setup().get();
		// With an area set, the rules text loads for it; with no area, the screen finishes and
		// sends the user to pick one.
		await(() -> text(rules.getWindow().getDecorView(), R.id.text).contains("每天签到可获得1积分"));

		area(null, null);
		ScoreRuleActivity noArea = Robolectric.setupActivity(ScoreRuleActivity.class);
		assertTrue(noArea.isFinishing());
		started(noArea, SelectAreaActivity.class);
	}

	@Test
	public void theLevelScreenShowsTheGradeThePointsReach() throws Exception {
		User user = signUp(server, "13700000031");
		// 60 points, read back into the current user by refresh, give LV2 with 90 to go, so LV3
		// starts at 150.
		server.points.record(user.getId(), "20261201", 60, "发布线索");
		refresh(user);

		MyLevelActivity level = Robolectric.setupActivity(MyLevelActivity.class);
		assertEquals("LV2", text(level.getWindow().getDecorView(), R.id.tv_level));
		assertEquals("差90积分升级到LV3", text(level.getWindow().getDecorView(), R.id.tv_level_left));
		ListView table = (ListView) level.findViewById(R.id.lv_level);
		// The level table fills asynchronously and ends with six rows.
		await(() -> table.getAdapter() != null && table.getAdapter().getCount() == 6);

		level.findViewById(R.id.rl_level).performClick();
		LevelIntroduceActivity introduce = Robolectric.buildActivity(LevelIntroduceActivity.class,
				started(level, LevelIntroduceActivity.class)).setup().get();
		ListView rules = (ListView) introduce.findViewById(R.id.lv_level_instroduce);
		// Row 2 of the introduction list holds LV2.
		assertEquals("LV2", text(rules.getAdapter().getView(2, null, rules), R.id.tv_level));
	}

	@Test
	public void aFirstSignInEarnsAMedal() throws Exception {
		signUp(server, "13700000041");
		area("990101", "东城区");
		// One first sign-in earns the first of the 3 medals.
		signIn(1, 0).finish();

		MedalWallActivity wall = Robolectric.setupActivity(MedalWallActivity.class);
		TextView prompt = (TextView) wall.findViewById(R.id.tv_prompt);
		// Waits for both the prompt and the hint dialog, whose pager names the new medal.
		await(() -> prompt.getText().toString().equals("共3枚勋章，已获得1枚，还有2枚待解锁")
				&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.viewpager) != null);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(text(hint.findViewById(R.id.viewpager), R.id.tv_add_medal_name).contains("初来乍到"));
		// Closing the hint before tapping the grid means the next latest dialog is the medal card.
		hint.findViewById(R.id.dialog_medal_hint).performClick();

		GridView grid = (GridView) wall.findViewById(R.id.gridView);
		// Tapping medal 0 opens a new card dialog with its share content shown.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card != hint && card.isShowing());
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_share_content).getVisibility());
		assertEquals("第一次签到即可获得", text(card.findViewById(R.id.ll_share_content), R.id.tv_describe1));

		tapAction(wall);
		// The explain screen receives the whole list of 3 medals through the medal_list extra.
		assertEquals(3, ((java.util.List<?>) started(wall, MedalExplainActivity.class)
				.getSerializableExtra("medal_list")).size());
	}
}
