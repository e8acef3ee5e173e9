package com.norvilix.ppoyo.pororo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elbevik.sdk.core.PororoSdkIntro;
import com.elbevik.sdk.share.SDKCode;
import com.pororohome.sdk.PororoHomeSdk;

/**
 * The app's membership intro: sets the SDK up with this app's key and, once the intro is done,
 * leads to the login when nobody is logged in.
 */
public class PpoyoSdkInit extends PororoSdkIntro {

	static final String SECURE_KEY = "YOUR_ELBEVIK_SECURE_KEY";

	/**
	 * The SDK, set up with this app's key if no screen has set it up yet.
	 */
	static PororoHomeSdk getSdk(Context context) {
		PororoHomeSdk sdk = PororoHomeSdk.getInstance();
		if (!sdk.isInit())
			sdk.setProperty(context, SECURE_KEY, SDKCode.SERVICE_REAL);
		return sdk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setElbeVikProperty(this, SECURE_KEY, SDKCode.SERVICE_REAL);
	}

	@Override
	public void onInitSdk(PororoHomeSdk sdk) {
		if (!sdk.isLogin())
			startActivity(new Intent(this, PpoyoSdkLogin.class));
		finish();
	}

	@Override
	public void onSdkError(int code, String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		finish();
	}
}
