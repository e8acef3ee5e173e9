/*
 * Operations a store purchase class exposes: buy, restore, an in-progress flag, a pending-purchase
 * check and activity results.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.content.Intent;

public interface IPurchase {
	void payment(String key) ;
	void restore();
	boolean isPayment();
	void setIsPayment(boolean isPayment);
	void checkYetPurchase(String packag);
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
