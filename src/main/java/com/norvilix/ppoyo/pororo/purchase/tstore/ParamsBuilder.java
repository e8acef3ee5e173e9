package com.norvilix.ppoyo.pororo.purchase.tstore;

import android.net.Uri;

/**
 * T store payment request parameters: key=value pairs joined by '&', values URL-encoded.
 */
public class ParamsBuilder {

	private final StringBuilder params = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (params.length() > 0)
			params.append('&');
		params.append(key).append('=').append(Uri.encode(value));
		return this;
	}

	public String build() {
		return params.toString();
	}
}
