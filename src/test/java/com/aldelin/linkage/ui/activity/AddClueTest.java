/*
 * Drives the add-clue screen and its helper screens under Robolectric as a user would, then checks
 * what the BackendServer received through HeldClues. Screens opened for a result are built from
 * the intent the add screen started, and their result is fed back with receiveResult; the gallery
 * picker and the microphone are replaced by a ready result intent and a ShadowAudioRecord source.
 * Drafts are checked by opening DraftActivity afresh. One server serves the whole class, reached
 * through the client's server property.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.tapAction;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.media.AudioRecordView;
import com.aldelin.linkage.util.ImagePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gridlink.BackendServer;
import gridlink.HeldClues;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Reporting a clue (text, photos, voice note, place, theme, visibility) and its drafts, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddClueTest {

	private static final String TEXT = "小区门口的垃圾已经堆了三天没人清理了";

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

	/** Opens the add-clue screen as the centre button does, with the permissions it asks for granted. */
	private static AddClueActivity launch() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// Granted before the screen is built, so its checks for storage, camera, microphone and
		// location pass.
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		AddClueActivity.launch(host, 0, null);
		// AddClueActivity.launch starts the screen from the host; the intent it started is fetched
		// with started and used to build the real screen, so the screen sees the extras launch put
		// in.
		return Robolectric.buildActivity(AddClueActivity.class, started(host, AddClueActivity.class)).setup().get();
	}

	/** Picks the place through the place screen, the device standing in 和平街道. */
	private static void choosePlace(AddClueActivity add) throws Exception {
		LocationManager manager = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The location gets the current time along with its coordinates and becomes the GPS
		// provider's last known location, with the provider enabled, so the place screen has a
		// position as soon as it asks.
		fix.setLatitude(30.28);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		add.findViewById(R.id.choose_location).performClick();
		// The add screen opens the place screen for a result; that intent builds the place screen
		// and is later used again to hand the result back.
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		ChooseLocationActivity choose = Robolectric.buildActivity(ChooseLocationActivity.class, request.intent)
				.setup().get();
		// Waits until the place screen has filled in the area for the position before the street
		// address is typed.
		await(() -> "东城区".equals(text(choose, R.id.area_name)));
		((EditText) choose.findViewById(R.id.address)).append("幸福小区南门");
		tapAction(choose);
		assertTrue(choose.isFinishing());
		shadowOf(add).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// The add screen shows city, area and typed address joined with no separator: 示范市 + 东城区 +
		// 幸福小区南门.
		assertEquals("示范市东城区幸福小区南门", text(add, R.id.choose_location));
	}

	/** Taps the theme named name in the theme choice. */
	private static void chooseTheme(AddClueActivity add, String name) {
		add.findViewById(R.id.theme_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row, which takes the click only if
			// the adapter gave it a listener; every row whose label matches is clicked, with no
			// early exit.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.theme_label)).getText().toString())) {
				row.performClick();
			}
		}
		assertEquals(name, text(add, R.id.theme_label));
	}

	/** Picks the private option on the visibility screen and hands its result back. */
	private static void choosePrivate(AddClueActivity add) {
		add.findViewById(R.id.clue_public_state).performClick();
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, request.intent).setup().get();
		options.findViewById(R.id.private_layout).performClick();
		// The private option ends the options screen with its result, which is handed straight
		// back to the add screen here.
		shadowOf(add).receiveResult(request.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
	}

	/** Hands the paths to the screen as the gallery picker does. */
	private static void pickPhotos(AddClueActivity add, String... paths) {
		add.findViewById(R.id.btn_gallery).performClick();
		Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
		ArrayList<String> list = new ArrayList<String>();
		for (String path : paths) {
			list.add(path);
		}
		// The picker screen never runs: its result, a RESULT_OK intent carrying the paths under
		// SELECTED_RESULT_KEY, is delivered as if it had.
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.SELECTED_RESULT_KEY, list));
	}

	private static String photo(String name) throws Exception {
		// nanoTime in the name keeps each call's file distinct; files go in the JVM temp directory
		// and are removed when it exits.
		File photo = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".jpg");
		photo.deleteOnExit();
		try (OutputStream out = new FileOutputStream(photo)) {
			// A real 40 by 30 JPEG at quality 90 is written, so whatever reads the path finds a
			// decodable image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo.getPath();
	}

	/** Holds the record button for about a second while the microphone hears a tone. */
	private static void recordVoice(AddClueActivity add) throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads, so the tone carries on without a jump from one buffer
			// to the next.
			private int sample;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++, sample++) {
					// A 440 Hz sine at amplitude 8000 sampled at 8000 Hz: sample 0 is 0 and sample
					// 2 comes to about 5100.
					audioData[offsetInShorts + i] = (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 8000));
				}
				// As fast as a microphone at 8000 Hz gives them.
				try {
					// Eight samples per millisecond at 8000 Hz, so a read of 1600 samples sleeps
					// 200 ms; an interrupt returns -1 instead of a count.
					Thread.sleep(sizeInShorts / 8);
				} catch (InterruptedException e) {
					return -1;
				}
				return sizeInShorts;
			}
		});
		add.findViewById(R.id.btn_record).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.record_layout).getVisibility());
		AudioRecordView record = (AudioRecordView) add.findViewById(R.id.record);
		long now = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advancing the main looper 100 ms past the long-press timeout lets the held touch count
		// as a long press; the test then waits for mask_view to show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		await(() -> add.findViewById(R.id.mask_view).getVisibility() == View.VISIBLE);
		long started = System.currentTimeMillis();
		// Waits over a second of wall-clock time, since the source above paces its reads against
		// the real clock, not the looper's.
		await(() -> System.currentTimeMillis() - started > 1000);
		// The up event keeps the down event's time and position, so it ends the same gesture.
		record.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, add.findViewById(R.id.record_source).getVisibility());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void clueWithTwoPhotosAndAVoiceNoteReachesTheBackend() throws Exception {
		User user = signUp(server, "13900000091");
		AddClueActivity add = launch();
		((EditText) add.findViewById(R.id.content)).setText(TEXT);
		choosePlace(add);
		chooseTheme(add, "市容市貌");
		String first = photo("first");
		String second = photo("second");
		pickPhotos(add, first, second);
		recordVoice(add);

		// Publishing is waited for until the screen finishes; it must then have shown the success
		// toast and started MainActivity on the square tab.
		tapAction(add);
		await(add::isFinishing);
		assertEquals(add.getString(R.string.add_information_success), toast());
		Intent main = shadowOf(add).getNextStartedActivity();
		assertEquals("com.aldelin.linkage.ui.activity.MainActivity", main.getComponent().getClassName());
		assertEquals(MainActivity.TAB_SQUARE, main.getStringExtra(MainActivity.KEY_TARGET_TAG));

		// The clue as the backend got it: fields under information, theme name and attachments
		// beside it. y holds the latitude 30.28 within 0.0005, and userShowState is 0 because
		// visibility was left untouched here.
		JsonObject vo = HeldClues.of(server).get(0);
		JsonObject information = vo.getAsJsonObject("information");
		assertEquals(TEXT, information.get("contentText").getAsString());
		assertEquals("示范市东城区幸福小区南门", information.get("address").getAsString());
		assertEquals("99010101", information.get("departmentNo").getAsString());
		assertEquals(30.28, information.get("y").getAsDouble(), 0.0005);
		assertEquals("市容市貌", vo.get("themeContentName").getAsString());
		assertEquals(0, information.get("userShowState").getAsInt());
		JsonArray images = vo.getAsJsonArray("imgAttachFiles");
		assertEquals(2, images.size());
		// Photos keep their base file names and the order in which they were picked.
		assertEquals(new File(first).getName(), images.get(0).getAsJsonObject().get("fileName").getAsString());
		assertEquals(new File(second).getName(), images.get(1).getAsJsonObject().get("fileName").getAsString());
		JsonArray voices = vo.getAsJsonArray("voiceAttachFiles");
		assertEquals(1, voices.size());
		assertTrue(voices.get(0).getAsJsonObject().get("fileName").getAsString().endsWith(".mp3"));

		// Listed in "my clues" and in its theme's list of the street's county.
		InformationPageResponse mine = Screens.call(c -> ApiClient.findMyInformations(null, user.getId(), 1, 10, c));
		assertEquals(TEXT, mine.response.getModule().rows.get(0).information.contentText);
		// Both lists are read at page 1 with ten rows, and the new clue must be the first row of
		// each.
		InformationPageResponse theme = Screens.call(c -> ApiClient.findInformations(null, null, "990101", "3", null, 1, 10, c));
		assertEquals(TEXT, theme.response.getModule().rows.get(0).information.contentText);
	}

	@Test
	public void draftSavedOnExitReopensWithItsFieldsAndIsGoneOnceSent() throws Exception {
		signUp(server, "13900000092");
		AddClueActivity add = launch();
		((EditText) add.findViewById(R.id.content)).setText(TEXT);
		choosePlace(add);
		chooseTheme(add, "治安隐患");
		choosePrivate(add);
		assertEquals(add.getString(R.string.clue_private), text(add, R.id.clue_public_state));

		// Back on a filled-in screen opens a dialog; its tq_dialog_cancel button is the one that
		// keeps the draft, as the success toast shows.
		add.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.tq_dialog_cancel).performClick();
		assertTrue(add.isFinishing());
		assertEquals(add.getString(R.string.save_draft_success), toast());

		DraftActivity drafts = Robolectric.setupActivity(DraftActivity.class);
		ListView list = (ListView) drafts.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(TEXT, ((TextView) row.findViewById(R.id.draft_content)).getText().toString());
		// Tapping a draft row starts the add screen, which is built from that intent so the
		// draft's fields load into it.
		row.performClick();
		AddClueActivity reopened = Robolectric.buildActivity(AddClueActivity.class,
				started(drafts, AddClueActivity.class)).setup().get();
		assertEquals(TEXT, text(reopened, R.id.content));
		assertEquals("示范市东城区幸福小区南门", text(reopened, R.id.choose_location));
		assertEquals(add.getString(R.string.clue_private), text(reopened, R.id.clue_public_state));
		// The theme label is waited for, while the other fields are read straight after setup.
		await(() -> "治安隐患".equals(text(reopened, R.id.theme_label)));

		tapAction(reopened);
		await(reopened::isFinishing);
		JsonObject information = HeldClues.of(server).get(0).getAsJsonObject("information");
		assertEquals(TEXT, information.get("contentText").getAsString());
		// themeContentId and userShowState 1 show that the draft kept its theme and the private
		// choice through to sending.
		assertEquals(2, information.get("themeContentId").getAsLong());
		assertEquals(1, information.get("userShowState").getAsInt());
		drafts = Robolectric.setupActivity(DraftActivity.class);
		// Sending a reopened draft removes it: a fresh draft list is empty and shows ll_reload.
		assertEquals(0, ((ListView) drafts.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, drafts.findViewById(R.id.ll_reload).getVisibility());
	}

	@Test
	public void privateChoiceOutlivesARecreatedScreen() throws Exception {
		signUp(server, "13900000096");
		AddClueActivity add = launch();
		((EditText) add.findViewById(R.id.content)).setText(TEXT);
		choosePlace(add);
		chooseTheme(add, "治安隐患");
		choosePrivate(add);

		Bundle state = new Bundle();
		// Saves the screen's state into a bundle and rebuilds the screen from the same intent with
		// it, as Android does on recreation; the private label and the value sent must both
		// survive.
		add.onSaveInstanceState(state);
		AddClueActivity restored = Robolectric.buildActivity(AddClueActivity.class, add.getIntent()).setup(state).get();
		assertEquals(add.getString(R.string.clue_private), text(restored, R.id.clue_public_state));
		tapAction(restored);
		await(restored::isFinishing);
		assertEquals(1, HeldClues.of(server).get(0).getAsJsonObject("information").get("userShowState").getAsInt());
	}

	@Test
	public void draftsAreCappedAtFiveAndDeletedTogetherInEditMode() throws Exception {
		signUp(server, "13900000094");
		// Six drafts for one user: the first five are saved and the sixth gets save_draft_failed,
		// so the list holds five.
		for (int i = 1; i <= 6; i++) {
			AddClueActivity add = launch();
			((EditText) add.findViewById(R.id.content)).setText("草稿" + i);
			add.onBackPressed();
			ShadowDialog.getLatestDialog().findViewById(R.id.tq_dialog_cancel).performClick();
			assertTrue(add.isFinishing());
			assertEquals(add.getString(i <= 5 ? R.string.save_draft_success : R.string.save_draft_failed), toast());
		}

		DraftActivity drafts = Robolectric.setupActivity(DraftActivity.class);
		ListView list = (ListView) drafts.findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		// tapAction on the draft list turns on edit mode; select all, delete and the dialog's
		// confirm empty the list both in place and in a freshly opened list.
		tapAction(drafts);
		drafts.findViewById(R.id.select_all).performClick();
		drafts.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tq_dialog_cancel).performClick();
		assertEquals(0, list.getAdapter().getCount());
		drafts = Robolectric.setupActivity(DraftActivity.class);
		assertEquals(0, ((ListView) drafts.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void publishingIsRefusedWithoutTextPlaceOrLoginAndPhotosAreCapped() throws Exception {
		// Counted first, so the last line can show that no refused attempt reached the backend.
		int held = HeldClues.of(server).size();
		App.getApplication().getCurrentUser().logout();
		AddClueActivity add = launch();
		((EditText) add.findViewById(R.id.content)).setText(TEXT);
		add.findViewById(R.id.choose_location).performClick();
		// The place result is handed back with its extras written directly, without running the
		// place screen.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("tag_location", "幸福小区南门").putExtra("tag_longitude", 120.17)
						.putExtra("tag_latitude", 30.29).putExtra("tag_department_no", "990101")
						.putExtra("tag_org_name", "东城区"));
		tapAction(add);
		// With no user logged in, publishing stops at please_login and the login screen is
		// started.
		assertEquals(add.getString(R.string.please_login), toast());
		started(add, LoginActivity.class);

		// After signing up, a fresh screen checks the next refusals in turn: no text gives
		// content_empty, then text with no place gives choose_location_empty.
		signUp(server, "13900000093");
		add = launch();
		tapAction(add);
		assertEquals(add.getString(R.string.content_empty), toast());
		((EditText) add.findViewById(R.id.content)).setText(TEXT);
		tapAction(add);
		assertEquals(add.getString(R.string.choose_location_empty), toast());

		String photo = photo("photo");
		// The same path four times counts as four photos: reopening the gallery asks for at most 2
		// more, 6 minus 4.
		pickPhotos(add, photo, photo, photo, photo);
		add.findViewById(R.id.btn_gallery).performClick();
		assertEquals(2, shadowOf(add).getNextStartedActivityForResult().intent
				.getIntExtra("max_count", 0));
		// Two more make six; gallery and camera are then both refused, with the limit 6 in the
		// toast.
		pickPhotos(add, photo, photo);
		add.findViewById(R.id.btn_gallery).performClick();
		assertEquals(add.getString(R.string.errcode_attach_max_image, 6), toast());
		add.findViewById(R.id.btn_camera).performClick();
		assertEquals(add.getString(R.string.errcode_attach_max_image, 6), toast());
		assertEquals(held, HeldClues.of(server).size());
	}
}
