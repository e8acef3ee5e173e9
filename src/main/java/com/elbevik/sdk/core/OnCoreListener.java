package com.elbevik.sdk.core;

import com.elbevik.sdk.bean.ResponseCore;

/**
 * Receives the raw portal answer of a request, on the main thread.
 */
public interface OnCoreListener {
	public abstract void onSdkResult(ResponseCore response);
}
