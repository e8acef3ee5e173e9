// Stand-in for Samsung in-app purchase's verification answer (its SDK cannot be had): the verify
// server's JSON, {"status":"true"|"false","paymentId":...}.
package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationVO {

	private final String mStatus;
	private final String mPaymentId;

	public VerificationVO(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		mStatus = object.optString("status");
		mPaymentId = object.optString("paymentId");
	}

	public String getmStatus() {
		return mStatus;
	}

	public String getmPaymentId() {
		return mPaymentId;
	}
}
