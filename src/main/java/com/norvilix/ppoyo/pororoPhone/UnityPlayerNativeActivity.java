/*
 * Hosts the Unity player inside a NativeActivity and exposes public methods, most taking one
 * String that many of them ignore, for setup, login, purchases, alarms, app launching, dialogs and
 * downloads. onCreate builds the device ID, picks an IPurchase backend from AppAgent.Market,
 * attaches the Unity view, copies launch extras into static AppAgent fields, starts AlarmService,
 * registers the alarm receiver and creates the download manager. Results go back to Unity through
 * UnityPlayer.UnitySendMessage to the "NativeManager" object, while getters return AppAgent state
 * directly. The purchaseId field links Payment, the login activity and onActivityResult, and Unity
 * pause/resume is skipped while payment reports a purchase in progress.
 */
package com.norvilix.ppoyo.pororoPhone;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pororohome.sdk.PororoHomeSdk;
import com.elbevik.sdk.bean.ResponseData;
import com.elbevik.sdk.core.OnResponseListener;
import com.norvilix.angelplayer.AngelPlayerManager;
import com.norvilix.ppoyo.downloader.ContentDownloadManager;
import com.norvilix.ppoyo.downloader.DownloadableItem;
import com.norvilix.ppoyo.pororo.alarm.AlarmPopup;
import com.norvilix.ppoyo.pororo.alarm.AlarmService;
import com.norvilix.ppoyo.pororo.kakao.Kakao;
import com.norvilix.ppoyo.pororo.purchase.GooglePurchase;
import com.norvilix.ppoyo.pororo.purchase.IPurchase;
import com.norvilix.ppoyo.pororo.purchase.NHNPurchase;
import com.norvilix.ppoyo.pororo.purchase.NIAPPurchaseActivity;
import com.norvilix.ppoyo.pororo.purchase.SamsungPurchase;
import com.norvilix.ppoyo.pororo.purchase.TStorePurchase;
import com.norvilix.ppoyo.pororo.purchase.TStorePurchaseCall;
import com.norvilix.ppoyo.pororo.sdk.PororoSdkRegist;
import com.norvilix.ppoyo.pororo.sdk.PpoyoSdkInit;
import com.norvilix.ppoyo.pororo.sdk.PpoyoSdkLogin;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororo.util.AppUtil;
import com.norvilix.ppoyo.pororo.util.Decompress;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;

public class UnityPlayerNativeActivity extends NativeActivity
{
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these, and any
	 * other code is handed to payment.onActivityResult.
	 */
	private static final int PORORO_SDK_LOGIN_CHECK = 20013;
	private static final int PORORO_SDK_MEMBER_REGIST = 20014;
	private static final int PORORO_CONTENTS_PLAYEND = 7000;
	protected UnityPlayer mUnityPlayer;
	ContentDownloadManager mCdm;

	View loadingbar;
	FrameLayout loading_view;
	public AdView adView;
	public AdRequest adRequest;
	public FrameLayout rootview1;
	public LinearLayout rootview2;
	PackageManager pkgManager;
	BroadcastReceiver mBroadcastReceiver, mBroadcastPush;
	Context mContext;
	WebView webView;
	Intent mService_intent;
	RelativeLayout alarmPopup;
	/**
	 * Set once in onCreate from the market letter; pause, resume and the back key consult
	 * payment.isPayment() before acting.
	 */
	IPurchase payment;
	/**
	 * While true, EscapeKeyDown ignores the back key; OnExit is the only place that clears it.
	 */
	boolean noticeShow;
	/**
	 * Set through AlarmPopUpOff; when true the alarm receiver drops broadcasts instead of opening
	 * AlarmPopup.
	 */
	boolean hideAlarmPopUp;
	/**
	 * Holds the product string while a login check is pending so onActivityResult can pay for it
	 * after RESULT_OK; direct purchases reset it to "".
	 */
	String purchaseId = "";

