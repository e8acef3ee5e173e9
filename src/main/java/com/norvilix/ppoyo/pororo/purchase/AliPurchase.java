package com.norvilix.ppoyo.pororo.purchase;

import android.content.Intent;

import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;

// SKELETON: to be written for real (issue 9).
public class AliPurchase extends BasePurchase {

	public AliPurchase(UnityPlayerNativeActivity unityActivity) {
		super(unityActivity);
	}

	@Override
	public void payment(String key) {
	}

	@Override
	public void restore() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
