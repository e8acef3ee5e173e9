package com.elbevik.sdk.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.elbevik.sdk.bean.RequestCore;
import com.elbevik.sdk.bean.ResponseCore;
import com.elbevik.sdk.share.SDKCode;
import com.elbevik.sdk.share.SDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the SDK's portal requests off the main thread and answers an OnResponseListener on it.
 */
public class Core {

	// 개발 서버 사용 여부
	public static final boolean DEVELOPER = false;

	/**
	 * The terms page under the portal's address. The system property "elbevik.portal" points it
	 * at another host (e.g. http://127.0.0.1:8080) for a run.
	 */
	public static String POROROHOME_AGREEMENT_INFO = System.getProperty("elbevik.portal", ElbeVikPortal.POTAL_URL) + "/Agreement";

	public enum SDKAPI {
		CHECK_DEVICE, CHECK_EMAIL, ACCESS_TOKEN, FINDPASSWORD, MAILCERT, REGIST_POTAL, REQUEST_TOKEN,
		RESETPASSWORD, UNAUTHORIZE, BALANCE, TRANSACTION, PUSHUNREGIST, PUSHREGIST, PUSHREGISTED,
		ISAUTHORIZED, TOKENINFO, PROFILEINFO
	}

	private Context context;
	private String secureKey;
	private int serviceType;
	private ElbeVikPortal portal;

	public Core(Context context, String secureKey, int serviceType) {
		this.context = context;
		this.secureKey = secureKey;
		this.serviceType = serviceType;
	}

	synchronized ElbeVikPortal getPortal() {
		if (portal == null)
			portal = new ElbeVikPortal(context);
		return portal;
	}

	public void setLog(boolean isLog) {
		getPortal().setLog(isLog);
	}

	public void portalSetAuth(String token) {
		getPortal().portalSetAuth(token);
	}

	public String portalRefreshToken(String token) {
		return getPortal().portalRefreshToken(token);
	}

	/**
	 * A request for api, filled with this app's and this device's values.
	 */
	public RequestCore newRequest(SDKAPI api) {
		RequestCore req = new RequestCore(this, api);
		req.setAppId(context.getPackageName());
		req.setSecureKey(secureKey);
		req.setUuId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		req.setOsType(SDKCode.OS_ANDROID);
		req.setServiceType(serviceType);
		req.setModel(Build.MODEL);
		req.setVersion(Build.VERSION.RELEASE);
		return req;
	}

	/**
	 * Must be called on the main thread: the answer comes back on the thread that asked.
	 */
	public void request(RequestCore req, final OnResponseListener listener) {
		SDKRequest sdkRequest = new SDKRequest();
		sdkRequest.setOnCoreListener(new OnCoreListener() {
			@Override
			public void onSdkResult(ResponseCore response) {
				answer(response, listener);
			}
		});
		sdkRequest.execute(req);
	}

	private void answer(ResponseCore response, OnResponseListener listener) {
		if (listener == null)
			return;
		try {
			JSONObject json = new JSONObject(response.getResult());
			if (json.getBoolean("Success")) {
				listener.onSdkResult(0, response);
			} else {
				listener.onSdkResultError(json.optInt("ErrorCode", -1), json.optString("Errors"), response);
			}
		} catch (JSONException e) {
			SDKLogger.e("answer", e);
			listener.onSdkResultError(-1, "", response);
		}
	}
}
