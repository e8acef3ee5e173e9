package com.norvilix.ppoyo.pororo.util;

import android.content.Context;

import java.util.Locale;

/**
 * State shared between the Unity bridge, the alarms and the purchases.
 */
public class AppAgent {

	// 마켓 (G: 구글, N: 네이버, S: 삼성, T: 티스토어)
	public static String Market = "G";

	// Unity 메시지 구분자
	public static final String Split = "\\^";

	public static String DeviceID = "";
	public static String version = "";

	public static boolean onCall = false;
	public static String callContentsId = "";

	public static boolean push = false;
	public static String push_id = null;

	public static boolean appPlay = false;

	public static String purchaseData = "";
	public static String dataSignature = "";

	/**
	 * The country of the device's locale, upper case (KR, US, CN, SG, ...).
	 */
	public static String getGlobalId(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getCountry().toUpperCase(Locale.US);
	}

	/**
	 * The market letter of the store that the global id selects: A (Alipay) for the China build,
	 * else Market.
	 */
	public static String getGlobalMarket(Context context) {
		if (getGlobalId(context).equalsIgnoreCase("CN"))
			return "A";
		return Market;
	}
}
