/*
 * Runs the clue square and clue detail screens under Robolectric against one BackendServer started
 * for the whole class. The server's base URL goes into the system property the API client reads.
 * Each test signs up its own user with Screens.signUp and seeds clues through ApiClient calls that
 * call makes synchronous. It then attaches fragments or builds activities, taps views and waits
 * with await until the asynchronous loads show. Results are checked twice: in the views, and by
 * reading the server back through ApiClient. An activity opened by a tap is rebuilt from the
 * intent that started reports for the activity that launched it.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ClueAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommentPageResponse;
import com.aldelin.linkage.api.response.CommentResponse;
import com.aldelin.linkage.api.response.InformationListResponse;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.api.response.InformationStepListResponse;
import com.aldelin.linkage.ui.fragment.ClueListFragment;
import com.aldelin.linkage.ui.fragment.ClueOfficialCommentFragment;
import com.aldelin.linkage.ui.fragment.CluePraiseListFragment;
import com.aldelin.linkage.ui.fragment.ThemeLabelFragment;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clue square and the clue detail against the backend stand-in: the list of a theme, the
 * detail with its handling steps, comments and praisers, rating, re-submitting, reporting,
 * praising and following.
 */
@RunWith(RobolectricTestRunner.class)
public class ClueDetailTest {

	/** The stand-in's seeded clue that staff handled (seed.json "handledClues") is sent by this mobile. */
	private static final String HANDLED_CLUE_MOBILE = "13900007007";

