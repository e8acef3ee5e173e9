/*
 * Returns an access token for requests through Core, refreshing it first when the stored one has
 * expired. getAccessToken reads the session from SDKLoginInfo. When a token exists and is expired,
 * it sets that token as Core's auth, asks Core for a refresh with the refresh token, and clears
 * the login on an ErrorCode of 401 or -401. parseRefreshToken then either saves the new tokens and
 * returns the access token, or clears the login and returns null.
 */
package com.elbevik.sdk.share;

import android.content.Context;

import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.util.KeyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTokenManager {
	private Context context;
	private SDKLoginInfo loginInfo;
	
	public SDKTokenManager(Context context){
		this.context = context;
		loginInfo = new SDKLoginInfo(context);
	}
	public String getAccessToken(Core core){
		KeyInfo info = loginInfo.getKeyInfo();
		
		boolean isExpired = info.isExpired();
		String refreshToken = info.getRefreshToken();
		String accessToken = info.getAccessToken();
		
		if(isExpired) SDKLogger.d("IS EXPIRED");
    	else SDKLogger.d("IS NOT EXPIRED");
		
		// With no stored token this returns null and makes no request; an unexpired token is
		// returned unchanged.
		if(accessToken != null && isExpired){
			core.portalSetAuth(accessToken);
			//refresh token 요청
			String result = core.portalRefreshToken(refreshToken);
			
			SDKLogger.i("getAccessToken SDK_RESULT : "+ result );
			
			// 토큰 만료되었을때 처리.
			try {
				JSONObject json = new JSONObject(result); 
				int errorCode = json.getInt("ErrorCode");
				// After this clear, parseRefreshToken still runs on the same result and clears
				// again if Success is false.
				if(errorCode == 401 || errorCode == -401){
					loginInfo.initLogin();
				}
			} catch (JSONException e) {
				SDKLogger.e("getAccessToken",e); 
			}
			
			// Becomes null when the response is unsuccessful or cannot be parsed as the expected
			// JSON.
			accessToken  = parseRefreshToken(result);
		}
		return accessToken;
	}
	private String parseRefreshToken(String result){
	
		try {
			JSONObject json = new JSONObject(result); 
			boolean isSuccess = json.getBoolean("Success");
	
			if(isSuccess){
				json = json.getJSONObject("Result");
				
				String access_token = json.getString("access_token");
				String refresh_token = json.getString("refresh_token");
				// Seconds of lifetime; setKeyInfo passes it to setExpiresDate, which stamps the
				// current time as the start.
				int expires_in = json.getInt("expires_in");
				
				KeyInfo info = new KeyInfo();
				info.setAccessToken(access_token);
				info.setRefreshToken(refresh_token);
				info.setExpiresDate(expires_in);
				
				loginInfo.setKeyInfo(info);
				return access_token;
				
			}else{
				// An unsuccessful refresh ends the session, so isLogin returns false afterwards.
				loginInfo.initLogin();
			}
		} catch (JSONException e) {
			SDKLogger.e("parseRefreshToken",e); 
		}
		
		return null;
	}

}
