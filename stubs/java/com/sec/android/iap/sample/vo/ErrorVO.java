// SKELETON: billing stand-in, to be written for real (issue 9).
package com.sec.android.iap.sample.vo;

public class ErrorVO {
	public int getErrorCode() { return -1; }
	public String getErrorString() { return ""; }
	public String getExtraString() { return ""; }
}
