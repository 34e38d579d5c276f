/*
 * Exercises the pages about users under Robolectric against a BackendServer: another user's home
 * page, following and fans, invites, and my clues, topics and comments. Every action is made as
 * whichever user is current, so the tests switch users by signing up a new one or logging in
 * again, and logOut after each test leaves the next one logged out. Rows are read from the view
 * holders RecyclerView has laid out, once await sees them. Data the screens under test do not make
 * is created straight through ApiClient.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.PASSWORD;
import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommentPageResponse;
import com.aldelin.linkage.api.response.CommentResponse;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.api.response.TopicPageResponse;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.ui.fragment.MyCommentFragment;
import com.aldelin.mobilelibrary.util.StringUtils;

import gridlink.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Another user's home page, following users, my follows and fans, my clues, topics and comments, invites,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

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

	/** The user store outlives the test; the next test starts logged out. */
	@After
	public void logOut() {
		App.getApplication().getCurrentUser().logout();
	}

	/** Logs the app in again as a user who signed up before. */
	private static User logIn(String mobile) throws Exception {
		// Uses the same PASSWORD that signUp registered, here passed through StringUtils.encrypt
		// where sign-up used encodePassword.
		UserBasicInfoResponse login = call(c -> ApiClient.loginWithPassword(null, mobile,
				StringUtils.encrypt(new String[]{PASSWORD}), c));
		assertTrue(login.getErrorMessage(), login.isSuccess());
		User user = App.getApplication().getCurrentUser();
		// saveUser makes the login's user the app's current one, as signUp does.
		user.saveUser(login.response.getModule());
		return user;
	}

	/** The home page of the user, as UserHomePageActivity.start opens it, once it shows him. */
	private static UserHomePageActivity homePage(String userId) throws Exception {
		// EXTRA_USER_ID is a long, so the string id from User is parsed first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
				.putExtra(UserHomePageActivity.EXTRA_USER_ID, Long.parseLong(userId));
		UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
		// tv_fans_num stays empty until the page has loaded the user; any text, even 0, means it
		// has.
		await(() -> !text(page, R.id.tv_fans_num).isEmpty());
		return page;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The nick names a follow or fan list shows, once it has loaded. */
	private static String names(Activity list) throws Exception {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		// Waits for at least one item, then walks positions until one has no laid-out holder, so
		// only shown rows count; rows without tv_name add nothing, and rows A and B give "A,B".
		await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; rows.findViewHolderForAdapterPosition(i) != null; i++) {
			View row = rows.findViewHolderForAdapterPosition(i).itemView;
			if (row.findViewById(R.id.tv_name) != null) {
				names.append(names.length() == 0 ? "" : ",").append(text(row, R.id.tv_name));
			}
		}
		return names.toString();
	}

	@Test
	public void followingAUserFromHisHomePageListsUsBothAndUnfollowingUndoesIt() throws Exception {
		// He signs up first, then signing me up makes me the current user who visits his page.
		String him = signUp(server, "13900000011").getId();
		User me = signUp(server, "13900000012");

		UserHomePageActivity page = homePage(him);
		// The shown name is the mobile with the middle four digits masked: 13900000011 becomes
		// 139****0011.
		assertEquals("139****0011", text(page, R.id.tv_name));
		assertEquals("0", text(page, R.id.tv_fans_num));
		page.findViewById(R.id.tv_attention).performClick();
		// Following raises his fan count to 1 and turns the button text to cancel_concern.
		await(() -> "1".equals(text(page, R.id.tv_fans_num)));
		assertEquals(page.getString(R.string.cancel_concern), text(page, R.id.tv_attention));

		// Mine -> my follows lists him; his row opens his home page.
		AttentionListActivity follows = Robolectric.setupActivity(AttentionListActivity.class);
		assertEquals("139****0011", names(follows));
		((RecyclerView) follows.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
		// The row's click starts his home page with his id as a long.
		assertEquals(Long.parseLong(him), started(follows, UserHomePageActivity.class)
				.getLongExtra(UserHomePageActivity.EXTRA_USER_ID, 0));

		// His fan count opens his fans, which lists me.
		page.findViewById(R.id.ll_fans).performClick();
		Intent fansIntent = started(page, FansListActivity.class);
		FansListActivity fans = Robolectric.buildActivity(FansListActivity.class, fansIntent).setup().get();
		// Opened from his page, the fans list is titled he_fans and lists only me.
		assertEquals(page.getString(R.string.he_fans), fans.getTitle().toString());
		assertEquals(me.getNickName(), names(fans));

		// Tapping again unfollows: the count drops back to 0 and the button reads concern.
		page.findViewById(R.id.tv_attention).performClick();
		await(() -> "0".equals(text(page, R.id.tv_fans_num)));
		assertEquals(page.getString(R.string.concern), text(page, R.id.tv_attention));
		// Both lists are built anew, the fans one from the same intent, so they load again after
		// the unfollow.
		assertEmpty(Robolectric.setupActivity(AttentionListActivity.class));
		assertEmpty(Robolectric.buildActivity(FansListActivity.class, fansIntent).setup().get());
	}

	/** The list has loaded and shows no row. */
	private static void assertEmpty(Activity list) throws Exception {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		// Waits for a holder at row 0 rather than for items: the empty list still lays out a row,
		// which has no tv_name, so names returns an empty string.
		await(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
		assertEquals("", names(list));
	}

	@Test
	public void followingMyselfIsRefused() throws Exception {
		// Following oneself only gives the toast 不能关注自己; the count stays at 0.
		User me = signUp(server, "13900000013");
		UserHomePageActivity page = homePage(me.getId());
		page.findViewById(R.id.tv_attention).performClick();
		await(() -> "不能关注自己".equals(toast()));
		assertEquals("0", text(page, R.id.tv_fans_num));
	}

	/** Opens the enter-code dialog of the invite screen, types the code and taps OK. */
	private static void enterCode(InviteFriendsActivity invite, String code) {
		invite.findViewById(R.id.btn_code).performClick();
		// Takes the latest dialog to be the one btn_code just opened.
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tv_input)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void anInviteCodeEnteredLinksTheTwoUsersInTheInviteRecord() throws Exception {
		User inviter = signUp(server, "13900000014");
		// The code is read while the inviter is current; the second sign-up then makes the invitee
		// current, and the invitee enters it.
		String code = inviter.getInviteCode();
		signUp(server, "13900000015");

		InviteFriendsActivity invite = Robolectric.setupActivity(InviteFriendsActivity.class);
		enterCode(invite, code);
		await(() -> "邀请成功!".equals(toast()));
		// Once a code is accepted, the enter-code button is gone.
		assertEquals(View.GONE, invite.findViewById(R.id.btn_code).getVisibility());

		// Back as the inviter, his code shows after the my_invitation_code prefix.
		logIn("13900000014");
		InviteFriendsActivity mine = Robolectric.setupActivity(InviteFriendsActivity.class);
		assertEquals(mine.getString(R.string.my_invitation_code) + code, text(mine, R.id.tv_code));
		// Sharing the code opens the share sheet.
		mine.findViewById(R.id.btn_invitation).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_friends) != null);
		// The action bar's button starts the invite record, which lists the invitee's full mobile.
		tapAction(mine);
		InvitationRecordActivity record = Robolectric.buildActivity(InvitationRecordActivity.class,
				started(mine, InvitationRecordActivity.class)).setup().get();
		RecyclerView rows = (RecyclerView) record.findViewById(R.id.rv_list);
		// Waits for a row 0 that holds tv_phone, not merely for any row.
		await(() -> rows.findViewHolderForAdapterPosition(0) != null
				&& rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_phone) != null);
		assertEquals("13900000015", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_phone));
	}

	@Test
	public void anEmptyOrUnknownInviteCodeIsRefused() throws Exception {
		signUp(server, "13900000016");
		InviteFriendsActivity invite = Robolectric.setupActivity(InviteFriendsActivity.class);
		// A blank code is refused with a toast at once, with no waiting; an unknown one only after
		// the server answers, so that toast is awaited, and the button stays visible.
		enterCode(invite, "  ");
		assertEquals("邀请码不能为空!", toast());
		enterCode(invite, "XX9999");
		await(() -> "邀请码不存在".equals(toast()));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.btn_code).getVisibility());
	}

	@Test
	public void hisHomePageShowsHisCluesTopicsAndMedalsAsMineShowsMyOwn() throws Exception {
		User him = signUp(server, "13900000017");
		String hisId = him.getId();
		// Clue, topic and sign-in are made as him through ApiClient, so his page has one of each
		// to show.
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, "小区门口路灯不亮", "和平街道1号",
				120.16, 30.28, 120.16, 30.28, 0, 0, 0, null, c));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
		BooleanResponse posted = call(c -> ApiClient.addCasualTalk(null, "周末社区义诊", "990101", 11, null, c));
		assertTrue(posted.getErrorMessage(), posted.isSuccess());
		// The first sign-in earns a medal.
		String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
		assertTrue(call(c -> ApiClient.signIn(null, departmentNo, c)).isSuccess());

		// Mine -> my clues.
		FragmentActivity mine = Robolectric.setupActivity(FragmentActivity.class);
		UserClueActivity.launchClue(mine);
		UserClueActivity myClues = Robolectric.buildActivity(UserClueActivity.class,
				started(mine, UserClueActivity.class)).setup().get();
		// Opened for oneself the title is my_clue; opened from his page it is user_clue.
		assertEquals(myClues.getString(R.string.my_clue), myClues.getTitle().toString());
		// firstClue reads R.id.content of row 0 for clues and topics alike; endsWith means only
		// the end of the shown text must match.
		assertTrue(firstClue(myClues).endsWith("小区门口路灯不亮"));
		// Mine -> my topics.
		UserTopicActivity.launchTopic(mine);
		UserTopicActivity myTopics = Robolectric.buildActivity(UserTopicActivity.class,
				started(mine, UserTopicActivity.class)).setup().get();
		assertEquals(myTopics.getString(R.string.my_topic), myTopics.getTitle().toString());
		assertTrue(firstClue(myTopics).endsWith("周末社区义诊"));

		// A second user now visits his page, so the counts and lists shown are his, not the
		// viewer's.
		signUp(server, "13900000018");
		UserHomePageActivity page = homePage(hisId);
		assertEquals("1", text(page, R.id.tv_clue_num));
		page.findViewById(R.id.ll_clue).performClick();
		UserClueActivity hisClues = Robolectric.buildActivity(UserClueActivity.class,
				started(page, UserClueActivity.class)).setup().get();
		assertEquals(hisClues.getString(R.string.user_clue), hisClues.getTitle().toString());
		assertTrue(firstClue(hisClues).endsWith("小区门口路灯不亮"));
		assertEquals("1", text(page, R.id.tv_topic_num));
		page.findViewById(R.id.ll_topic).performClick();
		UserTopicActivity hisTopics = Robolectric.buildActivity(UserTopicActivity.class,
				started(page, UserTopicActivity.class)).setup().get();
		assertEquals(hisTopics.getString(R.string.user_topic), hisTopics.getTitle().toString());
		assertTrue(firstClue(hisTopics).endsWith("周末社区义诊"));

		GridView medals = (GridView) page.findViewById(R.id.gv_medal);
		// One medal, 初来乍到, earned by the sign-in; clicking it opens a dialog holding iv_medal.
		assertEquals(1, medals.getAdapter().getCount());
		View medal = medals.getAdapter().getView(0, null, medals);
		assertEquals("初来乍到", text(medal, R.id.name));
		medals.performItemClick(medal, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_medal) != null);
	}

	/** The text of the first clue or topic the list shows, once it has loaded. */
	private static String firstClue(Activity list) throws Exception {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		await(() -> rows.findViewHolderForAdapterPosition(0) != null
				&& rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content) != null);
		return text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.content);
	}

	/** The list of my comments on clues (infoType 0) or topics (5), as MyCommentActivity's tab holds it. */
	private static RecyclerView myComments(boolean onTopics) {
		// The fragment is set to clue or topic comments before it is added, and commitNow gives it
		// a view on return.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		MyCommentFragment comments = new MyCommentFragment();
		if (onTopics) {
			comments.asTopicComment();
		} else {
			comments.asClueComment();
		}
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
		return (RecyclerView) comments.getView().findViewById(R.id.rv_list);
	}

	@Test
	public void myCommentsListWhatICommentedAndOneOnADeletedTopicIsDeletedFromTheStandIn() throws Exception {
		User me = signUp(server, "13900000019");
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, "井盖松动", "和平街道1号",
				120.16, 30.28, 120.16, 30.28, 0, 0, 0, null, c));
		assertTrue(sent.isSuccess());
		InformationPageResponse clues = call(c -> ApiClient.findMyInformations(null, me.getId(), 1, 10, c));
		// The fresh user's only clue is row 0; its id goes to addComment as a string.
		long clue = clues.response.getModule().rows.get(0).information.id;
		CommentResponse onClue = call(c -> ApiClient.addComment(null, "已经有人来修了吗", String.valueOf(clue),
				me.getId(), "0", null, null, c));
		assertTrue(onClue.isSuccess());
		BooleanResponse posted = call(c -> ApiClient.addCasualTalk(null, "楼下新开了菜市场", "990101", 11, null, c));
		assertTrue(posted.isSuccess());
		TopicPageResponse topics = call(c -> ApiClient.findMyCasualTalks(null, 1, 10, c));
		long topic = topics.response.getModule().rows.get(0).casualTalk.id;
		CommentResponse onTopic = call(c -> ApiClient.addCasualTalkComment(null, "几点开门？", String.valueOf(topic),
				me.getId(), 0, null, null, c));
		assertTrue(onTopic.isSuccess());
		// The topic is deleted after the comment, leaving a comment on a topic that no longer
		// exists.
		BooleanResponse deleted = call(c -> ApiClient.deleteCasualTalk(null, topic, c));
		assertTrue(deleted.isSuccess());

		assertEquals("已经有人来修了吗", firstText(myComments(false), R.id.content1));
		RecyclerView onTopics = myComments(true);
		assertEquals("几点开门？", firstText(onTopics, R.id.content1));
		// The topic is gone: a tap says so and deletes the comment.
		onTopics.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The tap shows info_deleted_remind at once; the list then keeps one item without
		// content1, so the comment row has gone.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_deleted_remind), toast());
		await(() -> onTopics.getAdapter().getItemCount() == 1
				&& onTopics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content1) == null);
		// Type 5, the topic comments, now returns no rows, so the server removed the comment as
		// well.
		CommentPageResponse left = call(c -> ApiClient.findMyComments(null, 5, 1, 10, c));
		assertEquals(0, left.response.getModule().rows.size());
	}

	/** The text of the view in the first row, once the list shows one. */
	private static String firstText(RecyclerView rows, int id) throws Exception {
		// Waits for a row 0 that holds the asked view, not merely for any row.
		await(() -> rows.findViewHolderForAdapterPosition(0) != null
				&& rows.findViewHolderForAdapterPosition(0).itemView.findViewById(id) != null);
		return text(rows.findViewHolderForAdapterPosition(0).itemView, id);
	}
}
