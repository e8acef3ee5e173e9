// Stand-in for Alipay's billing, which takes the China build's payments (its SDK cannot be had).
// It answers each payment later on the main thread: unpaid (no trade number), unless a test has set
// it paid, then with the trade number of the payment.
package com.alipay.billing;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

public class AlipayBilling {

	public interface OnPayListener {
		void onPayResult(String tradeNo);
	}

	private static boolean paid = false;

	private final Handler handler;

	/**
	 * For tests only: whether the buyer pays.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public AlipayBilling(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void pay(String productId, final OnPayListener listener) {
		final String tradeNo = paid ? productId + "-" + UUID.randomUUID() : null;
		handler.post(new Runnable() {
			public void run() {
				listener.onPayResult(tradeNo);
			}
		});
	}
}