	/**
	 * Shared by every test of the class and kept for its whole run, so each test signs up with a
	 * mobile number of its own.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once, before any test; the property set next makes ApiClient send its requests
		// to this server instead of a real backend.
		server = BackendServer.start(0);
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// The property is cleared before the server stops, so nothing run later points at the
		// stopped server.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	@Before
	public void showTheCounty() {
		// Runs before each test. The area's department is set to 990101, the same code the praise
		// test passes to findInformations when it reads the square back.
		App.getApplication().getAreaSpecialEntity().departmentNo = "990101";
	}

	/** Sends a clue the way AddClueActivity does and returns it as the square lists it. */
	private static InformationVo sendClue(User user, String text, long themeId) throws Exception {
		// Sends the clue without attachments, with the same coordinates in both coordinate pairs.
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, text, "和平街道1号", 120.16, 30.28, 120.16, 30.28,
				themeId, 0, 0, null, c));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
		// Reads page 1 (10 rows) of the user's own clues and takes row 0 as the clue just sent.
		// The callers that use the result send a single clue per user.
		InformationPageResponse mine = call(c -> ApiClient.findMyInformations(null, user.getId(), 1, 10, c));
		return mine.response.getModule().rows.get(0);
	}

	/** The public clue list of the theme, in a screen of its own, as the square's theme tab shows it. */
	private static RecyclerView square(String themeId, String themeName) {
		// A bare FragmentActivity is enough to host the list. commitNow attaches the fragment
		// synchronously, so getView is non-null on the return line.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		ClueListFragment list = new ClueListFragment();
		list.setPublicListType(themeId, themeName);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
		return (RecyclerView) list.getView().findViewById(R.id.rv_list);
	}

	/**
	 * findViewHolderForAdapterPosition is null until the list has loaded and bound that position,
	 * so the holder is awaited before its item view is returned.
	 */
	private static View row(RecyclerView rows, int position) throws Exception {
		await(() -> rows.findViewHolderForAdapterPosition(position) != null);
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The intent comes from the activity that launched the detail. setup runs it through its
	 * lifecycle, and the wait lasts until the detail has fetched its clue, since the views are
	 * filled only after that.
	 */
	private static ClueDetailActivity detail(Activity from) throws Exception {
		ClueDetailActivity detail = Robolectric.buildActivity(ClueDetailActivity.class, started(from, ClueDetailActivity.class))
				.setup().get();
		await(() -> detail.getClue() != null);
		return detail;
	}

	@Test
	public void theSquareListsTheCluesOfTheThemeAndATapOpensTheDetail() throws Exception {
		// The two clues go to themes 1 and 2, so a theme tab must show only one of them.
		User user = signUp(server, "13900007101");
		sendClue(user, "路灯坏了好几天", 1);
		sendClue(user, "楼道堆放杂物", 2);

		// The square's clue page: theme tabs ("最新" first) over the clue lists.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// The "type" argument selects the clue variant of ThemeLabelFragment. Once loaded, the
		// pager holds four pages, with the theme 治安隐患 at index 2.
		Bundle type = new Bundle();
		type.putInt("type", ThemeLabelFragment.TYPE_CLUE);
		ThemeLabelFragment square = (ThemeLabelFragment) Fragment.instantiate(host, ThemeLabelFragment.class.getName(), type);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
		ViewPager pager = (ViewPager) square.getView().findViewById(R.id.view_pager);
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		assertEquals("治安隐患", pager.getAdapter().getPageTitle(2));
		pager.setCurrentItem(2);
		// A one-element array lets the lambda below hand the found list out, since a lambda cannot
		// assign a local variable.
		RecyclerView[] page = new RecyclerView[1];
		await(() -> {
			for (Fragment list : square.getChildFragmentManager().getFragments()) {
				// Child list fragments are matched by their theme_name argument. A match counts
				// only once the pager has created its view.
				if ("治安隐患".equals(list.getArguments().getString("theme_name")) && list.getView() != null) {
					page[0] = (RecyclerView) list.getView().findViewById(R.id.rv_list);
				}
			}
			return page[0] != null;
		});
		RecyclerView rows = page[0];
		View first = row(rows, 0);
		// The text is padded at its start to leave room for the theme tag.
		assertTrue(text(first, R.id.content).endsWith("楼道堆放杂物"));
		// Exactly one row: the clue of theme 1 does not appear in this tab.
		assertEquals(1, ((ClueAdapter) rows.getAdapter()).getData().size());

		first.findViewById(R.id.content).performClick();
		ClueDetailActivity detail = detail((Activity) rows.getContext());
		assertTrue(text(detail.getWindow().getDecorView(), R.id.content).endsWith("楼道堆放杂物"));
		// Opening the detail counts as a view, so the browse count ends in 1 once the detail has
		// reloaded it.
		await(() -> text(detail.getWindow().getDecorView(), R.id.tv_browser).endsWith("1"));
	}

	@Test
	public void theHandledClueShowsItsStepsAndItsPublisherRatesAndReSubmitsIt() throws Exception {
		// The seeded handled clue is bound to this mobile, so signing up with it makes the new
		// user that clue's publisher.
		signUp(server, HANDLED_CLUE_MOBILE);
		InformationPageResponse mine = call(c -> ApiClient.findMyInformations(null, App.getApplication().getCurrentUser().getId(), 1, 10, c));
		InformationVo clue = mine.response.getModule().rows.get(0);
		Activity from = Robolectric.setupActivity(FragmentActivity.class);
		ClueDetailActivity.launch(from, null, String.valueOf(clue.information.id), true, false, 0L, 0L, false);
		ClueDetailActivity detail = detail(from);

		// The first fragment of the detail holds the handling steps in an ExpandableListView, four
		// groups once loaded.
		ExpandableListView steps = (ExpandableListView) ((ClueOfficialCommentFragment) detail.getSupportFragmentManager()
				.getFragments().get(0)).getScrollableView();
		await(() -> steps.getExpandableListAdapter().getGroupCount() == 4);
		// The step with the department's own steps (state 3) opens them.
		View handling = steps.getExpandableListAdapter().getGroupView(1, false, null, steps);
		// Tapping the close view of group 1 fetches that step's children; two are expected.
		handling.findViewById(R.id.close).performClick();
		await(() -> steps.getExpandableListAdapter().getChildrenCount(1) == 2);

		// The rating header is visible here because the current user published a handled clue.
		View header = detail.findViewById(R.id.clue_evaluate_layout);
		assertEquals(View.VISIBLE, header.getVisibility());
		((RatingBar) header.findViewById(R.id.clue_evaluate_ratingbar)).setRating(4);
		header.findViewById(R.id.clue_evaluate_submit).performClick();
		// A successful rating hides the submit button. The score read back from the first step
		// must then be the 4 just set.
		await(() -> detail.findViewById(R.id.clue_evaluate_submit).getVisibility() == View.GONE);
		InformationStepListResponse read = call(c -> ApiClient.getInformationSteps(null, String.valueOf(clue.information.id), c));
		assertEquals(4, read.response.getModule().get(0).score);

		// Re-submitting opens RepeatClueActivity. Its action sends the appended text as a child of
		// the clue.
		detail.findViewById(R.id.clue_repeat).performClick();
		RepeatClueActivity repeat = Robolectric.buildActivity(RepeatClueActivity.class, started(detail, RepeatClueActivity.class))
				.setup().get();
		((EditText) repeat.findViewById(R.id.append_content)).setText("垃圾又堆起来了");
		tapAction(repeat);
		await(repeat::isFinishing);
		// Read by parent id, the clue yields two entries, with the re-submitted text at index 1.
		InformationListResponse branches = call(c -> ApiClient.getInformationByParentId(null, String.valueOf(clue.information.id), c));
		List<InformationVo> list = branches.response.getModule();
		assertEquals(2, list.size());
		assertEquals("垃圾又堆起来了", list.get(1).information.contentText);
	}

	@Test
	public void aCommentSentShowsInTheListAndAnEmptyOneIsRefused() throws Exception {
		User user = signUp(server, "13900007102");
		InformationVo clue = sendClue(user, "小区门口积水", 0);
		Activity from = Robolectric.setupActivity(FragmentActivity.class);
		ClueDetailActivity.launch(from, null, String.valueOf(clue.information.id), false, true, 0L, 0L, false);
		ClueDetailActivity detail = detail(from);

		detail.findViewById(R.id.comment_button).performClick();
		AddClueCommentActivity add = Robolectric.buildActivity(AddClueCommentActivity.class,
				started(detail, AddClueCommentActivity.class)).setup().get();
		// With the box empty, the action only toasts 内容不能为空 and the screen stays open. The second
		// tap, with text, sends the comment and finishes the screen.
		tapAction(add);
		assertEquals("内容不能为空", toast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.content)).setText("已经反映给物业了");
		tapAction(add);
		await(add::isFinishing);

		// The comment list is the RecyclerView inside the detail's view pager. The tab title must
		// show the new count, 评论 1.
		RecyclerView comments = (RecyclerView) detail.findViewById(R.id.view_pager).findViewById(R.id.rv_list);
		View row = row(comments, 0);
		assertEquals("已经反映给物业了", text(row, R.id.comment_item_reply));
		assertEquals("评论 1", text(detail.getWindow().getDecorView(), R.id.tab_comment));
		// findComments reads page 1 (10 rows) of the clue's comments, to check that the text also
		// reached the server.
		CommentPageResponse stored = call(c -> ApiClient.findComments(null, clue.information.id, 0, 1, 10, c));
		assertEquals("已经反映给物业了", stored.response.getModule().rows.get(0).contentText);
	}

	@Test
	public void aReplyNamesTheRepliedUserAndItsWriterDeletesIt() throws Exception {
		User author = signUp(server, "13900007108");
		InformationVo clue = sendClue(author, "菜市场门口乱停车", 0);
		String authorNick = author.getNickName();
		// The author comments through the API. A second user then signs up and becomes the current
		// user, so the author's comment belongs to someone else.
		CommentResponse first = call(c -> ApiClient.addComment(null, "希望交警来管管", String.valueOf(clue.information.id), author.getId(), "0",
				null, null, c));
		assertTrue(first.isSuccess());
		signUp(server, "13900007109");
		Activity from = Robolectric.setupActivity(FragmentActivity.class);
		ClueDetailActivity.launch(from, null, String.valueOf(clue.information.id), false, true, 0L, 0L, false);
		ClueDetailActivity detail = detail(from);
		RecyclerView comments = (RecyclerView) detail.findViewById(R.id.view_pager).findViewById(R.id.rv_list);

		row(comments, 0).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Tapping another user's comment offers reply but hides delete.
		assertEquals(View.GONE, menu.findViewById(R.id.delete_comment).getVisibility());
		menu.findViewById(R.id.reply_comment).performClick();
		AddClueCommentActivity reply = Robolectric.buildActivity(AddClueCommentActivity.class,
				started(detail, AddClueCommentActivity.class)).setup().get();
		((EditText) reply.findViewById(R.id.content)).setText("同意");
		tapAction(reply);
		await(reply::isFinishing);
		// The reply takes row 0 and names the replied user, as 回复@nickname：同意.
		await(() -> text(row(comments, 0), R.id.comment_item_reply).equals("回复@" + authorNick + "：同意"));

		row(comments, 0).performClick();
		menu = ShadowDialog.getLatestDialog();
		// The reply was written by the current user, so its menu shows delete. After deleting, the
		// author's comment is back at row 0 and the server holds one comment.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.delete_comment).getVisibility());
		menu.findViewById(R.id.delete_comment).performClick();
		await(() -> "希望交警来管管".equals(text(row(comments, 0), R.id.comment_item_reply)));
		CommentPageResponse stored = call(c -> ApiClient.findComments(null, clue.information.id, 0, 1, 10, c));
		assertEquals(1, stored.response.getModule().rows.size());
	}

	@Test
	public void aReportFromTheItemMenuReachesTheStandIn() throws Exception {
		User author = signUp(server, "13900007103");
		InformationVo clue = sendClue(author, "有人在河边烧垃圾", 0);
		// A second user signs up to report, so the clue is someone else's and the report entry is
		// offered.
		signUp(server, "13900007104");
		RecyclerView rows = square(null, "最新");
		View first = row(rows, 0);
		first.findViewById(R.id.operation_button).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.report).performClick();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
				started((Activity) rows.getContext(), ReportActivity.class)).setup().get();
		// The first reason is picked before submitting. The screen finishes and toasts 举报成功.
		report.findViewById(R.id.radio_button1).performClick();
		report.findViewById(R.id.tv_submit).performClick();
		await(report::isFinishing);
		assertEquals("举报成功", toast());
		// The stand-in keeps the report: the same user cannot report the clue twice.
		User reporter = App.getApplication().getCurrentUser();
		// The same report is sent again through the API as the current user, and the server
		// refuses it as a duplicate.
		BooleanResponse twice = call(c -> ApiClient.reportInformation(null, clue.information.id, 0, clue.information.publishDate,
				clue.information.mobile, 0, reporter.getId(), reporter.getMobile(), 2, c));
		assertEquals("您已举报过", twice.getErrorMessage());
	}

	@Test
	public void praiseAndFollowToggleAndComeBackOnTheNextRead() throws Exception {
		User author = signUp(server, "13900007105");
		InformationVo clue = sendClue(author, "公交站牌被撞歪了", 0);
		signUp(server, "13900007106");
		RecyclerView rows = square(null, "最新");
		TextView praise = (TextView) row(rows, 0).findViewById(R.id.praise_num);
		// Tapping the praise count toggles praise. The count is re-read from a freshly bound row
		// until it shows 1.
		praise.performClick();
		await(() -> "1".equals(text(row(rows, 0), R.id.praise_num)));
		row(rows, 0).findViewById(R.id.operation_button).performClick();
		// The concern entry of the item menu follows the clue; success shows 关注成功.
		ShadowDialog.getLatestDialog().findViewById(R.id.concern).performClick();
		await(() -> "关注成功".equals(toast()));

		// The detail lists the praiser.
		row(rows, 0).findViewById(R.id.content).performClick();
		ClueDetailActivity detail = detail((Activity) rows.getContext());
		RecyclerView praisers = null;
		// The praisers tab is found among the detail's fragments by its type, and its first row
		// must carry the current user's nickname.
		for (Fragment tab : detail.getSupportFragmentManager().getFragments()) {
			if (tab instanceof CluePraiseListFragment) {
				praisers = (RecyclerView) tab.getView().findViewById(R.id.rv_list);
			}
		}
		assertEquals(App.getApplication().getCurrentUser().getNickName(), text(row(praisers, 0), R.id.comment_item_name));

		// The followed clues, read back from the server, carry praiseState 1 and concernState 1
		// for this user.
		InformationPageResponse followed = call(c -> ApiClient.findConcerns(null, 1, 10, c));
		InformationVo read = followed.response.getModule().rows.get(0);
		assertEquals(clue.information.id, read.information.id);
		assertEquals(1, read.praiseState);
		assertEquals(1, read.concernState);

		// A new square screen loads the praised state from the server. Tapping praise there takes
		// it back, so the count returns to 0 and findInformations reports praiseState 0.
		RecyclerView again = square(null, "最新");
		row(again, 0).findViewById(R.id.praise_num).performClick();
		await(() -> "0".equals(text(row(again, 0), R.id.praise_num)));
		InformationPageResponse after = call(c -> ApiClient.findInformations(null, null, "990101", null, null, 1, 10, c));
		assertEquals(0, after.response.getModule().rows.get(0).praiseState);
	}

	@Test
	public void thePraiseListStopsWaitingWhenTheStandInRefusesIt() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// No clue with this id exists, so the server refuses the praise list. The fragment must
		// toast 线索不存在 and close its loading dialog rather than leave it showing.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, CluePraiseListFragment.newInstance(987654321L)).commitNow();
		await(() -> "线索不存在".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theAuthorDeletesHisClueFromHisList() throws Exception {
		User author = signUp(server, "13900007110");
		sendClue(author, "广告牌松动快掉了", 0);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		ClueListFragment mine = new ClueListFragment();
		// setMineListType lists the current user's own clues. Their item menu hides the report
		// entry.
		mine.setMineListType();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
		RecyclerView rows = (RecyclerView) mine.getView().findViewById(R.id.rv_list);
		row(rows, 0).findViewById(R.id.operation_button).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, menu.findViewById(R.id.report).getVisibility());
		menu.findViewById(R.id.delete).performClick();
		// The delete entry opens a confirmation dialog. Tapping its tq_dialog_cancel view is what
		// the test expects to lead to 删除成功, an empty list and no clue left on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.tq_dialog_cancel).performClick();
		await(() -> "删除成功".equals(toast()));
		assertEquals(0, ((ClueAdapter) rows.getAdapter()).getData().size());
		InformationPageResponse left = call(c -> ApiClient.findMyInformations(null, author.getId(), 1, 10, c));
		assertEquals(0, left.response.getModule().rows.size());
	}

	@Test
	public void aVoiceIsFetchedFromTheStandInAndPlayed() throws Exception {
		signUp(server, "13900007111");
		// The bytes only need to come back unchanged. They are sent base64-encoded without line
		// breaks, as a record attachment with a shown length of 00:03.
		byte[] recording = "ID3 a short recording".getBytes("UTF-8");
		UploadAttach voice = new UploadAttach();
		voice.fileName = "2020_01_02_03_04_05.mp3";
		voice.type = UploadAttach.TYPE_RECORD;
		voice.whenLong = "00:03";
		voice.data = Base64.encodeToString(recording, Base64.NO_WRAP);
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, "深夜工地施工噪音", "和平街道2号", 120.16, 30.28, 120.16,
				30.28, 0, 0, 0, new ArrayList<UploadAttach>(Collections.singletonList(voice)), c));
		assertTrue(sent.getErrorMessage(), sent.isSuccess());
		// Every media source reports a 3000 ms duration with no preparation delay, so playback can
		// count down from three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		RecyclerView rows = square(null, "最新");
		View row = row(rows, 0);
		assertEquals("00:03", text(row, R.id.record_time));
		row.findViewById(R.id.record_sound_play).performClick();
		// Fetched into the cache under the last segment of the stand-in's address for it.
		String url = ((ClueAdapter) rows.getAdapter()).getData().get(0).voiceAttachFiles.get(0).physicsFullFileName;
		// The cache name is "voice" followed by the URL's last segment, slash included. For a URL
		// ending in /a.mp3 that gives voice/a.mp3 under the base cache dir.
		File cached = new File(App.getApplication().getBaseCacheDir(), "voice" + url.substring(url.lastIndexOf('/')));
		await(cached::isFile);
		assertArrayEquals(recording, Files.readAllBytes(cached.toPath()));
		// Playing, the row counts down the time left. Playback starts only once the download is
		// handed on, so the clock moves in small steps until then.
		await(() -> {
			// Each poll moves the clock 100 ms. From 3000 ms the row reads 00:01 after roughly two
			// seconds of playback.
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			return "00:01".equals(text(row, R.id.record_time));
		});
	}

	@Test
	public void praisingWhileLoggedOutGoesToLogIn() throws Exception {
		User author = signUp(server, "13900007107");
		sendClue(author, "井盖松动", 0);
		// After logout, praising has no user, so the tap must start LoginActivity, which started
		// asserts.
		author.logout();
		RecyclerView rows = square(null, "最新");
		row(rows, 0).findViewById(R.id.praise_num).performClick();
		started((Activity) rows.getContext(), LoginActivity.class);
	}
}
