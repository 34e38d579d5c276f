/*
 * Covers picking the area shown, keeping preference objects apart by prefix, and sending feedback
 * with a photo, using Robolectric screens that talk to a BackendServer started once for the class.
 * The area test taps counties in SelectAreaActivity's expandable list through tapCounty, reads the
 * chosen department number back from the application, and then picks an earlier area again from
 * the history row. The feedback test types text and feeds back a JPEG as a picker result. It then
 * submits, opens the feedback history and checks two of its detail screens. This class has no
 * per-test logout or area reset.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.prefs.Prefs;
import com.aldelin.ninegrid.NineGridView;
import com.aldelin.linkage.util.ImagePicker;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Changing the area shown and giving feedback, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAreaTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed in, and the client gets the real address from getBaseUrl.
		server = BackendServer.start(0);
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// Clearing the property before stopping the server keeps later classes from using the
		// address of a stopped server.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** Taps the county at index in the expanded city of the area screen, once it is listed. */
	private static void tapCounty(SelectAreaActivity select, int index) throws Exception {
		ExpandableListView list = (ExpandableListView) select.findViewById(R.id.listview);
		// The cities load asynchronously, so the list is not touched until at least one group
		// exists.
		await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		// Tapping a group header toggles it, so it is tapped only while collapsed; the flat
		// position passed skips any header views.
		if (!list.isGroupExpanded(0)) {
			list.performItemClick(null, list.getHeaderViewsCount(), 0);
		}
		await(() -> list.isGroupExpanded(0));
		// Each child row holds three county cells, so index picks row index / 3 and cell index %
		// 3: index 1 gives row 0, cell area1, and index 4 would give row 1, cell area1.
		View row = list.getExpandableListAdapter().getChildView(0, index / 3, false, null, list);
		row.findViewById(new int[]{R.id.area0, R.id.area1, R.id.area2}[index % 3]).performClick();
		// A pick is complete only when the area screen finishes itself.
		assertTrue(select.isFinishing());
	}

	@Test
	public void changeAreaAndPickItAgainFromTheHistory() throws Exception {
		// Indexes 0 and 1 of the first city pick 990101 and then 990102, so both areas are in the
		// history before it is read.
		tapCounty(Robolectric.setupActivity(SelectAreaActivity.class), 0);
		assertEquals("990101", App.getApplication().getAreaSpecialEntity().departmentNo);
		tapCounty(Robolectric.setupActivity(SelectAreaActivity.class), 1);
		assertEquals("990102", App.getApplication().getAreaSpecialEntity().departmentNo);

		SelectAreaActivity select = Robolectric.setupActivity(SelectAreaActivity.class);
		// Child 0 of the history group is expected to be 东城区, the area of the first pick; tapping
		// it sets 990101 again without opening the county list.
		TextView history = (TextView) ((ViewGroup) select.findViewById(R.id.area_history_group)).getChildAt(0);
		assertEquals("东城区", history.getText().toString());
		history.performClick();
		assertEquals("990101", App.getApplication().getAreaSpecialEntity().departmentNo);
	}

	@Test
	public void storesWithOtherPrefixesKeepTheirOwnObjectUnderOneKey() {
		// The same key is written under two prefixes, and the later write to "second" must not
		// change what "first" returns.
		Prefs.of("first").putObject("area", "990101");
		Prefs.of("second").putObject("area", "990102");
		assertEquals("990101", Prefs.of("first").getObject("area", null));
	}

	@Test
	public void feedbackWithAPhotoIsListedWithTheReplies() throws Exception {
		signUp(server, "13900000001");
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.content)).setText("页面加载太慢");
		// A real 40×40 JPEG is written to disk, because the picker result hands over only a file
		// path.
		File photo = File.createTempFile("photo", ".jpg");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Storage and camera permissions are granted before the gallery button is tapped.
		shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		feedback.findViewById(R.id.btn_gallery).performClick();
		// The gallery button starts a picker for a result; its intent is answered with RESULT_OK
		// and a one-path list under ImagePicker.SELECTED_RESULT_KEY, the way the picker would
		// answer.
		Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
		shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				ImagePicker.SELECTED_RESULT_KEY, new ArrayList<String>(Collections.singletonList(photo.getPath()))));
		tapAction(feedback);
		// Submitting sends the text and photo, and the screen finishes only after that; await
		// polls until it does.
		await(feedback::isFinishing);

		// The finished feedback screen is still used to start the history list.
		feedback.findViewById(R.id.tv_hisfeed).performClick();
		HisFeedBackListActivity list = Robolectric.buildActivity(HisFeedBackListActivity.class,
				started(feedback, HisFeedBackListActivity.class)).setup().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_list);
		// Waits for a third bound row; row 0 is expected to be the new feedback with no answer,
		// and row 2 an answered one.
		await(() -> rows.findViewHolderForAdapterPosition(2) != null);
		assertEquals("页面加载太慢", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.feedback_content));
		assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.is_answer).getVisibility());
		assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.is_answer).getVisibility());

		HisFeedBackListDetailActivity mine = detail(list, rows, 0);
		// The nine-grid of the new feedback holds exactly one picture, the photo that was
		// attached.
		await(() -> ((NineGridView) mine.findViewById(R.id.nineGrid)).getChildCount() == 1);
		HisFeedBackListDetailActivity answered = detail(list, rows, 2);
		// The answered feedback's detail screen shows the reply text once it has loaded.
		await(() -> text(answered.getWindow().getDecorView(), R.id.tv_dfbDetail).startsWith("您好，线索提交后由所属街道受理"));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the detail screen of the history row, as tapping it does. */
	private static HisFeedBackListDetailActivity detail(Activity list, RecyclerView rows, int position) {
		// Like the other navigations, the detail screen is built from the intent that the tap
		// started.
		rows.findViewHolderForAdapterPosition(position).itemView.performClick();
		return Robolectric.buildActivity(HisFeedBackListDetailActivity.class,
				started(list, HisFeedBackListDetailActivity.class)).setup().get();
	}
}
