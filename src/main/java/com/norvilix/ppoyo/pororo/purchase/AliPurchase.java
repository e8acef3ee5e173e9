package com.norvilix.ppoyo.pororo.purchase;

import android.content.Intent;
import android.widget.Toast;

import com.alipay.billing.AlipayBilling;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

/**
 * The China build's purchase: Alipay takes the payment; a paid one goes to Unity with its trade
 * number, a failed one ends as GooglePurchase ends it.
 */
public class AliPurchase extends BasePurchase {

	AlipayBilling billing;

	public AliPurchase(UnityPlayerNativeActivity unityActivity) {
		super(unityActivity);
		billing = new AlipayBilling(unityActivity);
	}

	@Override
	public void payment(String tmp_pid) {
		helper.setYetPurchase(tmp_pid);
		final String[] pid = tmp_pid.split(AppAgent.Split);
		isPayment = true;
		billing.pay(pid[0], new AlipayBilling.OnPayListener() {
			public void onPayResult(String tradeNo) {
				isPayment = false;
				helper.setYetPurchase("no");
				if (tradeNo == null) {
					Toast.makeText(mainActivity, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
					UnityPlayer.UnitySendMessage("NativeManager", "SendPurchaseLog", "");
				} else {
					elbeVikTransaction(pid, tradeNo);
					UnityPlayer.UnitySendMessage("NativeManager", "OnSuccessPayment", tradeNo);
				}
			}
		});
	}

	/**
	 * Alipay keeps no purchases to restore.
	 */
	@Override
	public void restore() {
		UnityPlayer.UnitySendMessage("NativeManager", "PurchaseRestore", "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
