/*
 * Instance facade over the static SDKPreferences store, bound to one Context. It saves, clears and
 * reads the signed-in email, access and refresh tokens and token lifetime. It also bundles them
 * into a KeyInfo: SDKTokenManager reads the session through getKeyInfo and writes refreshed tokens
 * back through setKeyInfo.
 */
package com.elbevik.sdk.share;

import android.content.Context;

import com.elbevik.sdk.util.KeyInfo;

public class SDKLoginInfo {
	private Context context;
	
	public SDKLoginInfo(Context context){
		this.context = context;
	}
	
	public boolean isLogin(){
		return SDKPreferences.isLogin(context);
	}
	
	/**
	 * The null access token is what makes isLogin return false afterwards. Setting the lifetime to
	 * 0 also restamps the save time, so isExPired reports true from then on.
	 */
	public void initLogin(){
		SDKPreferences.setEmail(context, "");
		SDKPreferences.setAccessKey(context, null);
		SDKPreferences.setRefreshKey(context, null);
    	SDKPreferences.setExpiresDate(context, 0);
	}
	
	public String getEmail(){
		return SDKPreferences.getEmail(context);
	}
	
	public void setAutoLogin(boolean isAuto){
    	SDKPreferences.setAutoLogin(context, isAuto);
    }
	
	public boolean isAutoLogin(){
		return SDKPreferences.isAutoLogin(context);
	}
	
	public void setLogin(String email, String accessKey, String refreshKey ,int expiresIn){
    	SDKPreferences.setEmail(context, email);
    	SDKPreferences.setAccessKey(context, accessKey);
    	SDKPreferences.setRefreshKey(context, refreshKey);
    	// setExpiresDate records the current time as well, so expiresIn is counted in seconds from
    	// this call.
    	SDKPreferences.setExpiresDate(context, expiresIn);
	}
	
	public KeyInfo getKeyInfo(){
		KeyInfo info = new KeyInfo();
		
		info.setEmail(SDKPreferences.getEmail(context));
		info.setExpiresDate( SDKPreferences.getExpiresDate(context));
		// The expired flag is worked out at read time from the stored lifetime and save time, not
		// stored itself.
		info.setExpired(SDKPreferences.isExPired(context));
		info.setRefreshToken(SDKPreferences.getRefreshKey(context));
		info.setAccessToken(SDKPreferences.getAccessKey(context));
		
		
    	return info;
	}
	
	/**
	 * Only the tokens and lifetime are replaced; the stored email and the auto-login flag are left
	 * as they are.
	 */
	public void setKeyInfo(KeyInfo keyInfo){
		SDKPreferences.setAccessKey(context, keyInfo.getAccessToken());
		SDKPreferences.setRefreshKey(context, keyInfo.getRefreshToken());
		SDKPreferences.setExpiresDate(context, keyInfo.getExpiresDate());
		
	}
}