	// Setup activity layout
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before super.onCreate and setContentView add any
		// content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		// NativeActivity claims the window surface for native code; passing null releases it so
		// the Unity view can draw into the window.
		getWindow().takeSurface(null);
		// 16-bit surface format, matching trueColor8888 = false passed to the player below.
		getWindow().setFormat(PixelFormat.RGB_565);

		rootview1 = (FrameLayout)findViewById(R.id.root_view1);
		mContext = this.getApplicationContext();
		// Runs after mContext is set because init reads it for the version.
		init(false);

		// Market letters compare case-insensitively, so "g" and "G" both select the Google
		// backend.
		if (AppAgent.Market.equalsIgnoreCase("G"))
			payment = new GooglePurchase(this);
		else if (AppAgent.Market.equalsIgnoreCase("N"))
			payment = new NHNPurchase(this);
		else if (AppAgent.Market.equalsIgnoreCase("S"))
			payment = new SamsungPurchase(this);
		else if (AppAgent.Market.equalsIgnoreCase("T"))
			payment = new TStorePurchase(this);

        mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Defaults to 1 when the player settings have no gles_mode entry.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		View playerView = mUnityPlayer.getView();
		rootview1.addView(playerView);
		playerView.requestFocus();

		// Launch extras are copied into static AppAgent fields so the String getters below can
		// return them later.
		AppAgent.onCall = this.getIntent().getBooleanExtra("call", false);

		AppAgent.callContentsId = this.getIntent().getStringExtra("alarmContents");
		// A missing alarmContents extra becomes "", so the Log.e below never gets a null message
		// and GetCallType returns "" rather than null.
		if (AppAgent.callContentsId == null)
		{
			AppAgent.callContentsId = "";
		}
		Log.e("Unity", AppAgent.callContentsId);

		AppAgent.push = this.getIntent().getBooleanExtra("push", false);
		AppAgent.push_id = this.getIntent().getStringExtra("push_id");

		// The same intent is kept so onDestroy and EscapeKeyDown can stop the service; setAlarm
		// talks to it through the static AlarmService.shnd handler.
		mService_intent = new Intent(this.getBaseContext(), AlarmService.class);
		this.startService(mService_intent);

		initAlarmPopup();

