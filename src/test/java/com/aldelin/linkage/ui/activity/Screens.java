package com.aldelin.linkage.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GatewayResult;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.DesEncryptor;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.StringUtils;

import gridlink.BackendServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * What the screen tests share: waiting on the main looper, the shown toast, taps and a signed-up user.
 */
final class Screens {

	static final String PASSWORD = "secret1";

	private Screens() {
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	static void await(Callable<Boolean> condition) throws Exception {
		// Deadline in wall-clock time, since the requests answer from other threads: 10000 ms is
		// the ten seconds the doc names.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks posted to the main looper, where request callbacks are delivered,
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Gives the request threads time to answer between rounds instead of spinning.
			Thread.sleep(10);
		}
		// The latest toast text goes into the failure message to help tell why the condition never
		// held.
		fail("timed out; last toast: " + toast());
	}

	/** Text of the latest toast (ToastUtil shows it in its own layout). */
	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown; the text is read from the toast_msg view of the
		// toast's layout, not from the Toast itself.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	/** The activity just started from the given one, checked to be of the given class. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// Takes the intent off Robolectric's queue, so a second call sees the next started
		// activity, not this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the button on the right of the screen's action bar. */
	static void tapAction(ActionBarActivity activity) {
		activity.getActionBarHost().getRightView().getChildAt(0).performClick();
	}

	/** Taps the row named name in the organisation dialog, once the dialog lists it. */
	static void pick(final String name) throws Exception {
		// One-slot array because the lambda can only capture effectively final locals; after await
		// it holds the matching row.
		final TextView[] row = new TextView[1];
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dismissed dialog counts as none, so the list of an earlier dialog is never
			// searched.
			ListView list = dialog == null || !dialog.isShowing() ? null : (ListView) dialog.findViewById(R.id.listview);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				// A null convertView builds a fresh row each time; the click below goes to the
				// parent of its org_name view.
				row[0] = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.org_name);
				if (name.equals(row[0].getText().toString())) {
					return true;
				}
			}
			return false;
		});
		((View) row[0].getParent()).performClick();
	}

	/** Sends a request through ApiClient and waits for its answer, which must come. */
	@SuppressWarnings("unchecked")
	static <T extends GatewayResult> T call(Consumer<GatewayCallback<T>> request) throws Exception {
		// Set from whichever callback fires; await idles the main looper so the callback can run.
		final Object[] answer = new Object[1];
		request.accept(new GatewayCallback<T>() {
			@Override
			public void onSuccess(T response) {
				answer[0] = response;
			}

			@Override
			public void onError(RequestError error) {
				answer[0] = error;
			}
		});
		await(() -> answer[0] != null);
		// An onError answer is a RequestError, so it fails here with the error's text as the
		// message.
		assertTrue(String.valueOf(answer[0]), answer[0] instanceof GatewayResult);
		return (T) answer[0];
	}

	/** Registers the mobile (street 和平街道) at the stand-in and logs the app in as that user. */
	static User signUp(final BackendServer server, final String mobile) throws Exception {
		// Only the code request takes the mobile encrypted; the registration below takes it plain.
		final String encrypted = DesEncryptor.encrypt(mobile);
		BooleanResponse code = call(c -> ApiClient.requestValidateCode(null, encrypted, true, c));
		assertTrue(code.isSuccess());
		// The SMS code is read from the server for this mobile, so no real message is needed.
		UserBasicInfoResponse added = call(c -> ApiClient.registerUser(null, mobile, server.smsCode(mobile), null,
				"99010101", StringUtils.encodePassword(new String[]{PASSWORD}), c));
		assertTrue(added.getErrorMessage(), added.isSuccess());
		User user = App.getApplication().getCurrentUser();
		// Saving the returned module makes the app act as this user in later requests.
		user.saveUser(added.response.getModule());
		return user;
	}

	/** The user as the stand-in holds it now. */
	static UserBasicInfo read(final String id) throws Exception {
		UserBasicInfoResponse read = call(c -> ApiClient.getUserById(null, id, c));
		assertTrue(read.getErrorMessage(), read.isSuccess());
		return read.response.getModule();
	}
}
