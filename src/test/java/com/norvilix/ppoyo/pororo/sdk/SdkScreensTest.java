/*
 * Exercises the SDK's login, register and logout as reached from the main activity. Before each
 * test the app is launched and TestSdk.setUp runs. submit finds the screen the main activity
 * started for a result, builds it, fills in email and password and clicks send. A good login or
 * registration finishes its screen with RESULT_OK. An empty password shows a toast and keeps the
 * screen open. Logging out clears isLogin.
 */
package com.norvilix.ppoyo.pororo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elbevik.sdk.TestSdk;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.CoreTest;
import com.elbevik.sdk.view.ElbeVikAgreeMentTextView;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

	private UnityPlayerNativeGActivity main;

	@Before
	public void launch() {
		main = AppLauncher.launch();
		TestSdk.setUp();
	}

	/** Opens the screen that the app started for a result, fills it in and sends it. */
	public static <T extends PpoyoSdkLogin> T submit(Activity from, Class<T> screen, String email, String password) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// The email field, password field and send button are the layout's last three children, in
		// that order, so this depends on the screen's child order.
		int last = activity.layout.getChildCount() - 1;
		((EditText) activity.layout.getChildAt(last - 2)).setText(email);
		((EditText) activity.layout.getChildAt(last - 1)).setText(password);
		// Clicking send submits whatever was just typed into the two fields.
		activity.layout.getChildAt(last).performClick();
		return activity;
	}

	@Test
	public void loadLoginLogsInAndAnswersOk() throws Exception {
		// No one is logged in right after setup.
		assertFalse(main.isLogin(""));
		main.loadLogin("");
		PpoyoSdkLogin login = submit(main, PpoyoSdkLogin.class, "pororo@example.com", "secret");
		AppLauncher.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(main.isLogin(""));
	}

	@Test
	public void emptyPasswordIsRefusedAndTheScreenStays() throws Exception {
		main.loadLogin("");
		PpoyoSdkLogin login = submit(main, PpoyoSdkLogin.class, "pororo@example.com", "");
		// The refusal arrives as a toast, so the looper runs until one appears.
		AppLauncher.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Enter your email and password.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(main.isLogin(""));
	}

	@Test
	public void registElbeVikShowsTheTermsAndRegisters() throws Exception {
		Core.POROROHOME_AGREEMENT_INFO = TestSdk.nowhere();
		main.registElbeVik("");
		PororoSdkRegist regist = submit(main, PororoSdkRegist.class, "crong@example.com", "secret");
		// The terms view sits first in the layout, ahead of the fields and the button.
		assertTrue(regist.layout.getChildAt(0) instanceof ElbeVikAgreeMentTextView);
		AppLauncher.await(regist::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
	}

	@Test
	public void logOutClearsTheLogin() throws Exception {
		// Logs in through the SDK directly rather than the screens, so only logOut goes through
		// the app.
		CoreTest.call(l -> TestSdk.setUp().login("pororo@example.com", "secret", l));
		assertTrue(main.isLogin(""));
		main.logOut("");
		// The logout takes effect through the main looper, so isLogin is polled for up to 10 s.
		AppLauncher.await(() -> !main.isLogin(""));
	}
}
