/*
 * Runs the topic screens and the square's TopicListFragment under Robolectric against a
 * BackendServer, checking that topics and comments typed in come back in the lists. Each test
 * signs up a fresh user with a numbered mobile, and chooseArea first puts the app in area 990101,
 * where the themes used here belong. Lists are read through the BaseQuickAdapter behind
 * R.id.rv_list once they hold enough items. Data the screens under test do not make is posted
 * straight through ApiClient.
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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.TopicPageResponse;
import com.aldelin.linkage.ui.fragment.TopicListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Topics: posting in a theme, the detail with comments and replies, searching, against the
 * backend stand-in (theme 11 邻里生活 and 12 建言献策 serve area 东城区 990101).
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	/**
	 * Shared by every test in the class; started before the first test and stopped after the last.
	 */
	private static BackendServer server;
	/**
	 * Counts sign-ups across the class, so each test gets a number no other test used.
	 */
	private static int mobiles;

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
	public void chooseArea() {
		// Set before every test because posting needs an area: with none, AddTopicActivity starts
		// SelectAreaActivity and finishes, as the last test shows.
		App.getApplication().getAreaSpecialEntity().departmentNo = "990101";
	}

	private static void signUpNew() throws Exception {
		// %04d pads the counter to four digits, so the first call signs up 13800000001 and the
		// second 13800000002.
		signUp(server, "1380000" + String.format("%04d", ++mobiles));
	}

	private static void post(String text, long themeId) throws Exception {
		// Posts as the current user in area 990101; Screens.call fails the test if an error comes
		// back instead.
		BooleanResponse added = call(c -> ApiClient.addCasualTalk(null, text, "990101", themeId, null, c));
		assertTrue(added.getErrorMessage(), added.isSuccess());
	}

	/** The items a list screen shows, once it has loaded at least min of them. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> rows(View screen, int min) throws Exception {
		// Waits until the adapter exists and its data has at least min items, then returns that
		// data; with min 0 it only waits for the adapter.
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_list);
		await(() -> list.getAdapter() != null && ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData().size() >= min);
		return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
	}

	private static List<String> texts(List<TopicVo> topics) {
		List<String> texts = new ArrayList<String>();
		for (TopicVo topic : topics) {
			texts.add(topic.casualTalk.contentText);
		}
		return texts;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void aTopicPostedInAThemeShowsInThatThemesList() throws Exception {
		signUpNew();
		// Opens theme 11 with the intent its own getIntent builds, so the create button knows the
		// theme.
		TopicThemeListActivity theme = open(TopicThemeListActivity.class,
				TopicThemeListActivity.getIntent(App.getApplication(), 11, "邻里生活"));
		theme.findViewById(R.id.topic_create).performClick();
		AddTopicActivity add = open(AddTopicActivity.class, started(theme, AddTopicActivity.class));
		// The theme label is filled in from the theme passed on, so it is awaited before typing.
		await(() -> "邻里生活".equals(((TextView) add.findViewById(R.id.theme_label)).getText().toString()));
		((EditText) add.findViewById(R.id.content)).setText("楼下新开了一家面包店");
		tapAction(add);
		await(add::isFinishing);
		// Once posted, the screen sends the user to MainActivity with the square tab as target.
		Intent home = shadowOf(add).getNextStartedActivity();
		assertEquals("com.aldelin.linkage.ui.activity.MainActivity", home.getComponent().getClassName());
		assertEquals(MainActivity.TAB_SQUARE, home.getStringExtra(MainActivity.KEY_TARGET_TAG));

		TopicPageResponse mine = call(c -> ApiClient.findMyCasualTalks(null, 1, 10, c));
		// The fresh user has posted only this topic, so row 0 is it, and it carries the theme's
		// name.
		assertEquals("邻里生活", mine.response.getModule().rows.get(0).casualTalk.themeContentName);
		// A new theme screen is opened so the list is loaded again from the server.
		List<TopicVo> listed = rows(open(TopicThemeListActivity.class,
				TopicThemeListActivity.getIntent(App.getApplication(), 11, "邻里生活")).getWindow().getDecorView(), 1);
		assertTrue(texts(listed).contains("楼下新开了一家面包店"));

		// The square's topic page: the theme tab's list, made as ThemeLabelFragment makes it.
		AppCompatActivity square = Robolectric.setupActivity(AppCompatActivity.class);
		TopicListFragment tab = new TopicListFragment();
		tab.setPublicListType("11", "邻里生活");
		square.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		assertTrue(texts(rows(tab.getView(), 1)).contains("楼下新开了一家面包店"));
		TopicListFragment otherTab = new TopicListFragment();
		otherTab.setPublicListType("12", "建言献策");
		square.getSupportFragmentManager().beginTransaction().add(android.R.id.content, otherTab).commitNow();
		// Theme 12 may list nothing, so rows is asked for at least 0 items; the idle before it
		// lets the load come back first.
		await(() -> otherTab.getView().findViewById(R.id.rv_list) != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(texts(TopicTest.<TopicVo>rows(otherTab.getView(), 0)).contains("楼下新开了一家面包店"));
	}

	@Test
	public void aCommentAndAReplyShowUnderTheTopic() throws Exception {
		signUpNew();
		// Posted through ApiClient so that the theme 12 list has a row to open.
		post("周末社区有义诊", 12);
		TopicThemeListActivity theme = open(TopicThemeListActivity.class,
				TopicThemeListActivity.getIntent(App.getApplication(), 12, "建言献策"));
		RecyclerView list = (RecyclerView) theme.findViewById(R.id.rv_list);
		rows(theme.getWindow().getDecorView(), 1);
		// The click is taken by the row's root_view, which starts TopicCommentActivity.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
		TopicCommentActivity detail = open(TopicCommentActivity.class, started(theme, TopicCommentActivity.class));
		await(() -> ((TextView) detail.findViewById(R.id.content)).getText().toString().endsWith("周末社区有义诊"));

		detail.findViewById(R.id.comment_button).performClick();
		AddTopicCommentActivity comment = open(AddTopicCommentActivity.class, started(detail, AddTopicCommentActivity.class));
		((EditText) comment.findViewById(R.id.content)).setText("几点开始？");
		tapAction(comment);
		await(comment::isFinishing);
		// rows on the detail's decor view finds its comment list, whose first item must be the new
		// comment.
		List<Comment> comments = rows(detail.getWindow().getDecorView(), 1);
		assertEquals("几点开始？", comments.get(0).contentText);
		// comment_text shows the comment count, now 1.
		assertEquals("1", ((TextView) detail.findViewById(R.id.comment_text)).getText().toString());

		RecyclerView commentList = (RecyclerView) detail.findViewById(R.id.rv_list);
		// The detail screen takes no second tap within a second of the last one.
		Thread.sleep(1000);
		commentList.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The comment's dialog offers reply; idleFor then runs tasks posted up to 400 ms ahead,
		// and the reply screen is only started after that.
		ShadowDialog.getLatestDialog().findViewById(R.id.reply_comment).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent replying = started(detail, AddTopicCommentActivity.class);
		// comment_type 1 is asked for here, where a plain comment is opened with 0 in a later
		// test.
		assertEquals(1, replying.getIntExtra("comment_type", -1));
		AddTopicCommentActivity reply = open(AddTopicCommentActivity.class, replying);
		((EditText) reply.findViewById(R.id.content)).setText("上午九点");
		tapAction(reply);
		await(reply::isFinishing);
		// A second item means the reply has loaded; the reply is item 0, and its replyNickName is
		// the first comment's author.
		await(() -> rows(detail.getWindow().getDecorView(), 1).size() == 2);
		Comment answer = TopicTest.<Comment>rows(detail.getWindow().getDecorView(), 2).get(0);
		assertEquals("上午九点", answer.contentText);
		assertEquals(1, answer.commentType);
		assertEquals(comments.get(0).commentNickName, answer.replyNickName);
	}

	@Test
	public void aSearchFindsOnlyTheTopicsHoldingTheWords() throws Exception {
		signUpNew();
		post("小区停车位太少", 11);
		post("公园里的樱花开了", 11);
		TopicSearchActivity search = open(TopicSearchActivity.class, new Intent(App.getApplication(), TopicSearchActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		// mUserName is the search box, reached as a field of the activity.
		search.mUserName.setText("停车");
		search.findViewById(R.id.btSearch).performClick();
		// The results are in the screen's first fragment, whose view holds rv_list.
		View content = search.getSupportFragmentManager().getFragments().get(0).getView();
		List<TopicVo> found = rows(content, 1);
		// A further idle lets any more rows arrive, so a size of 1 shows the topic without 停车 was
		// left out.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, found.size());
		assertEquals("小区停车位太少", found.get(0).casualTalk.contentText);
	}

	@Test
	public void anEmptyTopicOrCommentIsNotSent() throws Exception {
		signUpNew();
		AddTopicActivity add = open(AddTopicActivity.class, new Intent(App.getApplication(), AddTopicActivity.class));
		((EditText) add.findViewById(R.id.content)).setText("   ");
		tapAction(add);
		assertEquals(add.getString(R.string.content_empty), toast());
		assertFalse(add.isFinishing());

		AddTopicCommentActivity comment = open(AddTopicCommentActivity.class,
				new Intent(App.getApplication(), AddTopicCommentActivity.class).putExtra("topic_id", "1").putExtra("comment_type", 0));
		// The comment screen is tried with nothing typed at all.
		tapAction(comment);
		assertEquals(comment.getString(R.string.content_empty), toast());
		assertFalse(comment.isFinishing());
	}

	@Test
	public void postingLoggedOutOpensTheLoginAndWithoutAnAreaTheAreaChoice() throws Exception {
		// Logged out, both screens start LoginActivity instead of sending, and the topic screen
		// stays open.
		App.getApplication().getCurrentUser().logout();
		AddTopicActivity add = open(AddTopicActivity.class, new Intent(App.getApplication(), AddTopicActivity.class));
		((EditText) add.findViewById(R.id.content)).setText("有人一起跑步吗");
		tapAction(add);
		started(add, LoginActivity.class);
		assertFalse(add.isFinishing());

		AddTopicCommentActivity comment = open(AddTopicCommentActivity.class,
				new Intent(App.getApplication(), AddTopicCommentActivity.class).putExtra("topic_id", "1").putExtra("comment_type", 0));
		((EditText) comment.findViewById(R.id.content)).setText("好");
		tapAction(comment);
		started(comment, LoginActivity.class);

		// With no area, AddTopicActivity leaves for SelectAreaActivity at once, before anything is
		// typed.
		App.getApplication().getAreaSpecialEntity().departmentNo = null;
		AddTopicActivity noArea = open(AddTopicActivity.class, new Intent(App.getApplication(), AddTopicActivity.class));
		started(noArea, SelectAreaActivity.class);
		assertTrue(noArea.isFinishing());
	}
}
