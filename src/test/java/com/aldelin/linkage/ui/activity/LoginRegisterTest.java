/*
 * Drives login, registration and password reset through Robolectric screens, against a
 * BackendServer shared by the class. Every flow begins with openLogin, which logs out and reaches
 * the login screen through a login-gated tap. Registration and reset build their screens from the
 * Intents the login screen starts. SMS codes are read back from the server with smsCode, and
 * outcomes are checked on screen, by toast and isFinishing, and on the server, by reading the
 * user's record with read. Each test uses its own mobile number so that accounts on the shared
 * server do not collide.
 */
package com.aldelin.linkage.ui.activity;

import static com.aldelin.linkage.ui.activity.Screens.PASSWORD;
import static com.aldelin.linkage.ui.activity.Screens.await;
import static com.aldelin.linkage.ui.activity.Screens.pick;
import static com.aldelin.linkage.ui.activity.Screens.read;
import static com.aldelin.linkage.ui.activity.Screens.signUp;
import static com.aldelin.linkage.ui.activity.Screens.started;
import static com.aldelin.linkage.ui.activity.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.entity.UserBasicInfo;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in, registering and resetting the password on the screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/**
	 * Started once for the class, so accounts made by one test remain on it for the others.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		// The app's client finds this server through the property named by SERVER_PROPERTY.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// The property is cleared before the server stops.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** The login screen as a login-gated tap opens it for a logged-out user. */
	private static LoginActivity openLogin() {
		// Earlier tests leave a user logged in, through signUp, register or reset, so logging out
		// is needed before the tap can lead to LoginActivity.
		App.getApplication().getCurrentUser().logout();
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		feedback.findViewById(R.id.tv_hisfeed).performClick();
		// The recorded Intent is replayed by hand, since Robolectric does not launch started
		// activities.
		return Robolectric.buildActivity(LoginActivity.class, started(feedback, LoginActivity.class)).setup().get();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the register screen from the login screen and fills it in up to the SMS code, the street by hand if asked. */
	private static RegisterActivity fillRegister(String mobile, boolean streetByHand) throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.registe_btn).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				started(login, RegisterActivity.class)).setup().get();
		type(register, R.id.registe_number, mobile);
		register.findViewById(R.id.count_down_button).performClick();
		// The code is sent asynchronously; the server keeps it per mobile, and it is polled until
		// smsCode answers. The authcode field is left for each test to fill.
		await(() -> server.smsCode(mobile) != null);
		type(register, R.id.registe_password, PASSWORD);
		// With streetByHand false the street is left to the screen's location lookup, which
		// registeringAtAStreetsOwnPointPicksThatStreet relies on.
		if (streetByHand) {
			// One click on city_layout is followed by three picks: city, district, then street.
			register.findViewById(R.id.city_layout).performClick();
			pick("示范市");
			pick("东城区");
			pick("朝阳街道");
		}
		return register;
	}

	@Test
	public void logIn() throws Exception {
		// signUp creates the account with the shared PASSWORD, so logging in with that pair should
		// succeed.
		User user = signUp(server, "13700000001");
		LoginActivity login = openLogin();
		type(login, R.id.login_account, "13700000001");
		type(login, R.id.login_password, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// Success shows as the login screen finishing. The User returned by signUp is then logged
		// in, and its record on the server carries the mobile.
		await(login::isFinishing);
		assertTrue(user.isLogin());
		assertEquals("13700000001", read(user.getId()).mobile);
	}

	@Test
	public void logInWithoutPasswordIsRefusedOnScreen() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.login_account, "13700000002");
		login.findViewById(R.id.login_btn).performClick();
		// The toast is read straight after the click, with no polling, so the empty-password
		// refusal has to come from the screen itself.
		assertEquals(login.getString(R.string.login_empty_password), toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void register() throws Exception {
		RegisterActivity register = fillRegister("13700000003", true);
		type(register, R.id.registe_authcode, server.smsCode("13700000003"));
		register.findViewById(R.id.registe).performClick();
		// Without the agreement ticked, registration is refused; the second click, after ticking,
		// goes through.
		assertEquals("请阅读相关协议", toast());
		register.findViewById(R.id.registe_agree).performClick();
		register.findViewById(R.id.registe).performClick();
		await(register::isFinishing);
		User user = App.getApplication().getCurrentUser();
		assertTrue(user.isLogin());
		UserBasicInfo held = read(user.getId());
		assertEquals("13700000003", held.mobile);
		// The street picked by hand sets streetdepartmentNo on the new user's record.
		assertEquals("99010102", held.streetdepartmentNo);
	}

	@Test
	public void registeringAtAStreetsOwnPointPicksThatStreet() throws Exception {
		// Grants location, enables GPS and sets a last-known fix at 120.16, 30.28; fillRegister
		// with false skips the manual pick, so the street must come from this fix.
		shadowOf(App.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(120.16);
		fix.setLatitude(30.28);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		RegisterActivity register = fillRegister("13700000007", false);
		// Waits for the street field to show 和平街道 before registering; the record must then carry
		// 99010101, unlike the hand-picked 99010102.
		await(() -> "和平街道".equals(((TextView) register.findViewById(R.id.street)).getText().toString()));
		type(register, R.id.registe_authcode, server.smsCode("13700000007"));
		register.findViewById(R.id.registe_agree).performClick();
		register.findViewById(R.id.registe).performClick();
		await(register::isFinishing);
		assertEquals("99010101", read(App.getApplication().getCurrentUser().getId()).streetdepartmentNo);
	}

	@Test
	public void registerWithAWrongCodeIsRefused() throws Exception {
		RegisterActivity register = fillRegister("13700000004", true);
		// Chooses a code that is sure to differ from the one sent: "000000", or "111111" if
		// "000000" was the real code.
		type(register, R.id.registe_authcode, server.smsCode("13700000004").equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.registe_agree).performClick();
		register.findViewById(R.id.registe).performClick();
		// The refusal comes from the server, so the toast is polled; afterwards the screen stays
		// open and no user is logged in.
		await(() -> "验证码错误".equals(toast()));
		assertFalse(register.isFinishing());
		assertFalse(App.getApplication().getCurrentUser().isLogin());
	}

	/** Opens the reset screen from the login screen's link and fills in the code for the mobile. */
	private static ResetPasswordActivity fillReset(String mobile) throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_reset_password).performClick();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				started(login, ResetPasswordActivity.class)).setup().get();
		type(reset, R.id.phone_number, mobile);
		reset.findViewById(R.id.count_down_button).performClick();
		// Here the code request is taken as done once the count-down button is disabled, and the
		// code is then read from smsCode.
		await(() -> !reset.findViewById(R.id.count_down_button).isEnabled());
		type(reset, R.id.msm_authcode, server.smsCode(mobile));
		// Only the first password is filled; each test fills the second itself, matching or not.
		type(reset, R.id.password1, "newpass1");
		return reset;
	}

	@Test
	public void resetPassword() throws Exception {
		signUp(server, "13700000005");
		ResetPasswordActivity reset = fillReset("13700000005");
		type(reset, R.id.password2, "newpass1");
		reset.findViewById(R.id.commit).performClick();
		// A matching reset finishes the screen and leaves the user logged in, with a record that
		// carries the same mobile.
		await(reset::isFinishing);
		User user = App.getApplication().getCurrentUser();
		assertTrue(user.isLogin());
		assertEquals("13700000005", read(user.getId()).mobile);
	}

	@Test
	public void resetWithDifferentPasswordsIsRefusedOnScreen() throws Exception {
		signUp(server, "13700000006");
		ResetPasswordActivity reset = fillReset("13700000006");
		type(reset, R.id.password2, "newpass2");
		reset.findViewById(R.id.commit).performClick();
		// Different passwords are refused on screen at once, and the screen stays open.
		assertEquals(reset.getString(R.string.password_no_same), toast());
		assertFalse(reset.isFinishing());
	}
}
