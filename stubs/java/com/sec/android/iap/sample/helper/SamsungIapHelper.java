// Stand-in for Samsung in-app purchase's helper and its IAP package (their SDK cannot be had). The
// package counts as installed and valid, the Samsung account as signed in, and the IAP service
// binds and initializes. Its activities answer as Android would, through the calling activity's
// onActivityResult, later on the main thread: a purchase is cancelled, unpaid, unless a test has
// set it paid, naming the verify URL of its own server and the payment id that server confirms.
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.sec.android.iap.sample.vo.ErrorVO;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungIapHelper {

	public interface OnIapBindListener {
		void onBindIapFinished(int result);
	}

	// The request code that the account activity answers under.
	private static final int ACCOUNT_REQUEST = 2;

	private static String paidVerifyUrl = null;
	private static String paidPaymentId = null;

	private final Handler handler;

	/**
	 * For tests only: the buyer pays; the purchase names verifyUrl and paymentId. A null verifyUrl
	 * makes purchases unpaid again.
	 */
	public static void setPaid(String verifyUrl, String paymentId) {
		paidVerifyUrl = verifyUrl;
		paidPaymentId = paymentId;
	}

	public SamsungIapHelper(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public boolean isInstalledIapPackage(Context context) {
		return true;
	}

	public boolean isValidIapPackage(Context context) {
		return true;
	}

	public void startAccountActivity(Activity activity) {
		answer(activity, ACCOUNT_REQUEST, Activity.RESULT_OK, null);
	}

	public void installIapPackage(Activity activity) {
		// The stand-in's package is installed: there is nothing to install.
	}

	public void setMode(int mode) {
		// The stand-in has no test modes: every mode answers as the store does.
	}

	public void bindIapService(final OnIapBindListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onBindIapFinished(0);
			}
		});
	}

	public ErrorVO init() {
		return new ErrorVO(0, "", "");
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
		Intent data = new Intent().putExtra("THIRD_PARTY_NAME", activity.getPackageName()).putExtra("ITEM_ID", itemId);
		if (paidVerifyUrl == null) {
			data.putExtra("STATUS_CODE", 1).putExtra("ERROR_STRING", "The payment was cancelled.");
			answer(activity, requestCode, Activity.RESULT_CANCELED, data);
			return;
		}
		try {
			JSONObject purchase = new JSONObject().put("itemId", itemId).put("purchaseId", UUID.randomUUID().toString())
					.put("paymentId", paidPaymentId).put("verifyUrl", paidVerifyUrl);
			data.putExtra("STATUS_CODE", 0).putExtra("ERROR_STRING", "").putExtra("RESULT_OBJECT", purchase.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(activity, requestCode, Activity.RESULT_OK, data);
	}

	public void showIapDialog(final Activity activity, String title, String message, final boolean finish, final Runnable onOk) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onOk != null)
							onOk.run();
						if (finish)
							activity.finish();
					}
				}).show();
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}

	private void answer(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		handler.post(new Runnable() {
			public void run() {
				activity.onActivityResult(requestCode, resultCode, data, null);
			}
		});
	}
}
