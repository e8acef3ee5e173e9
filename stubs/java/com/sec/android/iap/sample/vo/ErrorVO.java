// Stand-in for Samsung in-app purchase's error value (its SDK cannot be had): 0 is no error.
package com.sec.android.iap.sample.vo;

public class ErrorVO {

	private final int errorCode;
	private final String errorString;
	private final String extraString;

	public ErrorVO(int errorCode, String errorString, String extraString) {
		this.errorCode = errorCode;
		this.errorString = errorString;
		this.extraString = extraString;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	public String getExtraString() {
		return extraString;
	}
}
