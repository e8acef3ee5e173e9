// Stand-in for the store billing helper's result: the store's response code (0 is success) and a
// message that tells what happened.
package com.example.android.trivialdrivesample.util;

public class IabResult {

	static final int OK = 0;
	static final int ERROR = 6;
	static final int ITEM_NOT_OWNED = 8;

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}
}
