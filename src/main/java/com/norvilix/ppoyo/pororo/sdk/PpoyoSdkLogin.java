package com.norvilix.ppoyo.pororo.sdk;

import android.app.Activity;

import com.pororohome.sdk.PororoHomeSdk;

// SKELETON: to be written for real (issue 7).
public class PpoyoSdkLogin extends Activity {
	public static boolean isLogin() {
		return PororoHomeSdk.getInstance().isLogin();
	}
}
