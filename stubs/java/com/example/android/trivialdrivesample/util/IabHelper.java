// Stand-in for the store's in-app billing helper and billing service (neither can be had here). It
// answers in-process, always later on the main thread as the service does: setup succeeds; the
// store account has not paid, so a purchase flow ends in a failure and the inventory holds no
// purchase. Only a test's own setPaid(true) makes the store charge; each purchase is then owned
// until it is consumed. As the real helper does, it verifies each purchase's signature against the
// public key that the app hands it (AppstoreSecurity's check): a purchase that does not verify ends
// the purchase flow in a failure and is left out of the inventory.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.util.AppstoreSecurity;

import java.util.ArrayList;

public class IabHelper {

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	private static boolean paid = false;
	private static final ArrayList<Purchase> owned = new ArrayList<Purchase>();

	private final String packageName;
	private final String base64PublicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx, String base64PublicKey) {
		packageName = ctx.getPackageName();
		this.base64PublicKey = base64PublicKey;
	}

	private boolean verifies(Purchase purchase) {
		return AppstoreSecurity.verify(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
	}

	/**
	 * For tests only: whether the store account pays. Either way it owns nothing afterwards.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
		owned.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Billing set up"));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		ArrayList<Purchase> verified = new ArrayList<Purchase>();
		for (Purchase purchase : owned)
			if (verifies(purchase))
				verified.add(purchase);
		final Inventory inventory = new Inventory(verified);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory read"), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		purchase("inapp", sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		purchase("subs", sku, listener);
	}

	private void purchase(String itemType, String sku, final OnIabPurchaseFinishedListener listener) {
		final Purchase purchase = paid ? new Purchase(itemType, sku, packageName) : null;
		if (purchase != null)
			owned.add(purchase);
		final boolean verified = purchase != null && verifies(purchase);
		handler.post(new Runnable() {
			public void run() {
				if (purchase == null)
					listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Payment declined"), null);
				else if (!verified)
					listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Signature verification failed"), purchase);
				else
					listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchased"), purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed = owned.remove(purchase);
		handler.post(new Runnable() {
			public void run() {
				if (consumed)
					listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Consumed"));
				else
					listener.onConsumeFinished(purchase, new IabResult(IabResult.ITEM_NOT_OWNED, "Not owned"));
			}
		});
	}

	/**
	 * The stand-in's purchase flow shows no store screen, so no activity result belongs to it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Nothing is bound, so nothing to release.
	 */
	public void dispose() {
	}
}
