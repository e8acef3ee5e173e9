// SKELETON: billing stand-in, to be written for real (issue 9).
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.ArrayList;

public abstract class NIAPActivity extends Activity {
	protected void initialize(String appCode, String iapKey) {}
	protected void requestProductInfos(ArrayList<String> productCodes) {}
	protected void requestPayment(String productCode, int price, String extra) {}
	public abstract void onPaymentCompleted(NIAPResult result);
	public abstract void onReceivedLicenses(NIAPResult result);
	public abstract void onReceivedPaymentSeq(NIAPResult result);
	public abstract void onReceivedProductInfos(NIAPResult result);
	public abstract void onReceivedReceipt(NIAPResult result);
	public abstract void onPaymentCanceled(NIAPResult result);
	public abstract void onError(NIAPResult result);
}
