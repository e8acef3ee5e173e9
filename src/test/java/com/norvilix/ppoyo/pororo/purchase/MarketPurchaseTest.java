/*
 * Each test sets AppAgent.Market to choose a store: "N", "S" or "T", or "G" with a zh-rCN locale
 * for China. It then calls Unity's payment, cancel-subscription or restore entry, and plays
 * Android's part itself: next builds the activity the app started, and handBack returns that
 * activity's result to its parent. Store SDK classes carry static paid switches, and serve starts
 * a local HttpServer that answers verification or confirmation requests. tearDown resets these,
 * the market and the server, since they outlive a test. The checks look at BasePurchase.isPayment,
 * the NativeManager messages and the unfinished purchase kept by PreferHelper.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.app.Activity;

import com.alipay.billing.AlipayBilling;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.norvilix.ppoyo.downloader.ContentServer;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments, T store's cancel subscription and restores in the NHN, Samsung, T store and China
 * markets, from Unity's call to the store's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketPurchaseTest {

	/**
	 * Item string with five caret fields; nid1 later shows up as metaId in T store's success
	 * message.
	 */
	static final String PID = "item1^nid1^Item^1000^P";

	/**
	 * Set by serve and stopped in tearDown, so each test's server frees its port.
	 */
	HttpServer server;

	@After
	public void tearDown() {
		// Puts the market back to "G" and turns every store's paid switch off, because all of
		// these are static.
		AppAgent.Market = "G";
		NIAPActivity.setPaid(false);
		SamsungIapHelper.setPaid(null, null);
		IapPlugin.setPaid(false);
		AlipayBilling.setPaid(false);
		if (server != null)
			server.stop(0);
	}

	@Test
	public void nhnPaymentEndsUnpaid() throws Exception {
		UnityPlayerNativeGActivity activity = launch("N");
		activity.Payment(PID);
		// The payment flag is raised as soon as Payment is called and must drop once the store
		// activity has finished.
		assertTrue(BasePurchase.isPayment);
		Activity store = next(activity, NIAPPurchaseActivity.class);
		// await runs the main looper until the store finishes, and fails after 10 s.
		AppLauncher.await(store::isFinishing);
		assertFalse(BasePurchase.isPayment);
		assertFalse(sent("OnSuccessPayment"));
	}

	@Test
	public void nhnPaidPaymentWithoutValidSignatureNeverReachesUnity() throws Exception {
		NIAPActivity.setPaid(true);
		Activity store = pay("N", NIAPPurchaseActivity.class);
		AppLauncher.await(store::isFinishing);
		assertFalse(BasePurchase.isPayment);
		assertFalse(sent("OnSuccessPayment"));
		// The purchase was not verified, so it stays saved as unfinished under its full item
		// string.
		assertEquals(PID, new PreferHelper(store).getYetPurchase());
	}

	@Test
	public void samsungPaymentEndsUnpaid() throws Exception {
		pay("S", SamsungPurchaseActivity.class);
		AppLauncher.await(() -> !BasePurchase.isPayment);
		assertFalse(sent("OnSuccessPayment"));
	}

	@Test
	public void samsungPaidPaymentVerifiedByServerReachesUnity() throws Exception {
		// The verify address points at the local server, whose answer carries the same payment id,
		// pay-1, that the store reports.
		SamsungIapHelper.setPaid(serve("{\"status\":\"true\",\"paymentId\":\"pay-1\"}") + "/verify?v=2", "pay-1");
		Activity store = pay("S", SamsungPurchaseActivity.class);
		AppLauncher.await(() -> sent("OnSuccessPayment"));
		assertFalse(BasePurchase.isPayment);
		assertTrue(store.isFinishing());
		// "no" means nothing is left unfinished once the verified purchase has reached Unity.
		assertEquals("no", new PreferHelper(store).getYetPurchase());
	}

	@Test
	public void samsungPaymentOfAnotherPaymentIdIsRefused() throws Exception {
		// The server answers with pay-2 while the store reports pay-1, so the mismatch must stop
		// the success message.
		SamsungIapHelper.setPaid(serve("{\"status\":\"true\",\"paymentId\":\"pay-2\"}") + "/verify?v=2", "pay-1");
		pay("S", SamsungPurchaseActivity.class);
		AppLauncher.await(() -> !BasePurchase.isPayment);
		assertFalse(sent("OnSuccessPayment"));
	}

	@Test
	public void tstorePaymentEndsUnpaid() throws Exception {
		Activity call = pay("T", TStorePurchaseCall.class);
		// T store runs two activities: the call starts the store activity, whose result is handed
		// back to the call.
		handBack(call, next(call, TStorePurchaseActivity.class));
		assertTrue(call.isFinishing());
		assertFalse(sent("OnSuccessPayment"));
	}

	@Test
	public void tstorePaidPaymentConfirmedByServerReachesUnity() throws Exception {
		tstorePaidAndConfirmedBy("{\"status\":0,\"product\":[{\"appid\":\"OA00671829\",\"log_time\":\"20240101\","
				+ "\"bp_info\":\"dev\",\"tid\":\"t1\",\"detail_pname\":\"Item\",\"product_id\":\"item1\"}]}");
		// The success message begins with the appId from the server's answer and the metaId nid1
		// taken from the item string.
		assertTrue(sent("OnSuccessPayment {\"appId\":\"OA00671829\",\"metaId\":\"nid1\""));
	}

	@Test
	public void tstorePaymentRefusedByConfirmServerNeverReachesUnity() throws Exception {
		// A status other than 0 refuses the payment; the call activity still finishes.
		assertTrue(tstorePaidAndConfirmedBy("{\"status\":9,\"product\":[]}").isFinishing());
		assertFalse(sent("OnSuccessPayment"));
	}

	@Test
	public void tstoreCancelSubscriptionAnswersUnity() throws Exception {
		UnityPlayerNativeGActivity activity = launch("T");
		// An item string whose fifth field is S, for the subscription to cancel.
		activity.cancelSubscription("item1^nid1^Item^1000^S");
		Activity call = next(activity, TStorePurchaseCall.class);
		handBack(call, next(call, TStorePurchaseActivity.class));
		assertTrue(sent("OnSuccessCancelSubs"));
	}

	@Test
	public void chinaPaymentEndsUnpaid() throws Exception {
		// The zh-rCN locale together with market "G" sends payments down the China path.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		UnityPlayerNativeGActivity activity = launch("G");
		activity.Payment(PID);
		assertTrue(BasePurchase.isPayment);
		AppLauncher.await(() -> sent("SendPurchaseLog"));
		assertFalse(BasePurchase.isPayment);
		assertFalse(sent("OnSuccessPayment"));
		// An unpaid China payment leaves nothing saved as unfinished.
		assertEquals("no", new PreferHelper(activity).getYetPurchase());
	}

	@Test
	public void chinaPaidPaymentReachesUnity() throws Exception {
		RuntimeEnvironment.setQualifiers("zh-rCN");
		AlipayBilling.setPaid(true);
		launch("G").Payment(PID);
		// The success argument begins with the item id followed by a dash.
		AppLauncher.await(() -> sent("OnSuccessPayment item1-"));
		assertFalse(BasePurchase.isPayment);
	}

	@Test
	public void restoreAnswersInTStoreAndChinaOnly() {
		for (String market : new String[] { "N", "S", "T" })
			launch(market).restore("");
		RuntimeEnvironment.setQualifiers("zh-rCN");
		launch("G").restore("");
		// Only T store and China answer, each with an empty restore list, so exactly two such
		// messages exist out of the four markets tried.
		assertEquals(2, AppLauncher.unityMessages().stream().filter("NativeManager PurchaseRestore "::equals).count());
	}

	/**
	 * A paid T store payment whose receipt a server of the test's own confirms with answer; returns
	 * the call activity once the payment has ended.
	 */
	Activity tstorePaidAndConfirmedBy(String answer) throws Exception {
		IapPlugin.setPaid(true);
		String confirm = serve(answer);
		Activity call = pay("T", TStorePurchaseCall.class);
		ActivityController<TStorePurchaseActivity> store = Robolectric.buildActivity(TStorePurchaseActivity.class,
				shadowOf(call).getNextStartedActivity());
		// Points the store activity's confirm address at the local server. This is done after
		// building and before setup, so the activity's first request already goes there.
		ReflectionHelpers.setField(store.get(), "OPS_URL", confirm);
		handBack(call, store.setup().get());
		return call;
	}

	static UnityPlayerNativeGActivity launch(String market) {
		// Static field read by the app to pick the store; tearDown sets it back.
		AppAgent.Market = market;
		return AppLauncher.launch();
	}

	/**
	 * Unity asks the market for a payment; returns the activity that this starts.
	 */
	static Activity pay(String market, Class<? extends Activity> cls) {
		UnityPlayerNativeGActivity activity = launch(market);
		activity.Payment(PID);
		return next(activity, cls);
	}

	/**
	 * Starts, as Android would, the activity that the given one started last.
	 */
	static Activity next(Activity from, Class<? extends Activity> cls) {
		// Building from the intent that was really started gives the new activity the extras the
		// app put in it.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Hands the result of child, once it has finished, back to the activity that started it.
	 */
	static void handBack(Activity parent, Activity child) throws InterruptedException {
		AppLauncher.await(child::isFinishing);
		// Delivers the child's result code and data to the parent's onActivityResult, matched by
		// the child's start intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
	static boolean sent(String message) {
		// A prefix match, so a test can check just the start of a message's argument.
		return AppLauncher.unityMessages().stream().anyMatch(m -> m.startsWith("NativeManager " + message));
	}

	/**
	 * Starts a server on 127.0.0.1 that answers each request with answer; returns its address.
	 */
	String serve(String answer) throws Exception {
		// The context is "/", which HttpServer matches against every path, so requests such as
		// /verify?v=2 get the same answer.
		server = ContentServer.serve("/", answer.getBytes("UTF-8"));
		// Address the app is given for the server, built from the port that was actually bound.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
