package com.norvilix.ppoyo.pororoPhone;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private final static int NETWORK_CONNECTED_WIFI = 1;
	private final static int NETWORK_CONNECTED_3G = 1;
	private final static int NETWORK_CONNECTED_ETC = 1;
	private final static int NETWORK_DISCONNECTED = 0;
	// notification style
	private static final int BIG_TEXT_STYLE = 1;
	private static final int BIG_PICTURE_STYLE = 2;
	
	public GCMIntentService() {
		this(SENDER_ID);
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}
	
	/**
	 * Holds a partial wake lock only for the instant between acquire and release.
	 */
	void screenWakeUp(Context context) {
        
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
        // 잠시 WakeLock 을 잡았다가 바로 놓는다.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
            "FXMANIA");
        wakeLock.acquire();
        wakeLock.release();
    }
	
	
	// 서버에서 message type 를 받으면...
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Every message goes to the notification path; openPushPopup is not reached from here.
		showNotificationPush(intent);
	}
	
	String getHttpUrl(String orgUrl){
		String url = orgUrl;
		if(url.startsWith("https://"))
			return url;
		url = url.replace("http://", "");
		url = "http://" + url;
		return url;
	}
	
	private void showNotificationPush(Intent intent){
		Resources res  = getResources();
		
		String ex_Msg = ""; 
		String ex_bigPictureURL = ""; 
		String ex_targetUrl = "";
		// A fixed ID means each new push replaces the previous notification.
		int mNotificationId = -65535;
		Bitmap remote_picture = null;
		int Style = BIG_TEXT_STYLE;  // 이미지 또는 긴글
		
		
		//ex_Msg
		ex_Msg = intent.getStringExtra("alert");
		
		//ex_bigPictureURL
		ex_bigPictureURL = intent.getStringExtra("pictureURL");
		ex_targetUrl = intent.getStringExtra("URL");
		
		//Style 
		if( ex_bigPictureURL == null || ex_bigPictureURL.equalsIgnoreCase("") ){
			Style = BIG_TEXT_STYLE;
		}else{
			// The picture is downloaded here, on the service's worker thread, before the
			// notification is built.
			ex_bigPictureURL = getHttpUrl(ex_bigPictureURL);
			try {
				URL anURL = new URL( ex_bigPictureURL );
				InputStream in = (InputStream)anURL.getContent();
				remote_picture = BitmapFactory.decodeStream(in);
				in.close();
				// Big-picture style needs both a download that did not throw and an active
				// connection. Otherwise the style stays BIG_TEXT_STYLE.
				if(checkNetworkState(getBaseContext()) != NETWORK_DISCONNECTED ){
					Style = BIG_PICTURE_STYLE;
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			} 
		}

		Log.e("onMessage", ex_Msg + "\n" + ex_bigPictureURL + "\n" + ex_targetUrl);
		
		PendingIntent contentIntent;
		
		// Null or empty target opens the Unity activity. A value containing "com.norvilix" is
		// treated as a package name. Anything else is opened as a web link.
		if(ex_targetUrl == null || ex_targetUrl.equalsIgnoreCase("") ){
			Log.e("GCMCheck", "url x!!!!");
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(getBaseContext(), UnityPlayerNativeActivity.class), 0);
		}else{
			Log.e("GCMCheck", "url ok!!!!");
			if(ex_targetUrl.contains("com.norvilix")){
				// pkg 이름에 "com.norvilix" 이 있으면 앱 패키지로 판단. 
				try{
					Intent Appintent = null;
					Log.e("GCMCheck", "package app exist");
					@SuppressWarnings("unused")
					PackageInfo info = getBaseContext().getPackageManager().getPackageInfo(ex_targetUrl, PackageManager.GET_ACTIVITIES); //정해진 패키지명으로 패키지 정보를 가져온다.
					Appintent = getBaseContext().getPackageManager().getLaunchIntentForPackage(ex_targetUrl);       
					contentIntent = PendingIntent.getActivity(getBaseContext(), 0, Appintent, 0);
				}catch(PackageManager.NameNotFoundException nnfe){
					Log.e("GCMCheck", "package app exist x");
					// For an app that is not installed, this opens its store listing instead.
					String url_market = "market://details?id=" + ex_targetUrl;
					Intent  Appintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_market) );    //플레이 스토어로 이동시킨다.
					contentIntent = PendingIntent.getActivity(getBaseContext(), 0, Appintent, 0);             
				}

			}else{
				Log.e("GCMCheck", "url link go!");
				ex_targetUrl = getHttpUrl(ex_targetUrl);
				Intent intent_web = new Intent(Intent.ACTION_VIEW, Uri.parse(ex_targetUrl));
				contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent_web, 0);
			}
		}
		
		NotificationCompat.Builder mBuilder;
		// The small icon and title are chosen by the running package name, compared ignoring case.
		// Unknown packages fall back to the default icon and app_name.
		if( this.getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone") ){
			mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon)   
			.setContentTitle(res.getString(R.string.app_name) )
			.setContentText(ex_Msg).setContentIntent(contentIntent)
			.setTicker(res.getString(R.string.app_name) )
			.setAutoCancel(true);
			
		}else if( this.getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone.en") ){
			mBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon_en)
			.setContentTitle(res.getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_en))
			.setContentText(ex_Msg).setContentIntent(contentIntent)
			.setTicker(res.getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_en))
			.setAutoCancel(true);	
			
		}else if( this.getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone.cn") ){
			mBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon_cn)
			.setContentTitle(res.getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_cn))
			.setContentText(ex_Msg).setContentIntent(contentIntent)
			.setTicker(res.getString(com.norvilix.ppoyo.pororoPhone.en.R.string.app_name_cn))
			.setAutoCancel(true);						
		}
		else{
			mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(com.norvilix.ppoyo.pororoPhone.en.R.drawable.app_icon)
			.setContentTitle(res.getString(R.string.app_name) )
			.setContentText(ex_Msg).setContentIntent(contentIntent)
			.setTicker(res.getString(R.string.app_name) )
			.setAutoCancel(true);			
		}
		
		// The summary text reuses the alert text, so the message stays visible when the picture is
		// expanded.
		if(Style == BIG_PICTURE_STYLE){
			Log.e("GCMCheck", "Style : "+Style);
			NotificationCompat.BigPictureStyle notiStyle_bigpicture = new NotificationCompat.BigPictureStyle();
			notiStyle_bigpicture.bigPicture(remote_picture); 
			notiStyle_bigpicture.setSummaryText(ex_Msg);
			mBuilder.setStyle(notiStyle_bigpicture);
		}else{
			Log.e("GCMCheck", "Style : "+Style);
			NotificationCompat.BigTextStyle notiStyle_bigtext = new NotificationCompat.BigTextStyle();
			CharSequence ex_BigText = ex_Msg;
			notiStyle_bigtext.bigText(ex_BigText);
			mBuilder.setStyle(notiStyle_bigtext);
		}
		
		NotificationManager mNotifyMgr =  (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// This uses the same ID as every earlier push, so it overwrites rather than stacks.
		mNotifyMgr.notify (mNotificationId, mBuilder.build());
	}
	
	
	/**
	 *  PushPopup 화면 호출하는 메소드
	 *  */
	private void openPushPopup(Context context, String content, String id) {

		screenWakeUp(context);
		// PushPoup 을 실행한다.
		Intent popupIntent = new Intent(context, PushPopup.class);
		
		// popup 에 전달할 메시지
		popupIntent.putExtra("content", content);
		popupIntent.putExtra("id", id);
		
		// If PushPopup is already in the task, activities above it are closed and this intent goes
		// to it.
		popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		
		// With FLAG_ONE_SHOT this PendingIntent can be sent only once. It is sent right away
		// below.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, popupIntent,  PendingIntent.FLAG_ONE_SHOT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * All three connected constants equal 1, so callers can only tell connected (1) from
	 * disconnected (0).
	 */
	public static int checkNetworkState(Context mCtx) {
		int state = NETWORK_DISCONNECTED;
		ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no default network, which counts as disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// 현재, 네트워크가 연결되어 있지 않음
			state = NETWORK_DISCONNECTED;
		} else {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				// 연결되어 있다면, 현재는 "무선네트워크" 인가요?
				state = NETWORK_CONNECTED_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				// 현재는 "모바일네트워크" 인가요?
				state = NETWORK_CONNECTED_3G;
				break;
			default:
				// 또는 "와이브로" 나 "블루투스" 인가요?
				state = NETWORK_CONNECTED_ETC;
				break;
			}
		}
		return state;
	}


	/**
	 * Called on registration error. This is called in the context of a Service
	 * - no dialog or UI.
	 * 
	 * @param context
	 *            the Context
	 * @param errorId
	 *            an error message, readable by humans
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.e("MYGCM", "onError. errorId : " + errorId);

	}

	/**
	 * Called after a registration intent is received, passes the registration
	 * ID assigned by GCM to that device/application pair as parameter.
	 * 
	 * <p>
	 * The registration ID is forwarded to Unity.
	 * 
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            registration ID
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e("MYGCM", "3/" + registrationId);
		// The object name "NativeManager" and the method "RegPushServer" must match the receiver
		// on the Unity side.
		UnityPlayer.UnitySendMessage("NativeManager", "RegPushServer", registrationId);
	}


	/**
	 * Called after the device has been unregistered.
	 * 
	 * @param context
	 *            the Context
	 * @param registrationId
	 *            the registration ID that was unregistered.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e("MYGCM", "onUnregistered. regId : " + registrationId);

	}

	/**
	 * Called when an recoverable GCM error happens on device registration.
	 * 
	 * @param context
	 *            the Context
	 * @param errorId
	 *            an error message, readable by humans
	 * 
	 * @return whether the service should try to recover from an
	 *         SERVICE_NOT_AVAILABLE error.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.e("MYGCM", "onRecoverableError. errorId : " + errorId);
		// The base class decides whether the service retries.
		return super.onRecoverableError(context, errorId);
	}
}
