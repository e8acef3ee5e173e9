package com.elbevik.sdk.bean;

/**
 * Outcome of a view's load: 3 when it loaded, 4 when it did not.
 */
public class Token {

	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
