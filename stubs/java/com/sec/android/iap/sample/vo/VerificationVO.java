// SKELETON: billing stand-in, to be written for real (issue 9).
package com.sec.android.iap.sample.vo;

public class VerificationVO {
	public VerificationVO(String json) {}
	public String getmStatus() { return ""; }
	public String getmPaymentId() { return ""; }
}
