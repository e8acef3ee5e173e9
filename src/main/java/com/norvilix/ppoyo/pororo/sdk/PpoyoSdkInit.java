package com.norvilix.ppoyo.pororo.sdk;

import com.elbevik.sdk.core.PororoSdkIntro;
import com.pororohome.sdk.PororoHomeSdk;

// SKELETON: to be written for real (issue 7).
public class PpoyoSdkInit extends PororoSdkIntro {
	@Override
	public void onInitSdk(PororoHomeSdk sdk) {
		finish();
	}

	@Override
	public void onSdkError(int code, String message) {
		finish();
	}
}
