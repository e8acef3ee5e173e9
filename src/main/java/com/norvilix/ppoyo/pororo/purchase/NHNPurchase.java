/*
 * Hands a purchase to the main activity's startNHNPurchase after marking it pending and setting
 * the in-progress flag. The flag is cleared through the static endPayment, which
 * NIAPPurchaseActivity calls when a purchase ends. Restore and activity results do nothing.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.content.Intent;

import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;

public class NHNPurchase extends BasePurchase {

	public static final String UNITY_PURCHASE_KEY = "unityKey";
	
	/**
	 * Intent extra key under which NIAPPurchaseActivity reads the raw payment string.
	 */
	public static final String PURCHASE_INFO = "pinfo";
	public static final String PRODUCT_AMOUNT = "price";
	public static final String PRODUCT_NAME = "productName";
	public static final String PRODUCT_CODE = "productCode";
	
	public NHNPurchase(UnityPlayerNativeActivity unityActivity) {
		super(unityActivity);
	}

	public void payment(String tmp_pid) {
		isPayment = false;
		if(!isPayment) {
			helper.setYetPurchase(tmp_pid);
			isPayment = true;
			mainActivity.startNHNPurchase(tmp_pid);
		}
	}

	/**
	 * Static so the purchase screen can clear the flag without an instance.
	 */
	public static void endPayment() {
		isPayment = false;
	}

	@Override
	public void restore() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
