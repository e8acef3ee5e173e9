/*
 * Static accessors over one private SharedPreferences file that hold the login session: email,
 * access and refresh tokens, token lifetime with its save time, and an auto-login flag. Each
 * setter commits at once. The email is stored Base64-encoded through Apache Commons Codec, which
 * is looked up by reflection. isExPired compares the seconds elapsed since the last setExpiresDate
 * call with the stored lifetime.
 */
package com.elbevik.sdk.share;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SDKPreferences {
	public static final String NAME = "PororoHome";
	private static String LOGIN_ID = "LOGIN_ID";
    private static String LOGIN_AUTO = "LOGIN_AUTO";
    
	private static String REFESH_TOKEN = "REFESH_TOKEN";
    private static String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static String EXPIRES_IN = "EXPIRES_IN";
    private static String SAVED = "SAVED";
    
    /**
     * Base64 is reached by reflection, so the codec class is needed only at run time;
     * Class.forName fails if it is not on the classpath.
     */
    private static String base64Ecoding(String data){
    	byte[] buf = null;
    	byte[] binaryData = data.getBytes();
    	try {
			Class Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			
			Class[] parameterTypes = new Class[]{ byte[].class };
	        Method encodeBase64 = Base64.getMethod("encodeBase64", parameterTypes);
	        // encodeBase64 is static, so the receiver passed to invoke is ignored and the byte
	        // array is the only argument.
	        buf = (byte[]) encodeBase64.invoke(Base64, new Object[]{ binaryData } );
		} catch (Exception e) {
			e.printStackTrace();
		}
        return new String(buf);
    }
    /**
     * Mirror of base64Ecoding, calling the static decodeBase64(byte[]) to turn a stored email back
     * into text.
     */
    private static  String base64Decoding(String data){
    	byte[] buf = null;
    	byte[] binaryData = data.getBytes();
    	try {
    		Class Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
    		
    		Class[] parameterTypes = new Class[]{ byte[].class };
            Method decodeBase64 = Base64.getMethod("decodeBase64", parameterTypes);
            buf = (byte[]) decodeBase64.invoke(Base64, new Object[]{ binaryData } );
    	} catch (Exception e) {
            e.printStackTrace();
    	}
    	return new String(buf);
    }
    
	public static void setAutoLogin(Context context, boolean falg){
		// Mode 0 is Context.MODE_PRIVATE; every accessor here opens the same named file.
		SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(LOGIN_AUTO, falg);
        edit.commit();
	}
	
	public static boolean isAutoLogin(Context context){
		SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        // Defaults to true when the flag has never been written.
        return pref.getBoolean(LOGIN_AUTO, true);
	}
    public static void setEmail(Context context, String email){
    	// getEmail reverses this encoding, so both must use the same codec.
    	String s = base64Ecoding(email);
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(LOGIN_ID, s);
        edit.commit();
    }
    public static String getEmail(Context context){
    	 SharedPreferences pref = context.getSharedPreferences(NAME, 0);
    	 String email = pref.getString(LOGIN_ID, "");
         return base64Decoding(email);
    }
    public static void initLogin(Context context){
    	setEmail(context, "");
    	setAccessKey(context, null);
    	setRefreshKey(context, null);
    	setExpiresDate(context, 0);
    }
    public static boolean isLogin(Context context){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
    	// Logged-in status depends only on an access token being present; the email and lifetime
    	// play no part.
    	return pref == null ? false:pref.getString(ACCESS_TOKEN, null) != null;
    }
    public static void setExpiresDate(Context context, int expiresIn){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(EXPIRES_IN, expiresIn);
        // The save time, in epoch milliseconds, is what isExPired measures elapsed time from.
        edit.putLong(SAVED, System.currentTimeMillis());
        edit.commit();
    }
    public static void setAccessKey(Context context, String token){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(ACCESS_TOKEN, token);
        edit.commit();
    }
    public static void setRefreshKey(Context context, String token){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(REFESH_TOKEN, token);
        edit.commit();
    }
    public static boolean isExPired(Context context){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
    	int expiresIn = pref.getInt(EXPIRES_IN, 0);
    	// With no saved time the default is now, so the elapsed time comes out as 0.
    	long savedDate = pref.getLong(SAVED, System.currentTimeMillis());
    	// Integer division turns elapsed milliseconds into whole seconds.
    	savedDate = (System.currentTimeMillis() - savedDate) / (1000);
    	SDKLogger.d("savedDate : "+ savedDate +" || expiresIn : "+ expiresIn);
    	// Tokens count as expired 500 seconds early. For expiresIn 3600 the result is true once
    	// 3100 seconds have passed. With nothing stored, 0 >= 0 - 500 holds, so the result is
    	// true.
    	return savedDate >= (expiresIn-500) ? true:false;
    }
    public static String getAccessKey(Context context){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
    	return pref.getString(ACCESS_TOKEN, null);
    }
    public static String getRefreshKey(Context context){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
    	return pref.getString(REFESH_TOKEN, null);
    }
    public static int getExpiresDate(Context context){
    	SharedPreferences pref = context.getSharedPreferences(NAME, 0);
    	return pref.getInt(EXPIRES_IN, 0);
    }
}
