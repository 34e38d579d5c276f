/*
 * Drives the profile, street, settings, feedback and about screens under Robolectric against a
 * BackendServer started once for the class, then checks what the server holds through
 * Screens.read. The server and its users are shared by every test, so each test signs up with its
 * own mobile number and gets the app's current user back. Screens are reached by clicking a row,
 * taking the intent that click started and building that activity from it. Saves are triggered
 * with the action bar's button and awaited until the edit screen finishes.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.pick;
import static com.aldelin.linkage.ui.activity.Screens.read;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.ImagePicker;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/**
 * The profile, street, settings and about screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

	/**
	 * Shared by every test in the class; started before the first test and stopped after the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		// Set only after start, once the base URL is known; it is a JVM-wide property, so
		// stopServer clears it again.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** Opens what the profile screen starts for the row, types the text and taps the action bar's button. */
	private static void edit(PersonalInformationActivity profile, int row, Class<? extends Activity> type,
			String text) throws Exception {
		// The click only records a start request, since Robolectric launches nothing by itself;
		// started() takes the intent and checks its class, and setup() runs the built screen
		// through create, start and resume.
		profile.findViewById(row).performClick();
		Activity screen = Robolectric.buildActivity(type, started(profile, type)).setup().get();
		((EditText) screen.findViewById(R.id.content)).setText(text);
		// Saving waits on the server, so the screen finishing is the sign the answer came; await
		// fails after ten seconds and reports the last toast.
		tapAction((ActionBarActivity) screen);
		await(screen::isFinishing);
	}

	@Test
	public void profileGoesToTheServerAndComesBack() throws Exception {
		// The returned object is the app's current user, which the screens update as they save, so
		// later checks read it directly.
		User user = signUp(server, "13600000001");
		PersonalInformationActivity profile = Robolectric.setupActivity(PersonalInformationActivity.class);
		edit(profile, R.id.user_nick_layout, UpdateNickActivity.class, "老王");
		edit(profile, R.id.user_address_layout, UpdateAddressActivity.class, "和平路1号");

		// Gender is chosen in a dialog, not a screen: the latest dialog's woman row is tapped and
		// the profile label is polled until it reads 女.
		profile.findViewById(R.id.user_gender_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.woman_layout).performClick();
		await(() -> "女".equals(((TextView) profile.findViewById(R.id.user_gener)).getText().toString()));

		File head = File.createTempFile("head", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (OutputStream out = new FileOutputStream(head)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Granted before the head row is clicked, so that click can go on to start the picker.
		shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		profile.findViewById(R.id.user_head_layout).performClick();
		// The picker was started for a result; receiveResult hands back the temp JPEG's path under
		// ImagePicker.SELECTED_RESULT_KEY as if it had been chosen there.
		Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				ImagePicker.SELECTED_RESULT_KEY, new ArrayList<String>(Collections.singletonList(head.getPath()))));
		// The user object holds the local file path once the upload is done, while the server's
		// record keeps its own headerUrl, fetched below.
		await(() -> head.getPath().equals(user.getHeaderUrl()));

		UserBasicInfo held = read(user.getId());
		assertEquals("老王", held.nickName);
		assertEquals("和平路1号", held.address);
		assertEquals("女", held.gender);
		// That stored URL must serve the upload with status 200 and type image/jpeg.
		HttpURLConnection image = (HttpURLConnection) new URL(held.headerUrl).openConnection();
		assertEquals(200, image.getResponseCode());
		assertEquals("image/jpeg", image.getContentType());
	}

	@Test
	public void updateStreet() throws Exception {
		User user = signUp(server, "13600000002");
		PersonalInformationActivity profile = Robolectric.setupActivity(PersonalInformationActivity.class);
		// The department row opens UpdateOrganizationActivity, whose street row lists the streets
		// in a dialog that pick() waits on.
		profile.findViewById(R.id.user_department_layout).performClick();
		UpdateOrganizationActivity street = Robolectric.buildActivity(UpdateOrganizationActivity.class,
				started(profile, UpdateOrganizationActivity.class)).setup().get();
		street.findViewById(R.id.street_layout).performClick();
		pick("文化街道");
		tapAction(street);
		await(street::isFinishing);
		// The current user gets the street's name and the server its number: 99010103 for 文化街道,
		// where sign-up used 99010101.
		assertEquals("文化街道", user.getStreetOrgName());
		assertEquals("99010103", read(user.getId()).streetdepartmentNo);
	}

	@Test
	public void settingsSavePushAndLogOut() throws Exception {
		User user = signUp(server, "13600000003");
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// One tap saves the switch; messageSwit must then be 1 on the user object and on the
		// server alike.
		settings.findViewById(R.id.switch_button).performClick();
		await(() -> user.getMessageSwit() == 1);
		assertEquals(1, read(user.getId()).messageSwit);

		// Read before exit is tapped, because the request below has to send the session id that
		// was in use before logout.
		final String sid = user.getSid();
		final String id = user.getId();
		settings.findViewById(R.id.exit).performClick();
		// Logout shows on the user object at once, while the server's side of it is only awaited.
		assertFalse(user.isLogin());
		// Repeats getUserById with the old sid until the body contains IOE100-01; the \A delimiter
		// makes Scanner return the whole body as one token.
		await(() -> {
			HttpURLConnection held = (HttpURLConnection) new URL(server.getBaseUrl()
					+ "/api/clue/userDubboService/getUserById?id=" + id).openConnection();
			held.setRequestProperty("sid", sid);
			return new Scanner(held.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("IOE100-01");
		});

		// Logged out now, the feedback screen's history link must start LoginActivity; started()
		// fails on any other screen.
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		feedback.findViewById(R.id.tv_hisfeed).performClick();
		started(feedback, LoginActivity.class);
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// The whole label is compared, prefix included.
		assertEquals("当前版本：2.3.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
