package com.elbevik.sdk.bean;

import com.elbevik.sdk.core.Core;

/**
 * A portal answer as the app sees it: the API that was called and the JSON that came back.
 */
public class ResponseData {

	protected Core.SDKAPI apiType;
	protected String result;

	public Core.SDKAPI getApiType() {
		return apiType;
	}

	public String getResult() {
		return result;
	}
}
