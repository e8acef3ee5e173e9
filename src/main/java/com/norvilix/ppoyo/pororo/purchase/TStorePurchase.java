/*
 * Connects Unity purchase requests to the T store purchase screen. payment saves the request
 * through helper, splits it on AppAgent.Split into pid and nid, and asks the main activity to
 * start the purchase. getPurchaseIntent builds the intent for TStorePurchaseActivity and records
 * whether it is a purchase or a restore. onActivityResult sends request 1010 results to Unity as
 * restore data, and passes request 1000 results to elbeVikTransaction with the stored pid and the
 * returned tid.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.content.Intent;
import android.util.Log;

import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TStorePurchase extends BasePurchase {
	
	public static final String TSTORE_APP_ID = "YOUR_TSTORE_APP_ID";

	public static final String INTENTKEY_INAPPPURCHASE_ID_LIST = "inapppurchase_id_list";
	public static final String INTENTKEY_INAPPPURCHASE_ID = "inapppurchase_id";
	public static final String INTENTKEY_APPLICATION_ID = "application_id";

	public static final String INTENTKEY_INAPPPURCHASE_NAME = "inapppurchase_name";
	public static final String INTENTKEY_UDID = "udid";
	public static final String INTENTKEY_IS_DEV = "intentkey_isdev";
	public static final String INTENTKEY_IS_CANCELSUBSCRIPTION = "intentkey_iscancelsubscription"; 

	public static final String INTENTKEY_IS_PURCHASE_MODE = "is_purchase_mode";
	
	public static final String PURCHASED = "PH00";
	
	public TStorePurchase(UnityPlayerNativeActivity unityPlayerNativeActivity) {
		super(unityPlayerNativeActivity);
	}

	/**
	 * Set by payment and read later in onActivityResult and savePaySuccess, so payment must run
	 * first. An input "x<Split>y" gives nid "y". An input with no separator gives a single-element
	 * array, and pid[1] then throws ArrayIndexOutOfBoundsException.
	 */
	String[] pid;
	String nid = "";
	@Override
	public void payment(String unityObj) {
		isPayment = false;
		if(!isPayment) {
			helper.setYetPurchase(unityObj);
			isPayment=true;
			pid = unityObj.split(AppAgent.Split);
			nid = pid[1];
			mainActivity.startTStorePurchase(unityObj);
		} else {
			mainActivity.ShowMessage("결제 진행 중 입니다.");
		}
	}
	
	/**
	 * Read in onActivityResult: when the result has no RESULT extra and the intent was a restore,
	 * Unity still receives an empty restore message.
	 */
	boolean isPurchaseMode = true;
	Intent getPurchaseIntent(boolean isPurchase, String pid) {
		Intent intent = new Intent(mainActivity, TStorePurchaseActivity.class);
		isPurchaseMode = isPurchase;
		intent.putExtra(INTENTKEY_IS_DEV, true);
		intent.putExtra(INTENTKEY_IS_PURCHASE_MODE, isPurchase);
		// Every intent built here carries the id list "0" and the dev flag true. Only the mode and
		// the purchase id vary.
		intent.putExtra(INTENTKEY_INAPPPURCHASE_ID_LIST, "0");
		intent.putExtra(INTENTKEY_APPLICATION_ID, TSTORE_APP_ID);
		intent.putExtra(INTENTKEY_INAPPPURCHASE_ID, pid);
		intent.putExtra(INTENTKEY_UDID, AppAgent.DeviceID);
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("requestCode >>>>", ">>>>" + requestCode);
		Log.e("resultCode >>>>", ">>>>" + resultCode);

		if(data!=null){
			if(data.getExtras().getString("RESULT")!=null){
				Log.e("RESULT>>>>",">>>>"+data.getExtras().getString("RESULT"));
				String strResult = data.getExtras().getString("RESULT");
				// 1010 is handled as a restore and 1000 as a purchase. Any other request code with
				// a RESULT extra is only logged.
				if (requestCode == 1010) {
					UnityPlayer.UnitySendMessage("NativeManager", "PurchaseRestore", strResult);
				} else if (requestCode == 1000) {
					elbeVikTransaction(pid, data.getExtras().getString("tid"));
				}
			} else if (!isPurchaseMode) {
				UnityPlayer.UnitySendMessage("NativeManager", "PurchaseRestore", "");
			}
		}
	}
	
	private void savePaySuccess(String receipt) {
    	// Uses the same line layout as the Samsung flow. nid comes from the last payment call, and
    	// the receipt is written after the separator, overwriting pur.dat.
    	String head = "purchase/pororo/" + AppAgent.Market + "/" + AppAgent.DeviceID + "/" + nid + "?time=" + getTimeSecond();
        String jsonKey = receipt;
        
		try {
			BufferedWriter br = new BufferedWriter(new FileWriter(new File(
					mainActivity.getBaseContext().getExternalCacheDir(), "pur.dat")));
			String writeLine = (head + AppAgent.Split + jsonKey);
			br.write(writeLine);
			Log.e("purchasereslut", "==" + writeLine);
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	String getTimeSecond() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	@Override
	public void restore() {
		// Answers at once with an empty restore payload, without opening the store screen.
		UnityPlayer.UnitySendMessage("NativeManager", "PurchaseRestore", "");
	}
}
