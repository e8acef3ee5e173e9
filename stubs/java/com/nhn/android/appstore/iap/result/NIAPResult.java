// SKELETON: billing stand-in, to be written for real (issue 9).
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
	public enum RequestType {
		PAYMENT;
		public String getDesc() { return name(); }
	}
	public String getResult() { return ""; }
	public String getExtraValue() { return ""; }
	public RequestType getRequestType() { return RequestType.PAYMENT; }
}
