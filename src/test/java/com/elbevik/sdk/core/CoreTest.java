/*
 * Drives a PororoHomeSdk session through login, stored credentials, authorization checks, token
 * refresh, logout and a refused transaction. Every request goes through call, which gives it an
 * Answer as the listener and blocks until a callback has set a code. logIn runs before every test,
 * so each test starts from a freshly built SDK that has logged in with code 0 and an answer tagged
 * ACCESS_TOKEN.
 */
package com.elbevik.sdk.core;

import android.content.Context;

import com.elbevik.sdk.TestSdk;
import com.elbevik.sdk.bean.ResponseData;
import com.elbevik.sdk.share.SDKCode;
import com.elbevik.sdk.share.SDKPreferences;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.pororohome.sdk.PororoHomeSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/** What the SDK answered a listener, once it has. */
	public static class Answer implements OnResponseListener {
		/**
		 * Null until a callback runs; call watches this field alone to tell that the answer has
		 * arrived.
		 */
		public Integer code;
		public String message;
		public ResponseData data;

		public void onSdkResult(int code, ResponseData data) {
			this.code = code;
			this.data = data;
		}

		public void onSdkResultError(int code, String message, ResponseData data) {
			this.code = code;
			this.message = message;
			this.data = data;
		}
	}

	/**
	 * Turns a callback request into a blocking one: the request gets a fresh Answer as its
	 * listener, and the method returns only after AppLauncher.await sees a code set by either
	 * callback.
	 */
	public static Answer call(Consumer<OnResponseListener> request) throws Exception {
		final Answer answer = new Answer();
		request.accept(answer);
		AppLauncher.await(() -> answer.code != null);
		return answer;
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private PororoHomeSdk sdk;

	@Before
	public void logIn() throws Exception {
		sdk = TestSdk.sdk();
		Answer login = call(l -> sdk.login("pororo@example.com", "secret", l));
		assertEquals(Integer.valueOf(0), login.code);
		assertEquals(Core.SDKAPI.ACCESS_TOKEN, login.data.getApiType());
	}

	@Test
	public void loginIsStoredAuthorizedAndUnauthorizeClearsIt() throws Exception {
		assertEquals("pororo@example.com", SDKPreferences.getEmail(app));
		assertNotNull(SDKPreferences.getRefreshKey(app));
		assertEquals(3600, SDKPreferences.getExpiresDate(app));
		assertTrue(sdk.isLogin());
		assertEquals(Integer.valueOf(0), call(sdk::isAuthorized).code);

		assertEquals(Integer.valueOf(0), call(sdk::LogOut).code);
		assertFalse(sdk.isLogin());
		assertEquals("", SDKPreferences.getEmail(app));
		Answer authorized = call(sdk::isAuthorized);
		// Once logged out, isAuthorized takes the error path with 401, and its data still names
		// the ISAUTHORIZED api.
		assertEquals(Integer.valueOf(401), authorized.code);
		assertEquals(Core.SDKAPI.ISAUTHORIZED, authorized.data.getApiType());
	}

	@Test
	public void tokenAboutToExpireIsRefreshedBeforeTheNextRequest() throws Exception {
		String access = SDKPreferences.getAccessKey(app);
		String refresh = SDKPreferences.getRefreshKey(app);
		// Lowering the stored expiry to 400 makes the next request renew the tokens first: both
		// keys change, the expiry returns to 3600 and the email stays.
		SDKPreferences.setExpiresDate(app, 400);

		assertEquals(Integer.valueOf(0), call(sdk::isAuthorized).code);
		assertNotEquals(access, SDKPreferences.getAccessKey(app));
		assertNotEquals(refresh, SDKPreferences.getRefreshKey(app));
		assertEquals(3600, SDKPreferences.getExpiresDate(app));
		assertEquals("pororo@example.com", SDKPreferences.getEmail(app));
	}

	@Test
	public void refusedRefreshClearsTheLogin() throws Exception {
		// A refresh key the server refuses, with the same low expiry, makes the renewal fail, so
		// the request answers 401 and the SDK no longer counts as logged in.
		SDKPreferences.setRefreshKey(app, "stale");
		SDKPreferences.setExpiresDate(app, 400);

		assertEquals(Integer.valueOf(401), call(sdk::isAuthorized).code);
		assertFalse(sdk.isLogin());
	}

	@Test
	public void transactionIsRefusedWithThePortalsError() throws Exception {
		Answer answer = call(l -> sdk.transaction("Pororo", 1000, SDKCode.MARKET_PLAYSTORE, "p1", "t1", l));
		// The refusal comes through onSdkResultError with -1 and the server's own message text.
		assertEquals(Integer.valueOf(-1), answer.code);
		assertEquals("Not enough balance.", answer.message);
		assertEquals(Core.SDKAPI.TRANSACTION, answer.data.getApiType());
	}
}
