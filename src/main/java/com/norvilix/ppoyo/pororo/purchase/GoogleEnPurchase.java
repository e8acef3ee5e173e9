package com.norvilix.ppoyo.pororo.purchase;

import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;

/**
 * Google Play purchase of the global (SG) build, under its own store listing's key.
 */
public class GoogleEnPurchase extends GooglePurchase {

	public GoogleEnPurchase(UnityPlayerNativeActivity act) {
		super(act);
	}

	@Override
	protected String getBase64Key() {
		return "YOUR_BASE64_PUBLIC_KEY_EN";
	}
}
