/*
 * Keeps the alarm repeat flag, the pending purchase and the purchase API name in one private
 * preferences file; each setter writes with commit, so the value is on disk before the call
 * returns.
 */
package com.norvilix.ppoyo.pororo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferHelper {

	private static final String NAME = "PororoPhone";
	private static final String ALARM_REPEAT = "ALARM_REPEAT";
	private static final String YET_PURCHASE = "YET_PURCHASE";
	private static final String PURCHASE_API = "PURCHASE_API";

	private SharedPreferences pref;

	public PreferHelper(Context context) {
		pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void setAlarmReapat(boolean repeat) {
		pref.edit().putBoolean(ALARM_REPEAT, repeat).commit();
	}

	/**
	 * The purchase in progress, as Unity sent it; "no" once it has ended.
	 */
	public void setYetPurchase(String purchase) {
		pref.edit().putString(YET_PURCHASE, purchase).commit();
	}

	public String getYetPurchase() {
		// When nothing is stored, the default "no" reads as no pending purchase.
		return pref.getString(YET_PURCHASE, "no");
	}

	public void setPurchaseApi(String api) {
		pref.edit().putString(PURCHASE_API, api).commit();
	}
}
