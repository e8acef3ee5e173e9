/*
 * Wraps the portal core behind a lazily made singleton: setProperty stores the application context
 * and builds a Core from the secure key and service type. Each request method fills a RequestCore
 * for one API and passes it, with the listener, to core.request.
 */
package com.pororohome.sdk;

import android.content.Context;

import com.elbevik.sdk.bean.RequestCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.OnResponseListener;
import com.elbevik.sdk.share.SDKPreferences;

/**
 * The membership SDK's entry point: set it up once with setProperty, then each call asks the
 * portal and answers the listener on the main thread.
 */
public class PororoHomeSdk {

	private static PororoHomeSdk instance;

	private Context context;
	private Core core;

	/**
	 * synchronized so that two threads asking at the same time cannot each make an instance.
	 */
	public static synchronized PororoHomeSdk getInstance() {
		if (instance == null)
			instance = new PororoHomeSdk();
		return instance;
	}

	public void setProperty(Context context, String secureKey, int serviceType) {
		// Holding the application context rather than an activity keeps the singleton from holding
		// a finished screen; calling setProperty again replaces the core.
		this.context = context.getApplicationContext();
		core = new Core(this.context, secureKey, serviceType);
	}

	public boolean isInit() {
		return core != null;
	}

	/**
	 * Returns the core made by setProperty, or null before it is called.
	 */
	public Core getCore(Context context) {
		return core;
	}

	/**
	 * False before setProperty.
	 */
	public boolean isLogin() {
		return context != null && SDKPreferences.isLogin(context);
	}

	public void checkDevice(String key, OnResponseListener listener) {
		// Like every request here except LogOut, this needs setProperty first; with no core the
		// call throws NullPointerException.
		RequestCore req = core.newRequest(Core.SDKAPI.CHECK_DEVICE);
		req.setKey(key);
		core.request(req, listener);
	}

	public void isAuthorized(OnResponseListener listener) {
		core.request(core.newRequest(Core.SDKAPI.ISAUTHORIZED), listener);
	}

	public void pushRegisted(long nId, OnResponseListener listener) {
		RequestCore req = core.newRequest(Core.SDKAPI.PUSHREGISTED);
		req.setnId(nId);
		core.request(req, listener);
	}

	public void login(String email, String password, OnResponseListener listener) {
		RequestCore req = core.newRequest(Core.SDKAPI.ACCESS_TOKEN);
		req.setEmail(email);
		req.setPassword(password);
		core.request(req, listener);
	}

	public void regist(String email, String password, OnResponseListener listener) {
		RequestCore req = core.newRequest(Core.SDKAPI.REGIST_POTAL);
		req.setEmail(email);
		req.setPassword(password);
		core.request(req, listener);
	}

	/**
	 * Before setProperty nobody counts as logged in (see isLogin), so there is nothing to end.
	 */
	public void LogOut(OnResponseListener listener) {
		if (core == null)
			return;
		core.request(core.newRequest(Core.SDKAPI.UNAUTHORIZE), listener);
	}

	public void transaction(String productNm, int amount, int market, String pId, String tId, OnResponseListener listener) {
		RequestCore req = core.newRequest(Core.SDKAPI.TRANSACTION);
		req.setProductNm(productNm);
		req.setAmount(amount);
		req.setMarket(market);
		req.setpId(pId);
		req.settId(tId);
		core.request(req, listener);
	}
}
