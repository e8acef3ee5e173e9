package com.norvilix.ppoyo.pororo.purchase;

import android.content.Context;

import com.elbevik.sdk.share.SDKCode;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.pororohome.sdk.PororoHomeSdk;

/**
 * What every market's purchase shares: the Unity activity, the pending purchase kept in
 * PreferHelper, and whether a payment or a restore is running.
 */
public abstract class BasePurchase implements IPurchase {

	public interface IOnResult {
		void OnResult(boolean isSuccess);
	}

	protected static boolean isPayment = false;
	protected static boolean isRestoreMode = false;

	protected Context context;
	protected UnityPlayerNativeActivity mainActivity;
	protected PreferHelper helper;

	public BasePurchase(UnityPlayerNativeActivity unityActivity) {
		mainActivity = unityActivity;
		context = unityActivity;
		helper = new PreferHelper(unityActivity);
	}

	@Override
	public boolean isPayment() {
		return isPayment;
	}

	@Override
	public void setIsPayment(boolean isPayment) {
		BasePurchase.isPayment = isPayment;
	}

	/**
	 * A purchase that was started and never ended goes to restore.
	 */
	@Override
	public void checkYetPurchase(String packag) {
		if (!helper.getYetPurchase().equalsIgnoreCase("no"))
			restore();
	}

	/**
	 * Records a finished purchase with the membership SDK, when it is set up. pid is Unity's
	 * purchase message: product id ^ nid ^ product name ^ amount ^ ...
	 */
	public static void elbeVikTransaction(String[] pid, String orderId) {
		PororoHomeSdk sdk = PororoHomeSdk.getInstance();
		if (!sdk.isInit())
			return;

		sdk.transaction(pid[2], Integer.parseInt(pid[3]), getMarketCode(), pid[0], orderId, null);
	}

	static int getMarketCode() {
		if (AppAgent.Market.equalsIgnoreCase("T"))
			return SDKCode.MARKET_TSTORE;
		if (AppAgent.Market.equalsIgnoreCase("N"))
			return SDKCode.MARKET_NSTORE;
		return SDKCode.MARKET_PLAYSTORE;
	}
}
