/*
 * Runs the account calls of ApiClient under Robolectric against one BackendServer started for the
 * whole class, with its base URL passed through a system property. Each request gets a Result
 * callback, and await pumps the main looper until that callback has fired, so a test reads the
 * response or error on the next line. Registration requests a validate code first, then sends the
 * code the server reports for that mobile.
 */
package com.aldelin.linkage.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldelin.linkage.App;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GatewayResult;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.util.DesEncryptor;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.StringUtils;

import gridlink.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account calls through ApiClient, as the screens make them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		// Cleared before stopping, so the property does not outlive this class.
		System.clearProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY);
		server.stop();
	}

	/** Collects what a request hands to its callback. */
	static class Result<T extends GatewayResult> extends GatewayCallback<T> {
		T response;
		RequestError error;

		@Override
		public void onSuccess(T response) {
			super.onSuccess(response);
			this.response = response;
		}

		@Override
		public void onError(RequestError error) {
			super.onError(error);
			this.error = error;
		}

		/**
		 * Polls for up to 10 seconds: each round idles the main looper so callbacks posted to it
		 * run, then sleeps 10 ms. It fails with "no answer" only if neither field is set by then,
		 * and returns itself so calls chain, as in login.await().response.
		 */
		Result<T> await() {
			long end = System.currentTimeMillis() + 10000;
			while (response == null && error == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			assertTrue("no answer", response != null || error != null);
			return this;
		}
	}

	/**
	 * Register and login both pass the plain password through here, so the server gets the same
	 * form of it on both calls.
	 */
	private static String password(String plain) {
		return StringUtils.encodePassword(new String[]{plain});
	}

	private static UserBasicInfoResponse register(String mobile, String plainPassword) throws Exception {
		Result<BooleanResponse> code = new Result<BooleanResponse>();
		// The mobile goes DES-encrypted to the code request but plain to registerUser, which sends
		// the code server.smsCode returns for that number.
		ApiClient.requestValidateCode(null, DesEncryptor.encrypt(mobile), true, code);
		assertTrue(code.await().response.isSuccess());
		Result<UserBasicInfoResponse> added = new Result<UserBasicInfoResponse>();
		ApiClient.registerUser(null, mobile, server.smsCode(mobile), null, "99010101",
				password(plainPassword), added);
		return added.await().response;
	}

	@Test
	public void registerThenLogInAndReadTheUserBack() throws Exception {
		UserBasicInfoResponse registered = register("13800000001", "secret1");
		assertTrue(registered.getErrorMessage(), registered.isSuccess());

		Result<UserBasicInfoResponse> login = new Result<UserBasicInfoResponse>();
		ApiClient.loginWithPassword(null, "13800000001", password("secret1"), login);
		assertTrue(login.await().response.isSuccess());
		User user = App.getApplication().getCurrentUser();
		// Stores the logged-in user's module in the current user, so getId below has a value to
		// send.
		user.saveUser(login.response.response.getModule());
		assertTrue(user.isLogin());

		Result<UserBasicInfoResponse> read = new Result<UserBasicInfoResponse>();
		ApiClient.getUserById(null, user.getId(), read);
		assertTrue(read.await().response.isSuccess());
		assertEquals("13800000001", read.response.response.getModule().mobile);
	}

	@Test
	public void wrongPasswordAndWrongCodeAreRefused() throws Exception {
		// Each test registers its own numbers, since the one server serves every test in the
		// class.
		register("13800000002", "secret2");
		Result<UserBasicInfoResponse> login = new Result<UserBasicInfoResponse>();
		ApiClient.loginWithPassword(null, "13800000002", password("other"), login);
		assertFalse(login.await().response.isSuccess());
		assertNotNull(login.response.getErrorMessage());

		Result<BooleanResponse> code = new Result<BooleanResponse>();
		ApiClient.requestValidateCode(null, DesEncryptor.encrypt("13800000003"), true, code);
		code.await();
		Result<UserBasicInfoResponse> added = new Result<UserBasicInfoResponse>();
		// Reversing and appending a digit gives a string one character longer than the real code,
		// so it can never match; a code "1234" becomes "43210".
		String wrongCode = new StringBuilder(server.smsCode("13800000003")).reverse().append('0').toString();
		ApiClient.registerUser(null, "13800000003", wrongCode, null, "99010101", password("secret3"), added);
		assertFalse(added.await().response.isSuccess());
	}

	@Test
	public void aPasswordWithASpaceAndAnAmpersandLogsIn() throws Exception {
		// Registering and logging in with the same plain password holding a space and an ampersand
		// must both succeed.
		assertTrue(register("13800000004", "my pass&1").isSuccess());
		Result<UserBasicInfoResponse> login = new Result<UserBasicInfoResponse>();
		ApiClient.loginWithPassword(null, "13800000004", password("my pass&1"), login);
		assertTrue(login.await().response.getErrorMessage(), login.response.isSuccess());
	}

	@Test
	public void unreachableServerComesBackAsRequestError() {
		// Port 1 on the loopback address stands for an address that does not answer, so the call
		// must end in onError with no response.
		System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			Result<UserBasicInfoResponse> login = new Result<UserBasicInfoResponse>();
			ApiClient.loginWithPassword(null, "13800000001", password("secret1"), login);
			assertNull(login.await().response);
			assertNotNull(login.error.getErrorMessage());
		} finally {
			System.setProperty(com.aldelin.mobilelibrary.error.ApiClient.SERVER_PROPERTY, server.getBaseUrl());
		}
	}
}
