// Stand-in for Samsung in-app purchase's purchase record (its SDK cannot be had), read from the
// JSON that a purchase answers; no JSON (no purchase) leaves every field empty.
package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVO {

	private String itemId = "";
	private String purchaseId = "";
	private String paymentId = "";
	private String verifyUrl = "";

	public PurchaseVO(String json) {
		if (json == null)
			return;
		try {
			JSONObject object = new JSONObject(json);
			itemId = object.optString("itemId");
			purchaseId = object.optString("purchaseId");
			paymentId = object.optString("paymentId");
			verifyUrl = object.optString("verifyUrl");
		} catch (JSONException e) {
		}
	}

	public String getVerifyUrl() {
		return verifyUrl;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getItemId() {
		return itemId;
	}
}
