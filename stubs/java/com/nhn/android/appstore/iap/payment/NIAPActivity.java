// Stand-in for the NHN app store's in-app purchase activity (its SDK cannot be had). Each request
// is answered later on the main thread: every product asked about is on sale (the stand-in knows
// no prices: each sells for 0), and a payment is cancelled, unpaid, unless a test has set the store
// paid; then it completes with a receipt that carries no signature (the stand-in holds no key).
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.RequestType;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {

	private static boolean paid = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appCode;

	/**
	 * For tests only: whether the buyer pays.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	protected void initialize(String appCode, String iapKey) {
		this.appCode = appCode;
	}

	protected void requestProductInfos(ArrayList<String> productCodes) {
		try {
			JSONArray valid = new JSONArray();
			for (String code : productCodes)
				valid.put(new JSONObject().put("productCode", code).put("sellPrice", 0));
			final NIAPResult result = new NIAPResult(RequestType.PRODUCT_INFOS,
					new JSONObject().put("valid", valid).put("invalid", new JSONArray()).toString(), "");
			handler.post(new Runnable() {
				public void run() {
					onReceivedProductInfos(result);
				}
			});
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void requestPayment(String productCode, int price, String extra) {
		try {
			final boolean isPaid = paid;
			final NIAPResult result;
			if (isPaid) {
				JSONObject receipt = new JSONObject().put("appCode", appCode).put("productCode", productCode)
						.put("price", price).put("extra", extra).put("receipt", UUID.randomUUID().toString());
				result = new NIAPResult(RequestType.PAYMENT, receipt.toString(),
						new JSONObject().put("signature", "").toString());
			} else {
				result = new NIAPResult(RequestType.PAYMENT, new JSONObject().put("productCode", productCode).toString(), extra);
			}
			handler.post(new Runnable() {
				public void run() {
					if (isPaid)
						onPaymentCompleted(result);
					else
						onPaymentCanceled(result);
				}
			});
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract void onPaymentCompleted(NIAPResult result);
	public abstract void onReceivedLicenses(NIAPResult result);
	public abstract void onReceivedPaymentSeq(NIAPResult result);
	public abstract void onReceivedProductInfos(NIAPResult result);
	public abstract void onReceivedReceipt(NIAPResult result);
	public abstract void onPaymentCanceled(NIAPResult result);
	public abstract void onError(NIAPResult result);
}
