/*
 * Callback that is handed a Token once a result is ready.
 */
package com.elbevik.sdk.view;

import com.elbevik.sdk.bean.Token;

public interface OnWebViewListener {
	public abstract void onRecieveToken(Token token);
}
