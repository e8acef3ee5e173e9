// SKELETON: billing stand-in, to be written for real (issue 9).
package com.sec.android.iap.sample.vo;

public class PurchaseVO {
	public PurchaseVO(String json) {}
	public String getVerifyUrl() { return ""; }
	public String getPurchaseId() { return ""; }
	public String getPaymentId() { return ""; }
	public String getItemId() { return ""; }
}
