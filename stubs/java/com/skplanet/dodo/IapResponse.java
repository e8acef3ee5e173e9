// Stand-in for T store's in-app purchase response (its SDK cannot be had): the JSON content that
// answered a request.
package com.skplanet.dodo;

public class IapResponse {

	private final String content;

	public IapResponse(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return content.length();
	}

	public String getContentToString() {
		return content;
	}
}
