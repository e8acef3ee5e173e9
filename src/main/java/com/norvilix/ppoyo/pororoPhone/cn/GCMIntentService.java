/*
 * Receives GCM push messages, turns each one into a system notification, and passes the
 * registration id to the Unity side. onMessage hands the intent to showNotificationPush. That
 * method reads the alert, pictureURL and URL extras and may download a picture. It then picks what
 * a tap opens (an installed app, its store page, a web page or the Unity activity) and posts the
 * notification under a fixed id. checkNetworkState decides whether the picture layout is used, and
 * getHttpUrl normalises both URLs; of the registration callbacks, only onRegistered does more than
 * log.
 */
package com.norvilix.ppoyo.pororoPhone.cn;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.norvilix.angelplayer.R;
import com.norvilix.ppoyo.pororo.push.PushPopup;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * The no-argument constructor passes this to the base class as the sender id.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final int NETWORK_DISCONNECTED = 0;
	/**
	 * Only DISCONNECTED differs: all three connected codes are 1, so checkNetworkState can only
	 * tell connected from not connected.
	 */
	private static final int NETWORK_CONNECTED_WIFI = 1;
	private static final int NETWORK_CONNECTED_3G = 1;
	private static final int NETWORK_CONNECTED_ETC = 1;
	
	/**
	 * Local layout choice in showNotificationPush: big text is the default, and big picture is set
	 * only after the picture stream was read and a connection is reported.
	 */
	private static final int BIG_TEXT_STYLE = 1;
	private static final int BIG_PICTURE_STYLE = 2;
    
	/**
	 * Android creates services through the no-argument constructor, so this one supplies
	 * SENDER_ID.
	 */
	public GCMIntentService(){
		this(SENDER_ID);
	}
	
	public GCMIntentService(String senderId){
		super(senderId);
	}
	
	/**
	 * The lock is released right after it is acquired, so it is held only between these two calls;
	 * openPushPopup calls this first.
	 */
	void screenWakeUp(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PUSH_WAKE");
		wl.acquire();
		wl.release();
	}
	
	/**
	 * Every push goes straight to showNotificationPush; the context argument is not passed on, and
	 * the service itself serves as context.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		showNotificationPush(intent);
	}

	String getHttpUrl(String url)
	{
		if (url.startsWith("https://"))
			return url;
		url = url.replace("http://", "");
		return "http://" + url;
	}
	
	private void showNotificationPush(Intent intent) 
	{
	    String msg = intent.getStringExtra("alert");
	    String bigPictureURL = intent.getStringExtra("pictureURL");
	    String url = intent.getStringExtra("URL");
	    
	    Bitmap remote_picture = null;
	    // A fixed id means each push replaces any earlier push notification still shown instead of
	    // stacking.
	    int mNotificationId = 0xFFFF0001;
	    int Style = BIG_TEXT_STYLE;
	    
	    // A missing or empty pictureURL skips the download and keeps big text.
	    if (bigPictureURL != null && !bigPictureURL.equalsIgnoreCase(""))
		{	
			bigPictureURL = getHttpUrl(bigPictureURL);
			try {
				// The download runs synchronously on this thread; an IOException, including a
				// malformed URL, is caught below and leaves the style as big text.
				InputStream in = (InputStream)new URL(bigPictureURL).getContent();
				remote_picture = BitmapFactory.decodeStream(in);
				in.close();
				// The check runs after the read, and any connected type qualifies because every
				// connected code equals 1.
				if( checkNetworkState( getBaseContext()) != NETWORK_DISCONNECTED )
					Style = BIG_PICTURE_STYLE;
			} catch (IOException e) {								
				e.printStackTrace();
			}
		}
		
		Log.e("onMessage", msg + "\n" + bigPictureURL + "\n" + url);
		
		PendingIntent contentIntent;
		// A URL containing com.norvilix is treated as a package name, any other non-empty URL as a
		// web link, and a missing URL opens the Unity activity.
		if(url != null && !url.equalsIgnoreCase(""))
		{
			Log.e("GCMCheck", "url ok!!!!");
			if( url.contains("com.norvilix") )	// package name일 경우 패키지명으로 실행하거나, 패키지명이 없는 경우 구글 스토어 페이지를 연다. 
			{
				Intent packageappIntent;
				try {
					Log.e("GCMCheck", "package app exist");
					
					// Used only as an existence test: a NameNotFoundException for an uninstalled
					// package switches to the store page below.
					getBaseContext().getPackageManager().getPackageInfo(url, PackageManager.GET_ACTIVITIES );
				    packageappIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(url);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("GCMCheck", "package app exist x");
					// The whole URL value becomes the id query parameter of the store link.
					String url_market = "market://details?id="+url;
					packageappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_market));
				}
				
				contentIntent = PendingIntent.getActivity(getBaseContext(), 0, packageappIntent, 0);
			}else
			{
				Log.e("GCMCheck", "url link go!");
				
				url = getHttpUrl(url);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				contentIntent = PendingIntent.getActivity(getBaseContext(), 0, webIntent, 0);
			}
		}else{
			Log.e("GCMCheck", "url x!!!!");
			Intent resultIntent = new Intent(getBaseContext(), UnityPlayerNativeGActivity.class);
			contentIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
		}
		
		NotificationCompat.Builder builder = null;
		// The running package name selects the icon and the app-name string used for both title
		// and ticker; an unknown name falls back to the same resources as the base package.
		if( getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone"))
		{
			builder = new NotificationCompat.Builder(this)
		    .setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon)
		    .setContentTitle(getResources().getString(R.string.app_name))
		    .setContentText(msg)
			.setContentIntent(contentIntent)
			.setTicker(getResources().getString(R.string.app_name))
			.setAutoCancel(true);
		}else if( getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone.en"))
		{
			builder = new NotificationCompat.Builder(this)
		    .setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon_en)
		    .setContentTitle(getResources().getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_en))
		    .setContentText(msg)
			.setContentIntent(contentIntent)
			.setTicker(getResources().getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_en))
			.setAutoCancel(true);
		}else if( getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone.cn"))
		{
			builder = new NotificationCompat.Builder(this)
		    .setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon_cn)
		    .setContentTitle(getResources().getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_cn))
		    .setContentText(msg)
			.setContentIntent(contentIntent)
			.setTicker(getResources().getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_cn))
			.setAutoCancel(true);
		}else
		{
			builder = new NotificationCompat.Builder(this)
		    .setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon)
		    .setContentTitle(getResources().getString(R.string.app_name))
		    .setContentText(msg)
			.setContentIntent(contentIntent)
			.setTicker(getResources().getString(R.string.app_name))
			.setAutoCancel(true);
		}
		
		// With a picture, the bitmap is shown and msg becomes its summary; otherwise the full msg
		// is shown expanded.
		if(Style == BIG_PICTURE_STYLE)
		{
			Log.e("GCMCheck", "Style : " + Style);
			NotificationCompat.BigPictureStyle notiStyle_bigpicture = new NotificationCompat.BigPictureStyle();
			notiStyle_bigpicture.bigPicture(remote_picture);
			notiStyle_bigpicture.setSummaryText(msg);
			builder.setStyle(notiStyle_bigpicture);
		}
		else
		{
			Log.e("GCMCheck", "Style : " + Style);
			NotificationCompat.BigTextStyle notiStyle_bigtext = new NotificationCompat.BigTextStyle();
	        notiStyle_bigtext.bigText(msg);
			builder.setStyle(notiStyle_bigtext);
		}
		
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// setAutoCancel(true) in the builder removes this notification once it is tapped.
		mNotifyMgr.notify(mNotificationId, builder.build());
	}
	
	/**
	 * Wakes the device, then starts PushPopup at once by sending a one-shot PendingIntent that
	 * carries the content and id extras; a cancelled intent is only logged.
	 */
	private void openPushPopup(Context context, String content, String id)
	{
		screenWakeUp(context);
		Intent i = new Intent(context, PushPopup.class);
		i.putExtra("content", content);
		i.putExtra("id", id);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns NETWORK_DISCONNECTED (0) when there is no active network or it is not connected, and
	 * 1 for Wi-Fi, mobile or any other type alike.
	 */
	public static int checkNetworkState(Context mCtx) {
		ConnectivityManager cm = (ConnectivityManager)mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) 
		{
			switch (info.getType()) 
			{
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_CONNECTED_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NETWORK_CONNECTED_3G;
			default:
				return NETWORK_CONNECTED_ETC;
			}
		}
		return NETWORK_DISCONNECTED;
	}



	/**
	 * Registration errors are only logged.
	 */
	@Override
	protected void onError(Context context, String errorId) 
	{
		Log.e("MYGCM", "onError. errorId : " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) 
	{
		Log.e("MYGCM","3/"+regId);
		// Passes the new registration id to the Unity object NativeManager through its
		// RegPushServer method.
		UnityPlayer.UnitySendMessage("NativeManager", "RegPushServer",  regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.e("MYGCM", "onUnregistered. regId : " + regId);
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Logs the error, then returns the superclass result unchanged.
		Log.e("MYGCM", "onRecoverableError. errorId : " + errorId);

		return super.onRecoverableError(context, errorId);

	}		
}
