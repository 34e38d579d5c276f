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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.mobilelibrary.util.StringUtils;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Another user's home page, following users, my follows and fans, invites, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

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

	/** Logs the app in again as a user who signed up before. */
	private static User logIn(String mobile) throws Exception {
		UserBasicInfoResponse login = call(c -> ApiClient.loginWithPassword(null, mobile,
				StringUtils.encrypt(new String[]{PASSWORD}), c));
		assertTrue(login.getErrorMessage(), login.isSuccess());
		User user = App.getApplication().getCurrentUser();
		user.saveUser(login.response.getModule());
		return user;
	}

	/** The home page of the user, as UserHomePageActivity.start opens it, once it shows him. */
	private static UserHomePageActivity homePage(String userId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
				.putExtra(UserHomePageActivity.EXTRA_USER_ID, Long.parseLong(userId));
		UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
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
		String him = signUp(server, "13900000011").getId();
		User me = signUp(server, "13900000012");

		UserHomePageActivity page = homePage(him);
		assertEquals("139****0011", text(page, R.id.tv_name));
		assertEquals("0", text(page, R.id.tv_fans_num));
		page.findViewById(R.id.tv_attention).performClick();
		await(() -> "1".equals(text(page, R.id.tv_fans_num)));
		assertEquals(page.getString(R.string.cancel_concern), text(page, R.id.tv_attention));

		// Mine -> my follows lists him; his row opens his home page.
		AttentionListActivity follows = Robolectric.setupActivity(AttentionListActivity.class);
		assertEquals("139****0011", names(follows));
		((RecyclerView) follows.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(Long.parseLong(him), started(follows, UserHomePageActivity.class)
				.getLongExtra(UserHomePageActivity.EXTRA_USER_ID, 0));

		// His fan count opens his fans, which lists me.
		page.findViewById(R.id.ll_fans).performClick();
		Intent fansIntent = started(page, FansListActivity.class);
		FansListActivity fans = Robolectric.buildActivity(FansListActivity.class, fansIntent).setup().get();
		assertEquals(page.getString(R.string.he_fans), fans.getTitle().toString());
		assertEquals(me.getNickName(), names(fans));

		page.findViewById(R.id.tv_attention).performClick();
		await(() -> "0".equals(text(page, R.id.tv_fans_num)));
		assertEquals(page.getString(R.string.concern), text(page, R.id.tv_attention));
		assertEmpty(Robolectric.setupActivity(AttentionListActivity.class));
		assertEmpty(Robolectric.buildActivity(FansListActivity.class, fansIntent).setup().get());
	}

	/** The list has loaded and shows no row. */
	private static void assertEmpty(Activity list) throws Exception {
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		await(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
		assertEquals("", names(list));
	}

	@Test
	public void followingMyselfIsRefused() throws Exception {
		User me = signUp(server, "13900000013");
		UserHomePageActivity page = homePage(me.getId());
		page.findViewById(R.id.tv_attention).performClick();
		await(() -> "不能关注自己".equals(toast()));
		assertEquals("0", text(page, R.id.tv_fans_num));
	}

	/** Opens the enter-code dialog of the invite screen, types the code and taps OK. */
	private static void enterCode(InviteFriendsActivity invite, String code) {
		invite.findViewById(R.id.btn_code).performClick();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tv_input)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void anInviteCodeEnteredLinksTheTwoUsersInTheInviteRecord() throws Exception {
		User inviter = signUp(server, "13900000014");
		String code = inviter.getInviteCode();
		signUp(server, "13900000015");

		InviteFriendsActivity invite = Robolectric.setupActivity(InviteFriendsActivity.class);
		enterCode(invite, code);
		await(() -> "邀请成功!".equals(toast()));
		assertEquals(View.GONE, invite.findViewById(R.id.btn_code).getVisibility());

		logIn("13900000014");
		InviteFriendsActivity mine = Robolectric.setupActivity(InviteFriendsActivity.class);
		assertEquals(mine.getString(R.string.my_invitation_code) + code, text(mine, R.id.tv_code));
		tapAction(mine);
		InvitationRecordActivity record = Robolectric.buildActivity(InvitationRecordActivity.class,
				started(mine, InvitationRecordActivity.class)).setup().get();
		RecyclerView rows = (RecyclerView) record.findViewById(R.id.rv_list);
		await(() -> rows.findViewHolderForAdapterPosition(0) != null
				&& rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_phone) != null);
		assertEquals("13900000015", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_phone));
	}

	@Test
	public void anEmptyOrUnknownInviteCodeIsRefused() throws Exception {
		signUp(server, "13900000016");
		InviteFriendsActivity invite = Robolectric.setupActivity(InviteFriendsActivity.class);
		enterCode(invite, "  ");
		assertEquals("邀请码不能为空!", toast());
		enterCode(invite, "XX9999");
		await(() -> "邀请码不存在".equals(toast()));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.btn_code).getVisibility());
	}
}
