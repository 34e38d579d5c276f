/*
 * Checks that the my-comments and my-concern screens list content the user created. The content is
 * made through ApiClient calls in the way the posting screens make it, and the screens are then
 * opened directly. A BackendServer serves the class and is found by the API client through a
 * system property; each test signs up its own user. Helpers pick the list on a given pager tab and
 * wait for its first row.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.call;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.NewsMyCommentsResponse;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.api.response.TopicPageResponse;

import gridlink.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My comments (the news tab) and what I follow, as the mine tab opens them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {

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

	/** Sends a clue as AddClueActivity does; returns its id. */
	private static long sendClue(User user, String text) throws Exception {
		BooleanResponse sent = call(c -> ApiClient.addInformation(null, text, "和平街道1号", 120.16, 30.28, 120.16, 30.28,
				0, 0, 0, null, c));
		assertTrue(sent.isSuccess());
		InformationPageResponse mine = call(c -> ApiClient.findMyInformations(null, user.getId(), 1, 10, c));
		// Reads page 1 of the user's clues and takes row 0; callers pass a freshly signed-up user,
		// so this is the clue just sent.
		return mine.response.getModule().rows.get(0).information.id;
	}

	/** Posts a topic as AddTopicActivity does; returns its id. */
	private static long postTopic(String text) throws Exception {
		BooleanResponse posted = call(c -> ApiClient.addCasualTalk(null, text, "990101", 11, null, c));
		assertTrue(posted.isSuccess());
		TopicPageResponse mine = call(c -> ApiClient.findMyCasualTalks(null, 1, 10, c));
		// Takes row 0 of page 1 of the current user's topics, which for a fresh user is the topic
		// just posted.
		return mine.response.getModule().rows.get(0).casualTalk.id;
	}

	/** The list on the page of a tabbed screen (my comments, my concern). */
	private static RecyclerView page(Activity screen, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
		// Switches to the tab before reading its fragment's view, so that page is the current one.
		pager.setCurrentItem(position);
		return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView()
				.findViewById(R.id.rv_list);
	}

	/** The text of the view in the first row, once the list shows one. */
	private static String first(RecyclerView rows, int id) throws Exception {
		// Row 0 is read only once it is bound and contains the requested view.
		await(() -> rows.findViewHolderForAdapterPosition(0) != null
				&& rows.findViewHolderForAdapterPosition(0).itemView.findViewById(id) != null);
		return ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void myCommentsScreenListsMyNewsCommentsOnItsThirdTab() throws Exception {
		User me = signUp(server, "13900000021");
		NewsMyCommentsResponse sent = call(c -> ApiClient.addNewsComment(null, "201", "1", "试点好", me.getId(), "0",
				null, c));
		// A refused comment fails here with the server's error message.
		assertTrue(sent.getErrorMessage(), sent.isSuccess());

		MyCommentActivity comments = Robolectric.setupActivity(MyCommentActivity.class);
		ViewPager pager = (ViewPager) comments.findViewById(R.id.view_pager);
		// The third tab, index 2, carries the new_information title and holds the news comments.
		assertEquals(comments.getString(R.string.new_information), pager.getAdapter().getPageTitle(2).toString());
		assertEquals("试点好", first(page(comments, 2), R.id.content1));
	}

	@Test
	public void myConcernListsTheCluesAndTopicsIFollow() throws Exception {
		User me = signUp(server, "13900000022");
		long clue = sendClue(me, "路边违章停车");
		long topic = postTopic("楼下新开了菜市场");

		// Following them, as the item menu does, lists them under my concern.
		BooleanResponse followed = call(c -> ApiClient.addConcern(null, clue, me.getId(), c));
		assertTrue(followed.getErrorMessage(), followed.isSuccess());
		followed = call(c -> ApiClient.addCasualTalkConcern(null, topic, me.getId(), c));
		assertTrue(followed.getErrorMessage(), followed.isSuccess());
		MyConcernActivity concern = Robolectric.setupActivity(MyConcernActivity.class);
		// Clues appear on tab 0 and topics on tab 1; endsWith allows for text that the row puts
		// before the sent content.
		assertTrue(first(page(concern, 0), R.id.content).endsWith("路边违章停车"));
		assertTrue(first(page(concern, 1), R.id.content).endsWith("楼下新开了菜市场"));
	}
}
