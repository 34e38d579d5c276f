/*
 * Exercises notices, news comments, the message box, shared links and the phone directory through
 * Robolectric screens backed by a BackendServer started once for the class. Before each test the
 * area is set to 东城区, so area-filtered lists are predictable, and after each test the current user
 * is logged out. Tests mix taps on the UI with direct ApiClient calls through Screens.call. These
 * calls set up data such as comments, clues and logins, and they check server state after the UI
 * acts. The private helpers at the end wrap those calls: comment posts a news comment or reply,
 * unread reads the unread count and messages lists a user's message box.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.entity.MessageBean;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommentResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.api.response.MessagePageResponse;
import com.aldelin.linkage.api.response.NewsMyCommentsResponse;
import com.aldelin.linkage.api.response.StringResponse;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.linkage.api.response.NewsInformationPageResponse;
import com.aldelin.linkage.ui.fragment.NoticeFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Notices, news comments, messages and the phone directory, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeNewsTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server is shared by every test in the class, so each test signs up with a phone
		// number of its own to keep the users apart.
		server = BackendServer.start(0);
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// The property is cleared before the server stops, so later classes do not use a stopped
		// server's address.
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
	 * Throws ClassCastException if id is not a TextView, and NullPointerException if parent has no
	 * such view.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row's view once the list holds at least count items. */
	private static View row(RecyclerView rows, int position, int count) throws Exception {
		// Counts the adapter's data list rather than getItemCount, which also counts header and
		// footer rows, and also waits until the row at position is bound.
		await(() -> rows.getAdapter() != null && ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() >= count
				&& rows.findViewHolderForAdapterPosition(position) != null);
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void noticeTabListsTheAreasNoticesAndOneOpensWithItsText() throws Exception {
		// A bare FragmentActivity hosts NoticeFragment; commitNow attaches the fragment at once,
		// so rv_list exists when it is looked up.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoticeFragment()).commitNow();
		RecyclerView rows = (RecyclerView) host.findViewById(R.id.rv_list);
		// Waits for at least two notices before taking row 0; the exact count of two is asserted
		// next.
		View first = row(rows, 0, 2);
		// 东城区's own notice and 示范市's; 临江市's is not shown.
		assertEquals(2, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
		assertTrue(text(first, R.id.notice_title).contains("东城区7月起实行垃圾分类新规"));
		assertTrue(text(row(rows, 1, 2), R.id.notice_title).contains("汛期将至"));

		first.performClick();
		OperationNoticeDetailActivity detail = Robolectric.buildActivity(OperationNoticeDetailActivity.class,
				started(host, OperationNoticeDetailActivity.class)).setup().get();
		// The detail title is awaited because it appears only after the detail screen loads; it
		// differs from the list row's title.
		await(() -> "东城区垃圾分类新规".equals(text(detail.getWindow().getDecorView(), R.id.tv_title)));
		WebView body = (WebView) detail.findViewById(R.id.webview);
		// The notice body is loaded as HTML data with a base URL, and the WebView shadow records
		// the last such call.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("四类投放"));

		tapAction(detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the notice's share address with its id added as a query parameter.
		assertEquals("http://share.gridlink.example/notice/1?id=1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void invitingWebPageSharesItsLinkWithTheUsersInviteCode() throws Exception {
		// The User that is returned supplies the invite code that the shared link must carry.
		User user = signUp(server, "13900001204");
		// The page itself loads from the server, while shareUrl is a separate address that is used
		// only to build the copied link.
		Intent open = new Intent(App.getApplication(), BrowserActivity.class).putExtra("jumpType", 4)
				.putExtra("title", "邀请好友一起来").putExtra("url", server.getBaseUrl() + "/events/2")
				.putExtra("shareUrl", "http://share.gridlink.example/events/2");
		BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		// A second share gives the same link.
		for (int share = 0; share < 2; share++) {
			tapAction(page);
			ShadowDialog.getLatestDialog().findViewById(R.id.copy_link).performClick();
			// On the second pass the link must carry inviteCode exactly once, so repeated shares
			// must not append it again.
			assertEquals("http://share.gridlink.example/events/2?inviteCode=" + user.getInviteCode(),
					clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
	}

	@Test
	public void noticeListSwitchesBetweenPropagandaAndNoticesAndOpensOne() throws Exception {
		NoticeListActivity list = Robolectric.setupActivity(NoticeListActivity.class);
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		// The list opens on a tab whose first row is 平安家园建设宣传; shi_cout switches the list, so its
		// first row becomes 老旧小区改造公示 and it holds one item.
		assertEquals("平安家园建设宣传", text(row(rows, 0, 1), R.id.title));
		list.findViewById(R.id.shi_cout).performClick();
		await(() -> "老旧小区改造公示".equals(text(row(rows, 0, 1), R.id.title)));
		assertEquals(1, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());

		row(rows, 0, 1).performClick();
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
				started(list, NoticeDetailActivity.class)).setup().get();
		await(() -> "和平街道三个小区列入今年改造计划。".equals(text(detail.getWindow().getDecorView(), R.id.tv_msg)));
	}

	@Test
	public void newsCommentSentShowsUnderTheNewsAndAnEmptyOneIsRefused() throws Exception {
		signUp(server, "13900001201");
		// News is fetched straight from the server to build the comment list's intent; row 1 of
		// the first page is the item titled 东城区新增五处便民服务点.
		NewsInformationPageResponse news = call(c -> ApiClient.findNewsInformations(null, 1, 10, 1L, null, c));
		NewsInforMationVo item = news.response.getModule().rows.get(1);
		assertEquals("东城区新增五处便民服务点", item.newsInformation.title);

		NewsCommentsListActivity comments = Robolectric.buildActivity(NewsCommentsListActivity.class,
				NewsCommentsListActivity.getIntent(App.getApplication(), item, null)).setup().get();
		RecyclerView rows = (RecyclerView) comments.findViewById(R.id.rv_list);
		comments.findViewById(R.id.news_write_comments).performClick();
		// The same write intent builds two screens below: one for the refused blank comment and
		// one that sends a comment.
		Intent write = started(comments, AddNewsCommentActivity.class);

		AddNewsCommentActivity empty = Robolectric.buildActivity(AddNewsCommentActivity.class, write).setup().get();
		((EditText) empty.findViewById(R.id.content)).setText("   ");
		tapAction(empty);
		assertEquals(empty.getString(R.string.content_empty), toast());
		assertFalse(empty.isFinishing());

		AddNewsCommentActivity add = Robolectric.buildActivity(AddNewsCommentActivity.class, write).setup().get();
		((EditText) add.findViewById(R.id.content)).setText("服务点在哪里？");
		tapAction(add);
		await(add::isFinishing);
		// The comment list built earlier, and never rebuilt, is expected to show the new comment
		// as its only row.
		assertEquals("服务点在哪里？", text(row(rows, 0, 1), R.id.comment_item_reply));
		assertEquals(1, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
	}

	@Test
	public void phoneSearchFindsOnlyMatchingEntriesAndOffersTheCall() throws Exception {
		TelActivity tel = Robolectric.setupActivity(TelActivity.class);
		ExpandableListView categories = (ExpandableListView) tel.findViewById(R.id.ptr_list_view);
		// The directory is expected to hold two categories before the search screen is opened.
		await(() -> categories.getExpandableListAdapter().getGroupCount() == 2);

		tapAction(tel);
		SearchPhoneActivity search = Robolectric.buildActivity(SearchPhoneActivity.class,
				started(tel, SearchPhoneActivity.class)).setup().get();
		RecyclerView rows = (RecyclerView) search.findViewById(R.id.rv_list);
		// Four entries are listed before the search; searching for 自来水 must narrow them to one.
		row(rows, 3, 4);
		((EditText) search.findViewById(R.id.seach_edit)).setText("自来水");
		search.findViewById(R.id.right_btn).performClick();
		await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
		View phone = row(rows, 0, 1);
		assertEquals("东城区自来水公司", text(phone, R.id.phone));

		phone.performClick();
		// The dialog's reply_comment view carries the number, and clicking it starts ACTION_DIAL
		// with a tel: URI, which opens the dialer rather than placing a call.
		View call = ShadowDialog.getLatestDialog().findViewById(R.id.reply_comment);
		assertEquals("0571-88880001", ((TextView) call).getText().toString());
		call.performClick();
		Intent dial = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880001", dial.getData().toString());
	}

	@Test
	public void phoneSearchTurnedShowsOneListThatTheSearchFills() throws Exception {
		TelActivity tel = Robolectric.setupActivity(TelActivity.class);
		tapAction(tel);
		ActivityController<SearchPhoneActivity> screen = Robolectric.buildActivity(SearchPhoneActivity.class,
				started(tel, SearchPhoneActivity.class)).setup();
		// recreate rebuilds the activity as a configuration change would; afterwards phoneList
		// must hold exactly one child, and the search must still fill the list.
		screen.recreate();
		SearchPhoneActivity search = screen.get();
		assertEquals(1, ((ViewGroup) search.findViewById(R.id.phoneList)).getChildCount());
		RecyclerView rows = (RecyclerView) search.findViewById(R.id.rv_list);
		row(rows, 3, 4);

		((EditText) search.findViewById(R.id.seach_edit)).setText("自来水");
		search.findViewById(R.id.right_btn).performClick();
		await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
	}

	@Test
	public void replyBecomesAMessageReadOnceOpenedAndOneWhoseReplyWasDeletedIsDropped() throws Exception {
		// The author signs up and posts a top-level comment on the first news item through the
		// API.
		String authorId = signUp(server, "13900001202").getId();
		NewsInformationPageResponse news = call(c -> ApiClient.findNewsInformations(null, 1, 10, 1L, null, c));
		NewsInforMationVo item = news.response.getModule().rows.get(0);
		comment(item.newsInformation.id, "试点在哪几个社区？", authorId, null);

		// Another user replies from the news' comment list, then replies again and deletes that.
		String replierId = signUp(server, "13900001203").getId();
		NewsCommentsListActivity comments = Robolectric.buildActivity(NewsCommentsListActivity.class,
				NewsCommentsListActivity.getIntent(App.getApplication(), item, null)).setup().get();
		// Tapping the author's comment opens a dialog, whose reply_comment view starts the reply
		// screen.
		row((RecyclerView) comments.findViewById(R.id.rv_list), 0, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reply_comment).performClick();
		AddNewsCommentActivity reply = Robolectric.buildActivity(AddNewsCommentActivity.class,
				started(comments, AddNewsCommentActivity.class)).setup().get();
		((EditText) reply.findViewById(R.id.content)).setText("名单已经公布了");
		tapAction(reply);
		await(reply::isFinishing);
		// A second reply is sent through the API so that its id is known and it can be deleted;
		// the message it created for the author is left pointing at a deleted reply.
		long wrong = comment(item.newsInformation.id, "说错了", replierId, authorId).id;
		assertTrue(call((GatewayCallback<BooleanResponse> c) -> ApiClient.deleteNewsComment(null, wrong, 1, c)).isSuccess());

		// The author is logged in again through the password API and saved as the current user,
		// which switches the app to the author without using the UI.
		UserBasicInfoResponse login = call(c -> ApiClient.loginWithPassword(null, "13900001202",
				StringUtils.encodePassword(new String[]{Screens.PASSWORD}), c));
		App.getApplication().getCurrentUser().saveUser(login.response.getModule());
		// The two replies and the welcome message.
		assertEquals("3", unread(authorId));
		MessageActivity box = Robolectric.setupActivity(MessageActivity.class);
		RecyclerView rows = (RecyclerView) box.findViewById(R.id.rv_list);
		// Row 0 is the message for the deleted reply; opening it shows the deleted toast and
		// removes it, leaving two rows on screen and, once the await passes, two on the server.
		row(rows, 0, 3).performClick();
		assertEquals(box.getString(R.string.info_deleted_remind), toast());
		assertEquals(2, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
		await(() -> messages(authorId).size() == 2);

		View replied = row(rows, 0, 2);
		assertEquals("名单已经公布了", text(replied, R.id.message_content));
		assertEquals(View.VISIBLE, replied.findViewById(R.id.message_unread).getVisibility());
		replied.performClick();
		// Opening the reply marks it read, and the unread mark on the row hides once the list
		// refreshes.
		await(() -> row(rows, 0, 2).findViewById(R.id.message_unread).getVisibility() == View.GONE);
		// Only the welcome message is left unread.
		assertEquals("1", unread(authorId));
		// The reply that has now been read stays first in the author's box, still of comment type.
		assertEquals(MessageBean.MESSAGE_TYPE_COMMENT, messages(authorId).get(0).messageType);
	}

	@Test
	public void aCommentOnMyClueShowsInMyMessageCentreAndOpensTheClue() throws Exception {
		User me = signUp(server, "13900001206");
		// The first user files a clue and finds its id in their own list, then a second user signs
		// up and comments on it.
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, "楼道灯坏了", "和平路6号", 0, 0, 120.16, 30.28, 0, 0, 0, null, c));
		InformationPageResponse mine = call(c -> ApiClient.findMyInformations(null, me.getId(), 1, 10, c));
		long clueId = mine.response.getModule().rows.get(0).information.id;
		signUp(server, "13900001207");
		CommentResponse commented = call(c -> ApiClient.addComment(null, "我们楼也是", String.valueOf(clueId),
				App.getApplication().getCurrentUser().getId(), "0", null, null, c));
		// Both setup calls are checked together before any screen opens.
		assertTrue(sent.isSuccess() && commented.isSuccess());

		UserBasicInfoResponse login = call(c -> ApiClient.loginWithPassword(null, "13900001206",
				StringUtils.encodePassword(new String[]{Screens.PASSWORD}), c));
		App.getApplication().getCurrentUser().saveUser(login.response.getModule());
		MessageActivity box = Robolectric.setupActivity(MessageActivity.class);
		// Waits for at least two messages, with the comment on the clue in row 0.
		View row = row((RecyclerView) box.findViewById(R.id.rv_list), 0, 2);
		assertEquals("我们楼也是", text(row, R.id.message_content));
		row.performClick();
		// Opening the message starts ClueDetailActivity, with the clue id passed as a string
		// extra.
		assertEquals(String.valueOf(clueId), started(box, ClueDetailActivity.class).getStringExtra(ClueDetailActivity.EXTRA_CLUE_ID));
	}

	/**
	 * Posts as userId. A null replyUserId sends "0" as the reply flag and no target; otherwise it
	 * sends "1" with the target. The server's error message becomes the assertion message, and the
	 * saved comment, with its server id, is returned.
	 */
	private static NewsMyComments comment(long newsId, String text, String userId, String replyUserId) throws Exception {
		NewsMyCommentsResponse sent = call((GatewayCallback<NewsMyCommentsResponse> c) -> ApiClient.addNewsComment(null,
				String.valueOf(newsId), "1", text, userId, replyUserId == null ? "0" : "1", replyUserId, c));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
		return sent.response.getModule();
	}

	/**
	 * The count comes back as a string, so callers compare it with text such as "3".
	 */
	private static String unread(String userId) throws Exception {
		return call((GatewayCallback<StringResponse> c) -> ApiClient.getUnreadMessageCount(null, userId, c)).response.getModule();
	}

	/**
	 * Reads a page of the user's box straight from the server, so checks on it do not depend on
	 * what the screen shows.
	 */
	private static List<MessageBean> messages(String userId) throws Exception {
		return call((GatewayCallback<MessagePageResponse> c) -> ApiClient.findMessageBox(null, userId, 1, 0, "", c))
				.response.getModule().rows;
	}
}
