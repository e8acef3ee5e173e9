/*
 * Makes ResponseData's API type and JSON result settable; apps receive it as read-only
 * ResponseData.
 */
package com.elbevik.sdk.bean;

import com.elbevik.sdk.core.Core;

public class ResponseCore extends ResponseData {

	public void setApiType(Core.SDKAPI apiType) {
		this.apiType = apiType;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
