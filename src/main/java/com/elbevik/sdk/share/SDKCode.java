/*
 * Integer codes for the SDK's service mode, push type, OS and app market. The market codes are
 * single distinct bits: PLAYSTORE 2, TSTORE 4, OLLEH 8, OZSTORE 16, EVENT 32 and NSTORE 512.
 */
package com.elbevik.sdk.share;

public class SDKCode {
	//SDK 타입 1: 샌드박스, 2: 테스트, 3: 실제
	public static final int SERVICECODE_SANDBOX = 1;
	public static final int SERVICE_TEST = 2;
	public static final int SERVICE_REAL = 3;
	
	//gcm , c2dm
	public static final int PUSH_C2DM = 2;
	public static final int PUSH_GCM = 4;
	
	//OS
	public static final int OS_ANDROID = 2;
	
	//MARKET
	public static final int MARKET_PLAYSTORE = OS_ANDROID;
	/**
	 * Each left shift doubles the previous code, so this chain starts from MARKET_PLAYSTORE =
	 * OS_ANDROID = 2.
	 */
	public static final int MARKET_TSTORE = MARKET_PLAYSTORE  << 1;
	public static final int MARKET_OLLEH = MARKET_TSTORE << 1;
	public static final int MARKET_OZSTORE = MARKET_OLLEH << 1;
	public static final int MARKET_EVENT = MARKET_OZSTORE << 1;
	public static final int MARKET_NSTORE = 512;
}
