/*
 * Checks the payment path for a user in the Korean locale who is not logged in. The payment first
 * shows the purchase dialog without being flagged as under way. The flag is set only after the
 * positive button leads through the SDK login screen and that screen's result is handed back to
 * the activity.
 */
package com.norvilix.ppoyo.pororoPhone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elbevik.sdk.TestSdk;
import com.norvilix.ppoyo.pororo.sdk.PpoyoSdkLogin;
import com.norvilix.ppoyo.pororo.sdk.SdkScreensTest;
import com.norvilix.ppoyo.pororoPhone.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentGateTest {

	@Test
	public void koreanUserWhoIsNotLoggedInLogsInBeforeThePayment() throws Exception {
		RuntimeEnvironment.setQualifiers("ko-rKR");
		UnityPlayerNativeGActivity main = AppLauncher.launch();
		TestSdk.setUp();
		main.SetIsPayment(false);

		main.Payment("pororo_item^7^Pororo^1000^N");
		// Runs the work posted to the main thread, so the dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.dialog_purchase), shadowOf(dialog).getTitle().toString());
		assertFalse(main.payment.isPayment());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PpoyoSdkLogin login = SdkScreensTest.submit(main, PpoyoSdkLogin.class, "pororo@example.com", "secret");
		AppLauncher.await(login::isFinishing);
		// Robolectric does not deliver the login activity's result by itself, so the test passes
		// it to the main activity by hand.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertTrue(main.payment.isPayment());
	}
}
