// SKELETON: billing stand-in, to be written for real (issue 9).
package com.nhn.android.appstore.iap.util;

public class AppstoreSecurity {
	public static boolean verify(String base64PublicKey, String signedData, String signature) { return false; }
}
