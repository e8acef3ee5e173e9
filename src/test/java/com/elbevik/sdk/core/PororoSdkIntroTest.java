/*
 * Runs the PpoyoSdkInit intro activity and checks where it leads: a logged-out user goes to
 * PpoyoSdkLogin, and a logged-in user sees it finish with nothing started. A push id sent with a
 * rejected token clears the stored login. runIntro builds the activity and advances the main
 * looper until it finishes.
 */
package com.elbevik.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.elbevik.sdk.TestSdk;
import com.elbevik.sdk.share.SDKPreferences;
import com.norvilix.ppoyo.pororo.sdk.PpoyoSdkInit;
import com.norvilix.ppoyo.pororo.sdk.PpoyoSdkLogin;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PororoSdkIntroTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private PpoyoSdkInit intro;

	/** Runs the intro until it finishes, and returns what it started then (or null). */
	private String runIntro(Intent intent) throws Exception {
		intro = Robolectric.buildActivity(PpoyoSdkInit.class, intent).setup().get();
		// Each poll moves the main looper 100 ms forward, so the intro's delayed steps run without
		// real waiting; polling stops once finish has been called.
		AppLauncher.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return intro.isFinishing();
		});
		Intent next = shadowOf(intro).getNextStartedActivity();
		// Null means the intro finished without starting another activity.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void loginProcessShowsTheSplashAndLeadsALoggedOutUserToTheLogin() throws Exception {
		UnityPlayerNativeGActivity main = AppLauncher.launch();
		main.loginProcess();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// loginProcess on the main Unity activity starts the intro, and that intent is then run
		// through runIntro as a real start would.
		assertEquals(PpoyoSdkInit.class.getName(), intent.getComponent().getClassName());
		assertEquals(PpoyoSdkLogin.class.getName(), runIntro(intent));
		ViewGroup content = intro.findViewById(android.R.id.content);
		// The splash is the first child of the content view and has a bitmap background.
		assertTrue(content.getChildAt(0).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void authorizedLoginGoesStraightOn() throws Exception {
		CoreTest.call(l -> TestSdk.sdk().login("pororo@example.com", "secret", l));
		assertNull(runIntro(new Intent(app, PpoyoSdkInit.class)));
		assertTrue(SDKPreferences.isLogin(app));
	}

	@Test
	public void pushIdIsCheckedAndA401ClearsTheStoredLogin() throws Exception {
		SDKPreferences.setAccessKey(app, "revoked");
		// An access key the server rejects, with an expiry high enough to need no refresh, so the
		// 401 comes from the check of the push id passed as the nid extra.
		SDKPreferences.setExpiresDate(app, 3600);

		assertEquals(PpoyoSdkLogin.class.getName(), runIntro(new Intent(app, PpoyoSdkInit.class).putExtra("nid", "7")));
		assertFalse(SDKPreferences.isLogin(app));
	}
}
