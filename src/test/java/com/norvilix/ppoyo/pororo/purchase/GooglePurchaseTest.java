/*
 * Drives Unity's Payment, restore and CheckYetPurchase calls on the Google market under
 * Robolectric. It then reads the loading view count, the latest toast and the messages logged to
 * Unity. IabHelper.setPaid chooses whether billing reports a purchase. The flag is static, so it
 * is reset after every test. Paid or not, no OnSuccessPayment reaches Unity in these cases, the
 * purchase log sent back is empty, and restores hand Unity an empty list. The sent helper picks
 * out the argument of the last matching NativeManager message.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unity's purchase jobs on the Google market, against the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

	/**
	 * Caret-separated item string passed to Payment as Unity sends it.
	 */
	private static final String ITEM = "pororo_item^77^Item^1000";

	@After
	public void unpay() {
		// The paid switch is static and outlives a test, so each test starts unpaid.
		IabHelper.setPaid(false);
	}

	/** Runs the main thread through billing's setup and past the purchase flow's 200 ms start. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Moves the main looper's clock 200 ms ahead, so the purchase flow that was posted with a
		// delay actually runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The argument of the last message of that method sent to Unity, or null. */
	private static String sent(String method) {
		String arg = null;
		for (String message : AppLauncher.unityMessages())
			if (message.startsWith("NativeManager " + method + " "))
				arg = message.substring(method.length() + 15);
		return arg;
	}

	@Test
	public void unpaidPaymentShowsLoadingThenCancelsAndEnds() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		// Counts the root's children so the loading view can be seen being added and removed.
		int views = activity.rootview1.getChildCount();
		activity.Payment(ITEM);
		shadowOf(Looper.getMainLooper()).idle();
		// One extra child means the loading view is showing while billing starts.
		assertEquals(views + 1, activity.rootview1.getChildCount());
		settle();
		// Back to the starting count means the loading view was removed once the payment ended.
		assertEquals(views, activity.rootview1.getChildCount());
		assertEquals(activity.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
		// The purchase log is still sent, with an empty argument.
		assertEquals("", sent("SendPurchaseLog"));
		// the payment has ended, so nothing is left to restore
		activity.CheckYetPurchase("");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sent("PurchaseRestore"));
	}

	@Test
	public void paidPurchaseIsRefusedUnderTheAppsKey() {
		IabHelper.setPaid(true);
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		activity.Payment(ITEM);
		settle();
		// Billing reports the purchase as paid, yet no success message reaches Unity.
		assertNull(sent("OnSuccessPayment"));
		assertEquals(activity.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals("", sent("SendPurchaseLog"));
	}

	@Test
	public void restoreHandsUnityNoUnverifiedPurchase() {
		IabHelper.setPaid(true);
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		// An item string with a fifth field, S, paid and settled before the restore is asked for.
		activity.Payment("pororo_pass^78^Pass^5000^S");
		settle();
		activity.restore("");
		shadowOf(Looper.getMainLooper()).idle();
		// The restore answers with an empty list, so the paid purchase is not passed on.
		assertEquals("", sent("PurchaseRestore"));
	}

	@Test
	public void checkYetPurchaseRestoresAnUnfinishedPurchase() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		// Stores a purchase as unfinished, so that CheckYetPurchase has something to restore.
		new PreferHelper(activity).setYetPurchase(ITEM);
		activity.CheckYetPurchase("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", sent("PurchaseRestore"));
	}

	@Test
	@Config(qualifiers = "en-rSG")
	public void singaporeBuysThroughGoogleEnPurchase() {
		IabHelper.setPaid(true);
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		activity.Payment(ITEM);
		settle();
		// The second log line under the Payment tag names the purchase class that was chosen.
		assertTrue(ShadowLog.getLogsForTag("Payment").get(1).msg.endsWith(".GoogleEnPurchase"));
		assertNull(sent("OnSuccessPayment"));
		assertEquals("", sent("SendPurchaseLog"));
	}
}
