/*
 * Shows bundled pages from assets/www in a WebView and hands a pending message to the page's
 * JavaScript message() function. A load method sets a flag and, for the message and error pages,
 * the message text. locailJavaScript, meant to run after a page finishes loading, clears the
 * history, injects the message once and resets the flag.
 */
package com.elbevik.sdk.util;

import android.webkit.WebView;

import com.elbevik.sdk.share.SDKLogger;

public class LocalHtml {

	private String message ;
	private final String path = "file:///android_asset/www/";
	private WebView webview ;
	private boolean isLoacalHtmlLoad = false;
	
	public LocalHtml(WebView webview){
		this.webview = webview;
	}
	public void loadMessagePage(String message){
		isLoacalHtmlLoad = true;
		this.message = message;
		String return_path = path;
		
		return_path += "default.html";
		
		webview.loadUrl(return_path);
	}
	
	public void loadErrorPage(String message){
		isLoacalHtmlLoad = true;
		this.message = message;
		String return_path = path;
		
		return_path += "error.html";
		// The history is cleared before the error page loads, and again in locailJavaScript after
		// it finishes.
		webview.clearHistory();
		webview.loadUrl(return_path);
	}
	
	/**
	 * The message field is left as it is here, so a message not yet injected is still sent to this
	 * page.
	 */
	public void loadPage(){
		isLoacalHtmlLoad = true;
		String return_path = path;
		return_path += "loading.html";
		
		webview.loadUrl(return_path);
	}
	
	public void locailJavaScript(){
		// The flag limits this to the first finish after one of the local loads above, not to
		// other pages.
		if(isLoacalHtmlLoad ){
			webview.clearHistory();
        	SDKLogger.d("onPageFinished clearHistory ["+ webview.canGoBack() +"]");
			if(message != null){
				// Line breaks (\n, \r\n or \r) become <br> so they show as line breaks in the page.
				message = message.replaceAll("\r\n|\r|\n", "<br>");
				// escape for use inside a single-quoted JavaScript string
				message = message.replace("\\", "\\\\").replace("'", "\\'");
				SDKLogger.d("MESSAGE : ["+ message +"]");
				final String script = "javascript:message('"+ message +"')";
				// Cleared before injecting so the same message is sent only once.
				message = null;
				webview.loadUrl(script);
			}
			isLoacalHtmlLoad = false;
		}
	}
	
}
