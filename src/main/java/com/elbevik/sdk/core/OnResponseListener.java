package com.elbevik.sdk.core;

import com.elbevik.sdk.bean.ResponseData;

/**
 * Receives the outcome of an SDK call on the main thread: onSdkResult when the portal answered
 * Success, else onSdkResultError with its ErrorCode and Errors.
 */
public interface OnResponseListener {
	public abstract void onSdkResult(int code, ResponseData data);

	public abstract void onSdkResultError(int code, String message, ResponseData data);
}