		// The listener forwards download progress and results to Unity; see
		// mOnDownloadStateListner.
		mCdm = new ContentDownloadManager(this);
		mCdm.setOnDownloadStateListener(mOnDownloadStateListner);
	}

	// 로그인
	public void loginProcess(String str)
	{
		// This String overload returns at once; only the no-argument overload opens the login
		// screen.
		return;
	}

	// 복원
	public void restore(final String str)
	{
		Log.e("Unity", "RESTORE");
		payment.restore();
	}
	
	// 로그인
	public void loginProcess()
	{
		Intent intent = new Intent(this, PpoyoSdkInit.class);
		// CLEAR_TOP brings back an existing PpoyoSdkInit instance instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 로그인 상태 확인
	public boolean isLogin(String str)
	{
		return PpoyoSdkLogin.isLogin();
	}

	// 통합 로그인 체크
	public void loadLogin(String str)
	{
		Log.i("Unity", "loadLogin"+str);
		Intent intent = new Intent(this, PpoyoSdkLogin.class);
		// The result returns under PORORO_SDK_LOGIN_CHECK; on RESULT_OK onActivityResult pays for
		// the stored purchaseId.
		startActivityForResult(intent, PORORO_SDK_LOGIN_CHECK);
	}

	// 로그아웃
	public void logOut(String str)
	{
		PororoHomeSdk pororoSdk = PororoHomeSdk.getInstance();
		// Both callbacks are empty, so neither a successful logout nor an error is reported to
		// Unity.
		pororoSdk.LogOut(new OnResponseListener() {
			@Override
			public void onSdkResultError(int arg0, String arg1, ResponseData arg2) {}
			
			@Override
			public void onSdkResult(int arg0, ResponseData arg1) {}
		});
		
		return;
	}

	// 통합회원가입
	public void registElbeVik(String str)
	{
		Intent intent = new Intent(this, PororoSdkRegist.class);
		// onActivityResult has no branch for PORORO_SDK_MEMBER_REGIST, so its result goes to
		// payment.onActivityResult.
		startActivityForResult(intent, PORORO_SDK_MEMBER_REGIST);
		return;
	}

	public void init(boolean GlobalVersion)
	{
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Device ID is "P", then the market code, then ANDROID_ID; market "G" with ID "abc123"
		// gives "PGabc123". Global builds use getGlobalMarket instead of AppAgent.Market.
		AppAgent.DeviceID = "P" + (GlobalVersion ? AppAgent.getGlobalMarket(this) : AppAgent.Market) + deviceId;

		AppAgent.version = AppUtil.getVersion(mContext);
	}

	void initAlarmPopup()
	{
		// The null check keeps the receiver from being registered twice; onDestroy and
		// EscapeKeyDown unregister it.
		if (mBroadcastReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.norvilix.ppoyo.pororo.br");

			mBroadcastReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (!hideAlarmPopUp)
					{
						Intent popup = new Intent(getBaseContext(), AlarmPopup.class);

						// Overwriting callContentsId lets Unity read this alarm once through
						// GetCallType.
						AppAgent.callContentsId = intent.getStringExtra("alarmContents");

						popup.putExtra("alarmContents", intent.getStringExtra("alarmContents"));

						startActivity(popup);

						Log.e("AlarmService", intent.getStringExtra("alarmContents"));
						Log.e("AlarmService", intent.getStringExtra("dayOfWeek"));
					}
				}
			};

			this.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * Acquires a bright-screen wake lock and releases it right away, so it is held only between
	 * the two calls.
	 */
	void screenWakeUp(Context context)
	{
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

		// FULL_WAKE_LOCK 화면 및 키보드가 온전한 상태로 활성
		// PARTIAL_WAKE_LOCK cpu만 활성, 화면이나 키보드는 기존 설정을 따름
		// SCREEN_BRIGHT_WAKE_LOCK 화면은 항상 켜져 있지만 키보드는 기존 설정을 따름
		// SCREEN_DIM_WAKE_LOCK 일단 화면을 켜지만, 1분 이후 자동으로 화면이 어두워 지고 키보드는 끄짐
		@SuppressWarnings("deprecation")
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FXMANIA");

		// wakelock 붙이다
		wakeLock.acquire();

		// wakelock 떼다
		wakeLock.release();
	}

	@Override
	protected void onDestroy ()
	{
		Log.e("Unity","onDestroy()");
		super.onDestroy ();
		// Cleanup runs after super.onDestroy: stop the alarm service, unregister the receiver,
		// cancel downloads, then shut down the player.
		this.stopService(mService_intent);
		this.unregisterReceiver(mBroadcastReceiver);
		downloadCancel("");

		mUnityPlayer.quit();
	}

	// 결제 중이 아닐 때만 mUnityPlayer.pause()/resume() 호출
	@Override protected void onPause()
	{
		super.onPause();
		// While a purchase flow is active, the player keeps running so the purchase screen
		// returning does not disturb game state.
		if (!payment.isPayment())
			mUnityPlayer.pause();
	}
	
	@Override protected void onResume()
	{
		super.onResume();         
	    // A zero delay still defers the resume to a later turn of this thread's looper, after
	    // onResume has returned; appPlay is set true on every resume.
	    final Handler handler = new Handler();
	    handler.postDelayed(new Runnable()
	    {

	    	@Override  public void run()
	    		{
	    		AppAgent.appPlay = true;
	    		if (!payment.isPayment())
	    			if (mUnityPlayer != null)
	    				mUnityPlayer.resume();
	    		}
	    }, 0);
	}

	// This ensures the layout will be correct.
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	//Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Multiple key events are passed straight to Unity.
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to Unity; all others take the normal dispatch path.
		if (event.getAction () == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode (), event.getRepeatCount (), event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.e("Unity","onKeyDown1");
		// Back is routed to EscapeKeyDown; the method returns false for every key, including back.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Log.e("Unity","onKeyDown2");
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					EscapeKeyDown("");
					break;
			}
		}
		return false;
	}

	// back 누를시 종료
	boolean isfinish = false;

	Handler hndFinish = new Handler()
	{
		// dispatchMessage is overridden, so any message posted here clears the flag regardless of
		// its what code.
		@Override
		public void dispatchMessage(android.os.Message msg)
		{
			isfinish = false;
		}
	};

	public void EscapeKeyDown(String str)
	{
		Log.e("Unity","escape key down!");
		
		// Back does nothing while a notice is shown or a purchase is in progress.
		if (!noticeShow && !payment.isPayment())
		{
			if (isfinish)
			{
				// Drops the pending reset so it cannot fire during shutdown.
				if (hndFinish.hasMessages(0))
				{
					hndFinish.removeMessages(0);
				}
				this.stopService(mService_intent);
				this.unregisterReceiver(mBroadcastReceiver);
				downloadCancel("");
				// System.exit ends the process without the normal lifecycle callbacks, so the
				// service, receiver and downloads are cleaned up by hand first.
				System.exit(0);
			}
			else
			{
				isfinish = true;
				hndFinish.sendEmptyMessageDelayed(0, 5000);
				ShowMessage(getString(R.string.back_button_once_more));
			}
		}
	}

	public void ShowMessage(final String str)
	{
		try
		{
			// Toast.makeText throws on a thread without a Looper; the catch posts the same toast
			// to the main looper instead.
			Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			final Handler h = new Handler(getMainLooper());
			h.postDelayed( new Runnable()
			{
				@Override
				public void run( )
				{
					Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
				}
			}, 0);
		}
	}

	/**
	 * The alarm methods only post to AlarmService.shnd with the raw string as obj: what 1 for set
	 * and modify, 2 for remove, 10 for settings.
	 */
	public void SetAlarm(String str)
	{
		setAlarm(str, 1);
		return;
	}

	public void ModifyAlarm(String str)
	{
		setAlarm(str, 1);
		return;
	}

	public void RemoveAlarm(String str)
	{
		setAlarm(str, 2);
		return;
	}

	public void SendSetting(String str)
	{
		setAlarm(str, 10);
		return;
	}

	void setAlarm(String str, int what)
	{
		Message msg = AlarmService.shnd.obtainMessage();
		msg.what = what;
		msg.obj = str;
		AlarmService.shnd.sendMessage(msg);
	}

	public boolean IsInstalledApp(String str)
	{
		// getPackageInfo throws NameNotFoundException for a missing package; any exception is
		// treated as not installed. pkgManager is fetched lazily and then reused.
		boolean bInstalled = true;

		if (pkgManager == null)
			pkgManager = this.getPackageManager();

		try {
			pkgManager.getPackageInfo(str, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			bInstalled = false;
		}

		return bInstalled;
	}

	public void OpenApp(String str)
	{
		// Expects "marketLink<Split>packageName"; when the package is missing, field 0 opens the
		// store, otherwise field 1 is launched.
		String[] args = str.split(AppAgent.Split);
		if (!IsInstalledApp(args[1])) {
			GoMarketLink(args[0]);
			return;
		}
		ExecuteApp(args[1], true);
		return;
	}

	void ExecuteApp(String str, boolean bStatus)
	{
		// bStatus true skips the install check because OpenApp has already done it.
		if (bStatus || IsInstalledApp(str))
		{
			Intent intent = getPackageManager().getLaunchIntentForPackage(str );
			startActivity(intent);
		}
	}

	public void ExecuteApp(String str)
	{
		ExecuteApp(str, false);
	}

	public String GetInstalledAppList(String str)
	{
		String strRet = "";
		pkgManager = this.getApplicationContext().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pkgManager.queryIntentActivities(mainIntent, 0);

		// One entry per launcher activity, each followed by "^": packages "a.b" and "c.d" give
		// "a.b^c.d^", and no activities give "". A package with two launcher activities appears
		// twice.
		for (ResolveInfo info : pkgAppsList) {
			strRet += info.activityInfo.packageName;
			strRet += "^";
		}

		return strRet;
	}

	public void UnZipFile(String str)
	{
		Log.e("uzip",""+str);
		// The first two "%"-separated fields go to Decompress unchanged.
		String[] arg = str.split("%");
		Decompress d = new Decompress(arg[0], arg[1]);
		d.unzip();
	}

	public void CheckYetPurchase(String str)
	{
		payment.checkYetPurchase(str);
		return;
	}

	public void Payment(final String  tmp_pid)
	{
		Log.e("Payment",tmp_pid);
		Log.e("Payment",payment.getClass().toString());

		String[] pinfo =  tmp_pid.split(AppAgent.Split);

		// The last Split field is a flag; the value "I" (any case) skips the login prompt.
		String princeImei = pinfo[pinfo.length-1];
		String locale = getLocaleInfo();
		
		Log.e("Unity","payment locale : "+locale);
		
		// Market "T" always goes to the T store purchase activity, whatever the login state or
		// locale.
		if (AppAgent.Market.equalsIgnoreCase("T"))
		{
			Log.e("Unity","payment locale1 : "+locale);
			purchaseId  ="";
			startTStorePurchase(tmp_pid);
		}
		else
		{
			Log.e("Unity","payment locale2 : "+locale);
			// The prompt appears only when the user is not logged in, the last field is not "I"
			// and the device language is "ko"; otherwise payment starts directly.
			if (!isLogin("") && !princeImei.equalsIgnoreCase("I") && locale.equalsIgnoreCase("ko"))
			{
				// Posting to the main looper builds the dialog on the UI thread, whichever thread
				// called Payment.
				final Handler h = new Handler(getMainLooper());
				final UnityPlayerNativeActivity activity = this;
				h.postDelayed( new Runnable()
				{
					public void run( )
					{
						new AlertDialog.Builder(activity)
						.setTitle(R.string.dialog_purchase)
						.setMessage(R.string.dialog_purchase_message)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Yes saves the product and starts the login check; payment
								// continues in onActivityResult. Cancel drops the purchase.
								purchaseId = tmp_pid;
								loadLogin("");
							}
						})
						.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();			
					}
				}, 0);
			}
			else
			{
				purchaseId  ="";
				payment.payment(tmp_pid);
			}
		}
	}

	public void SetIsPayment(boolean paymentState)
	{
		payment.setIsPayment(paymentState);
	}

	public String getPurchaseData(String str)
	{
		return AppAgent.purchaseData;
	}

	public String getDataSignature(String str)
	{
		return AppAgent.dataSignature;
	}

	public String GetCallEvent(String str)
	{
		return "";
	}

	public String GetCallChar(String str)
	{
		return "";
	}

	public String GetCallType(String str)
	{
		// Returns the alarm content once and resets it, so a second call returns "" until a new
		// alarm arrives.
		String tmp = AppAgent.callContentsId;
		AppAgent.callContentsId = "";

		return tmp;
	}

	public String GetDeviceID(String str)
	{
		return AppAgent.DeviceID;
	}

	public String GetMarket(String str)
	{
		return AppAgent.Market;
	}

	public String GetGlobalId(String str)
	{
		return AppAgent.getGlobalId(this);
	}

	public String GetVersion(String str)
	{
		return AppAgent.version;
	}

	public String GetPushID(String str)
	{
		return AppAgent.push_id;
	}

	public String getOSVersion(String str)
	{
		// Returns the SDK level as a string such as "19", not the release name.
		return Build.VERSION.SDK;
	}	

	public String getPhoneModel(String str)
	{
		return Build.MODEL;
	}	

	public void GoMarketLink(String market)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getDefaultMarketLink(market)));

			startActivity(intent);
		}
		catch (Exception e)
		{
			// Failures such as no activity for the link are only printed.
			e.printStackTrace();
		}
	}

	String getDefaultMarketLink(String market)
	{
		if (market != null && !market.equalsIgnoreCase(""))
		{
			if (market.startsWith("com"))
				market = "market://details?id=" + market;

			return market;
		}

		return "market://details?id=com.norvilix.ppoyo.pororoPhone";
	}

	public void RecommendKakao(String str)
	{
		Kakao k = new Kakao(this);
		// A false result from GoKakao shows a toast saying the app is not installed.
		if (!k.GoKakao(str))
			ShowMessage("카카오톡이 설치 되어 있지 않습니다.");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Every new intent delivered to this activity sends KakaoReturn to Unity with an empty
		// payload.
		UnityPlayer.UnitySendMessage("NativeManager", "KakaoReturn", "");
	}

	public long GetSDCardVolum(String str)
	{
		return AppUtil.getSdcardVolum();
	}

	public void AlarmPopUpOff(boolean hide)
	{
		hideAlarmPopUp = hide;
	}

	public void ShowVideo(String path)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == PORORO_SDK_LOGIN_CHECK)
		{
			if (resultCode == RESULT_OK)
			{				
				// Only RESULT_OK continues the saved purchase; any other result leaves purchaseId
				// set until the next Payment call.
				payment.payment(purchaseId);
			}
		}
		else if (requestCode == PORORO_CONTENTS_PLAYEND)
		{
			Log.e("Unity","requestCode "+requestCode+" : AngelPlayer 3 ");
			UnityPlayer.UnitySendMessage("NativeManager", "AngelPlayerEnd", "");
		}
		else
			payment.onActivityResult(requestCode, resultCode, data);

		return;
	}
	
	private void registGCM()
	{
		try
		{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			String regId = GCMRegistrar.getRegistrationId(this);
			// An empty registration ID means the device is not registered yet, so registration
			// starts; otherwise the existing ID is sent to Unity right away.
			if ( regId.equals("") )
				GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
			else
				UnityPlayer.UnitySendMessage("NativeManager", "RegPushServer", regId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void RegPush(String str)
	{
		registGCM();
	}
	
	public void ShowNotice(String str)
	{
	}

	/**
	 * Clears noticeShow so the back key works again, removes loading_view from the root layout and
	 * tells Unity with WallOff.
	 */
	public void OnExit(View v)
	{
		Log.e("Unity","OnExit");
	    noticeShow = false;
		rootview1.removeView(loading_view);
		UnityPlayer.UnitySendMessage("NativeManager", "WallOff", "");
	}
	
	public void startNHNPurchase(String pinfo)
	{
		Intent intent = new Intent(this, NIAPPurchaseActivity.class);
		// NEW_TASK lets the purchase activity start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("pinfo", pinfo);
		startActivity(intent);
	}
	
	public void startTStorePurchase(String p_name)
	{
		Intent i = new Intent(this, TStorePurchaseCall.class);

	    // The three booleans select the mode: purchase here with the dev flag true;
	    // startTStoreCancelSubscription sends the opposite values.
	    i.putExtra("intentkey_isdev", true);
	    i.putExtra("is_purchase_mode", true);
	    i.putExtra("intentkey_iscancelsubscription", false);
	    i.putExtra("inapppurchase_name", p_name);
	    
		startActivity(i);
	}
	public void cancelSubscription(String p_name)
	{
		startTStoreCancelSubscription(p_name);
	}
	
	protected void startTStoreCancelSubscription(String p_name) 
	{
	    Intent i = new Intent(this, TStorePurchaseCall.class);
	    i.putExtra("intentkey_isdev", false);
	    i.putExtra("is_purchase_mode", false);
	    i.putExtra("intentkey_iscancelsubscription", true);
	    i.putExtra("inapppurchase_name", p_name);
	    Log.e("Unity","m_isCancelSubs0 : true");
	    startActivity(i);
	}
	
	public void openDialog(final String str)
	{
		// Expects "title<Split>message"; Yes and No send NativePopupOk or NativePopupCancel to
		// Unity through setPopupResult.
		final String[] args = str.split(AppAgent.Split);

		final Handler h = new Handler(getMainLooper());
		final UnityPlayerNativeActivity activity = this;
		h.postDelayed( new Runnable()
		{
			public void run( )
			{
				new AlertDialog.Builder(activity)
				.setTitle(args[0])
				.setMessage(args[1])
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setPopupResult(true);
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setPopupResult(false);
					}
				}).show();
			}
		}, 0);
	}

	void setPopupResult(boolean result)
	{
		UnityPlayer.UnitySendMessage("NativeManager", result?"NativePopupOk":"NativePopupCancel", "");
	}
	
	public void sendEmail()
	{
		String content = "이름(필수기재):\n"
				+ "연락 가능한 전화번호(필수기재) \n"
				+ ":\n"
				+ "사용자 확인(삭제 시 문의대응 불가) \n"
				+ ":";
		// DeviceID is placed in the body so replies can be matched to the device.
		content += AppAgent.DeviceID + "\n";
		content += "문의 내용(문의할 내용을 꼭 적어주세요)\n:";

		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			// The explicit compose class in com.google.android.gm is tried first; if startActivity
			// throws, the catch sends the same mail through a plain chooser with no target class.
			intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_email_address) });
			intent.putExtra(Intent.EXTRA_SUBJECT, "[뽀로로 전화]");
			intent.putExtra(Intent.EXTRA_TEXT, content);

			startActivity(Intent.createChooser(intent, "이메일 전송"));
		}
		catch (Exception e)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_email_address) });
			intent.putExtra(Intent.EXTRA_SUBJECT, "[뽀로로 전화]");
			intent.putExtra(Intent.EXTRA_TEXT, content);

			startActivity(Intent.createChooser(intent, "이메일 전송"));
		}
	}
	
	public void BackKeyExit(String str)
	{
		// finish() goes through the normal lifecycle, so onDestroy does the cleanup.
		finish();
	}
	
	public String localeInfo(String str)
	{
		// Returns AppAgent.getGlobalId, the same value as GetGlobalId, not a locale string.
		return AppAgent.getGlobalId(this); 
	}
	
	public String getLocaleInfo()
	{
		Locale _locale = this.getResources().getConfiguration().locale;
		// Two-letter language code such as "ko"; Payment uses it to decide whether to ask for
		// login.
		String language = _locale.getLanguage();
		
		return language;
	}
	
	public String getGlobalMarket(String str)
	{
		return AppAgent.getGlobalMarket(this);
	}
	
	public void angelPlayerStart(String url)
	{
		Log.e("Unity","path : "+url+" : AngelPlayer 1 ");
		AngelPlayerManager apm = new AngelPlayerManager(this);
		Log.e("Unity","path : "+url+" : AngelPlayer 2 ");
		// The player result comes back under PORORO_CONTENTS_PLAYEND, and onActivityResult then
		// sends AngelPlayerEnd to Unity.
		apm.startPlayContentForResult(url, PORORO_CONTENTS_PLAYEND);
	}
	
	public void adOnOff(String str)
	{
		Log.e("Unity","adOnOff : "+str);
		return;
	}
	
	public void downloadStart(String info)
	{
		Log.e(TAG,info);
		String[] downInfo = info.split("%");
		Log.e(TAG,"1 :"+downInfo[1]);
		Log.e(TAG,"2 :"+downInfo[2]);
		Log.e(TAG,"3 :"+downInfo[3]);
		Log.e(TAG,"4 :"+downInfo[4]);
		Log.e(TAG,"5 :"+downInfo[5]);
		
		DownloadableItem di = new DownloadableItem();
		di.m_strDownloadUrl = downInfo[2];
		di.m_strFileName = downInfo[4];
		di.m_strSaveDirectory = downInfo[5];
		mCdm.addContent(di);
		mCdm.startDownload();
	}
	
	public void downloadCancel(String str)
	{
		Log.e(TAG,"downloadStop");
		// mCdm is created only at the end of onCreate, so the null check guards early calls.
		if (mCdm != null)
			mCdm.cancelDownload();
	}
	
	public void downloadRelease()
	{
		Log.e(TAG,"downloadRelease");
	}
	
	public boolean isDownloading(String str)
	{
		return mCdm.isBeingDownloaded();
	}
	
	/**
	 * Only progress, network failure, completion and per-item cancel reach Unity; unzip,
	 * memory-error, cancel-all and already-downloaded callbacks only log or do nothing.
	 */
	ContentDownloadManager.OnDownloadStateListener mOnDownloadStateListner 
		= new ContentDownloadManager.OnDownloadStateListener() 
	{
	
		@Override
		public void onUnzipStart(DownloadableItem arg0){	}
		
		@Override
		public void onUnzipPercent(DownloadableItem arg0, int arg1){}
		
		@Override
		public void onUnzipError(DownloadableItem arg0, int arg1){}
		
		@Override
		public void onUnzipComplete(DownloadableItem arg0, boolean arg1){}

		@Override
		public void onDownloadStart(DownloadableItem di) 
		{
			Log.e(TAG,di.toString());
		}
		
		@Override
		public void onDownloadPercent(DownloadableItem di, int currentPercent) 
		{
			// The percent goes to Unity as a decimal string, e.g. "42".
			UnityPlayer.UnitySendMessage("NativeManager", "DownloadProgress", ""+currentPercent);
		}
		
		@Override
		public void onDownloadNetworkFail(DownloadableItem di, int nErrorCode) 
		{
			Log.e(TAG,"onDownloadNetworkFail");
			UnityPlayer.UnitySendMessage("NativeManager", "DownloadFail", di.m_strFileName);
		}
		
		@Override
		public void onDownloadMemoryError(DownloadableItem arg0, int arg1) 
		{
			Log.e(TAG,"onDownloadMemoryError");
		}
		
		@Override
		public void onDownloadComplete(DownloadableItem di, boolean arg1, boolean arg2) 
		{
			Log.e(TAG,"onDownloadComplete");
			UnityPlayer.UnitySendMessage("NativeManager", "DownloadSuccess", di.m_strFileName);
		}
		
		@Override
		public void onDownloadCancelForEach(DownloadableItem arg0,boolean arg1)
		{
			Log.e(TAG,"onDownloadCancelForEach : " +arg0.m_strFileName);
			// A per-item cancel reports DownloadFail with an empty name, unlike a network failure,
			// which sends the file name.
			UnityPlayer.UnitySendMessage("NativeManager", "DownloadFail", "");
		}
		
		@Override
		public void onDownloadCancel(DownloadableItem arg0)
		{
			Log.e(TAG,"onDownloadCancel");
		}
		
		@Override
		public void onAlreadyDownloaded(DownloadableItem di, boolean arg1) 
		{
		}
	};
	String TAG = "Unity";
	
	/**
	 * Shows loadingbar while a page loads and hides it when the load finishes.
	 */
	public class MyWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted( WebView view,String url,Bitmap favicon )
		{
			super.onPageStarted( view,url,favicon );
			loadingbar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished( WebView view, String url )
		{
			super.onPageFinished( view, url );
			loadingbar.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of an external browser.
			view.loadUrl( url );
			return true;
		}
	}
}
