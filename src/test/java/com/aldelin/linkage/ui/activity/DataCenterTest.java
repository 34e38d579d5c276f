/*
 * Drives the staff data centre and the grid participant application through Robolectric screens,
 * against a BackendServer that is shared by both tests. Each test first registers a user with
 * signUp and seeds data through ApiClient or StaffActions. It then builds each next screen from
 * the Intent the previous screen started, and uses await to poll until asynchronous replies reach
 * the views. The server and the system property that points the app at it are static state shared
 * across the class.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.pick;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.GridParticipantScore;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.ui.base.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import gridlink.BackendServer;
import gridlink.StaffActions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The data centre of a county's staff, and a grid participant's application, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class})
public class DataCenterTest {

	/** A county staff member (东城区) in the stand-in's seed. */
	private static final String STAFF_MOBILE = "13900000009";

	// Started once before the first test and stopped after the last, so both tests see the same
	// accounts and clues.
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		// The app's client is pointed at this server through the property named by
		// SERVER_PROPERTY, set here before any test builds an activity.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// Clears the property first so it no longer names the address of the server that is about
		// to stop.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	@Test
	public void countsTodaysCluesOfMyCountyAndTheAreaNarrowsTheList() throws Exception {
		// Signs up the county staff number so that the clues sent below and the data centre's
		// requests are made as this user.
		signUp(server, STAFF_MOBILE);
		// The counts below expect two of these three clues as today's additions in this staff
		// member's county, so the third, at 120.120, 30.276, is expected to fall outside it.
		send("和平街道的路灯坏了", 120.160, 30.280);
		send("朝阳街道的井盖丢了", 120.175, 30.290);
		send("长安街道的树倒了", 120.120, 30.276);
		// Closes the 朝阳街道 clue with a reply, which should make the closed counter read 1 and the
		// closed list hold only that clue.
		StaffActions.closeClue(server, "朝阳街道", "井盖已补上");

		DataCenterActivity center = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
		// Counts load after the screen is set up, so the added count is polled until it reads "2"
		// before the closed count is read directly.
		await(() -> "2".equals(text(center, R.id.add_clue_number)));
		assertEquals("1", text(center, R.id.closed_clue_number));

		center.findViewById(R.id.closed_clue_layout).performClick();
		// Robolectric records a started activity but does not launch it, so the recorded Intent is
		// passed to buildActivity by hand.
		Intent closed = started(center, DataCenterClueActivity.class);
		DataCenterClueActivity closedList = Robolectric.buildActivity(DataCenterClueActivity.class, closed).setup().get();
		await(() -> texts(closedList).size() == 1);
		assertEquals("朝阳街道的井盖丢了", texts(closedList).get(0));

		center.findViewById(R.id.add_clue_layout).performClick();
		DataCenterClueActivity added = Robolectric.buildActivity(DataCenterClueActivity.class,
				started(center, DataCenterClueActivity.class)).setup().get();
		// Both added clues must be listed first, so that the later drop to one row shows the area
		// filter at work.
		await(() -> texts(added).size() == 2);

		// The area button opens the picker over the county's streets; choosing one narrows the list.
		BaseFragment list = (BaseFragment) added.getSupportFragmentManager().findFragmentById(R.id.data_center_clue_list);
		// The first child of the action bar's right view is the area button.
		list.getActionBarHost().getRightView().getChildAt(0).performClick();
		DataCenterSelectAreaActivity picker = Robolectric.buildActivity(DataCenterSelectAreaActivity.class,
				started(added, DataCenterSelectAreaActivity.class)).setup().get();
		ListView streets = (ListView) picker.findViewById(R.id.listview_three);
		await(() -> streets.getAdapter().getCount() == 4);
		// getView inflates a fresh view for position 1; clicking that view fires the row's own
		// click handling rather than the ListView's item click.
		TextView row = (TextView) streets.getAdapter().getView(1, null, streets);
		assertEquals("和平街道", row.getText().toString());
		row.performClick();
		// Confirms the picker, after which the clue list is polled until it narrows to the single
		// 和平街道 clue.
		tapAction(picker);
		await(() -> texts(added).size() == 1);
		assertEquals("和平街道的路灯坏了", texts(added).get(0));
	}

	@Test
	public void aGridApplicationIsCheckedSentAuditedAndOpensTheMemberCard() throws Exception {
		// A number no other test uses, so this user has no grid application on the shared server
		// yet.
		String mobile = "13900000021";
		signUp(server, mobile);
		// The Mine tab shows the grid entry; with no application yet, it opens the form.
		MainActivity main = MainScreenTest.launchToMain();
		MainScreenTest.tab(main, MainActivity.TAB_PERSONAL);
		assertEquals(View.VISIBLE, main.findViewById(R.id.grid_participant).getVisibility());
		main.findViewById(R.id.grid_participant).performClick();
		GridVerificationActivity first = Robolectric.buildActivity(GridVerificationActivity.class,
				started(main, GridVerificationActivity.class)).setup().get();
		// The verification screen picks its next screen only after a server reply, so the test
		// polls until an Intent has been started.
		await(() -> shadowOf(first).peekNextStartedActivity() != null);
		GridApplyActivity apply = Robolectric.buildActivity(GridApplyActivity.class,
				started(first, GridApplyActivity.class)).setup().get();
		apply.findViewById(R.id.apply_confirm).performClick();
		// Confirming with every field empty is refused with the name error toast.
		assertEquals(apply.getString(R.string.apply_error_name), toast());

		((EditText) apply.findViewById(R.id.apply_name)).setText("张三");
		apply.findViewById(R.id.apply_gender).performClick();
		// The gender field opens a dialog, and clicking its man_layout chooses that option.
		ShadowDialog.getLatestDialog().findViewById(R.id.man_layout).performClick();
		((EditText) apply.findViewById(R.id.apply_id_card)).setText("330106199001010019");
		apply.findViewById(R.id.apply_confirm).performClick();
		// This ID number is refused with the check-digit toast; the next one differs only in its
		// last digit and is accepted.
		assertEquals("身份证号码校验位错误，不是合法的身份证号码", toast());
		((EditText) apply.findViewById(R.id.apply_id_card)).setText("330106199001010018");
		((EditText) apply.findViewById(R.id.apply_address)).setText("和平街道1号");
		// Each layout click is followed by pick with the entry to choose: city, then district,
		// then street.
		apply.findViewById(R.id.city_layout).performClick();
		pick("示范市");
		apply.findViewById(R.id.area_layout).performClick();
		pick("东城区");
		apply.findViewById(R.id.street_layout).performClick();
		pick("和平街道");
		apply.findViewById(R.id.apply_confirm).performClick();
		await(() -> shadowOf(apply).peekNextStartedActivity() != null);
		Intent sent = started(apply, GridApplyResultActivity.class);
		// Sending is asynchronous; the result screen is started with result_type RESULT_SUCCESS
		// once the server accepts it.
		assertEquals(GridApplyResultActivity.RESULT_SUCCESS, sent.getIntExtra("result_type", -1));

		// Until staff audit it, the application shows as in audit.
		GridVerificationActivity check = Robolectric.buildActivity(GridVerificationActivity.class).setup().get();
		await(() -> shadowOf(check).peekNextStartedActivity() != null);
		GridApplyResultActivity result = Robolectric.buildActivity(GridApplyResultActivity.class,
				started(check, GridApplyResultActivity.class)).setup().get();
		assertEquals(result.getString(R.string.apply_audit), text(result, R.id.result_name));

		// Approves the application and records one 5-point work score titled 参与巡查, which the
		// member card and the score list should then show.
		StaffActions.auditGridApplication(server, mobile, true, null);
		StaffActions.scoreGridWork(server, mobile, "参与巡查", 5);
		GridVerificationActivity approved = Robolectric.buildActivity(GridVerificationActivity.class).setup().get();
		await(() -> shadowOf(approved).peekNextStartedActivity() != null);
		GridMemberInfoActivity card = Robolectric.buildActivity(GridMemberInfoActivity.class,
				started(approved, GridMemberInfoActivity.class)).setup().get();
		// The card loads after start; the score 5 is shown as "5.0", and the grid line shows the
		// street chosen in the form.
		await(() -> "5.0".equals(text(card, R.id.tv_score_number)));
		assertEquals("张三", text(card, R.id.tv_name));
		assertEquals("和平街道", text(card, R.id.tv_grid_number));
		card.findViewById(R.id.rl_score).performClick();
		GridScoreDetailActivity scores = Robolectric.buildActivity(GridScoreDetailActivity.class,
				started(card, GridScoreDetailActivity.class)).setup().get();
		RecyclerView rows = (RecyclerView) scores.findViewById(R.id.rv_list);
		// Exactly one score entry is expected, the one recorded above.
		await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
		assertEquals("参与巡查", ((GridParticipantScore) ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().get(0)).title);
	}

	private static void send(String text, double x, double y) throws Exception {
		// Sends a clue as the current user, with x and y each passed twice, and blocks in call
		// until the callback answers; a failed reply fails the test with the server's error
		// message.
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, text, "", x, y, x, y, 1, 0, 1,
				new ArrayList<>(), c));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
	}

	private static String text(Activity activity, int id) {
		// The id must name a TextView on the activity, or the cast or lookup fails.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the clues the screen's list shows. */
	@SuppressWarnings("unchecked")
	private static List<String> texts(Activity activity) {
		// The list's adapter holds InformationVo entries; their contentText is collected in
		// adapter order, so index 0 is the first row shown.
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.rv_list);
		List<String> texts = new ArrayList<String>();
		for (InformationVo vo : ((BaseQuickAdapter<InformationVo, ?>) recycler.getAdapter()).getData()) {
			texts.add(vo.information.contentText);
		}
		return texts;
	}
}
