/*
 * Sets up the main game activity. It picks a purchase handler by region and store, creates the
 * Unity player and puts its view in a frame, then lays a banner ad over it in a bottom-aligned
 * linear layout. A Handler does the ad load (message 1) and hides the ad container (message 2), so
 * the ad thread and adOnOff send messages instead of touching views directly. Launch intent extras
 * are copied into AppAgent static fields, and the alarm service is started before the alarm popup
 * is set up.
 */
package com.norvilix.ppoyo.pororoPhone;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norvilix.ppoyo.pororo.alarm.AlarmService;
import com.norvilix.ppoyo.pororo.purchase.AliPurchase;
import com.norvilix.ppoyo.pororo.purchase.GoogleEnPurchase;
import com.norvilix.ppoyo.pororo.purchase.GooglePurchase;
import com.norvilix.ppoyo.pororo.purchase.NHNPurchase;
import com.norvilix.ppoyo.pororo.purchase.SamsungPurchase;
import com.norvilix.ppoyo.pororo.purchase.TStorePurchase;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororoPhone.en.R;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeGActivity extends UnityPlayerNativeActivity {

	/**
	 * A Handler built without a Looper is bound to the thread that constructs the activity, so
	 * both branches run there.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                // handler내에서 받은 메세지별로 분기 처리
                if (msg.what == 1) {
                    // This runs only after onCreate returns on the handler's thread, so adView and
                    // adRequest, which are assigned after the thread starts, are already set.
                    adView.loadAd(adRequest);
                        return;
                        
                } else if (msg.what == 2) {
                    // INVISIBLE hides the banner but still keeps its layout space, unlike GONE.
                    rootview2.setVisibility(View.INVISIBLE);
                }
        }
	};

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features and the theme must be set before any content is set.
    	super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_view);
        // With the surface released and RGB_565 chosen here, drawing is left to the Unity view
        // added below.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGB_565);
        
		//렌더링 화면이 나오는 rootview1
		rootview1 = (FrameLayout) findViewById(R.id.root_view1);

        mContext = getApplicationContext();
        
        // The China build is chosen when the global ID equals "CN", ignoring case, and it always
        // uses AliPurchase.
        boolean _bChina = false;  // China version
        String globalId = AppAgent.getGlobalId(this);
        if(globalId.equalsIgnoreCase("CN"))
        	_bChina = true;
        init(_bChina);
        
        // 결제 리스너 생성
        if(_bChina == true){
        	payment = new AliPurchase(this);
        }else{
        	// Outside China the AppAgent.Market code picks the store; on Google, global ID "SG"
        	// selects GoogleEnPurchase instead.
        	if(AppAgent.Market.equalsIgnoreCase("G")){               
        		if(AppAgent.getGlobalId(this).equalsIgnoreCase("SG"))
        			payment = new GoogleEnPurchase(this);
        		else
        			payment = new GooglePurchase(this);
        	}else if(AppAgent.Market.equalsIgnoreCase("N")){         
        		payment = new NHNPurchase(this);
        	}else if(AppAgent.Market.equalsIgnoreCase("S")){	
        		payment = new SamsungPurchase(this);
        	}else if(AppAgent.Market.equalsIgnoreCase("T")){
        		payment = new TStorePurchase(this);
        	}
        }

        // 런치 UnityPlayer객체 생성
        mUnityPlayer = new UnityPlayer(this);
        // If the setting is absent it defaults to true, so the status bar is hidden.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Create glview and add it to unity player
        final int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        // False keeps the 16-bit colour that matches the RGB_565 window format set above.
        final boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);
        
        View playerView = mUnityPlayer.getView();
        rootview1.addView(playerView);
        playerView.requestFocus();

        /**
         * 광고 바로 붙임
         */
        new Thread() {
	    	 @Override
	    	 public void run() {
	    		 final Message msg = handler.obtainMessage();
	    		 msg.what = 1;
	    		 handler.sendMessage(msg);
	        	}
        }.start();
    	adView = new AdView(this);

    	adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	adView.setAdSize(AdSize.BANNER);//320x50 Standard Banner, AdSize.FULL_BANNER 468X60, AdSize.LEADERBOARD 728x90 등 선택

    	//광고 요청하자
    	adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
    	    	
		// 광고 붙이자
        rootview2 = (LinearLayout) findViewById(R.id.root_view_linear);
        rootview2.setGravity( Gravity.BOTTOM );
        // Removing and re-adding makes the ad layout the last child of rootview1, so it is drawn
        // over the Unity view.
        rootview1.removeView(rootview2);
        rootview1.addView(rootview2);
		rootview2.addView(adView);
		
        //호출 여부 체크
        boolean isCall = getIntent().getBooleanExtra("call", false);
        AppAgent.onCall = isCall;
        AppAgent.callContentsId = getIntent().getStringExtra("alarmContents");
        // A missing or empty extra becomes "", so the log call below and later readers always get
        // a non-null string.
        if(AppAgent.callContentsId == null || AppAgent.callContentsId.equalsIgnoreCase(""))
        	AppAgent.callContentsId = "";
        Log.e("Unity",AppAgent.callContentsId );
        
        AppAgent.push = getIntent().getBooleanExtra("push", false);
        // Unlike callContentsId, this is not normalised and may be null.
        AppAgent.push_id =  getIntent().getStringExtra("push_id");
        
        mService_intent = new Intent(getBaseContext(), AlarmService.class);
		this.startService(mService_intent);
        
        initAlarmPopup();
    }

    @Override
	public String localeInfo(String character) {
		// The argument is ignored; the result is always the stored global ID.
		return AppAgent.getGlobalId(this);
	}
    
    @Override
 	public void adOnOff(String isYN) {
    	// Null and empty are both treated as "N", so every value except "Y" (any case) hides the
    	// ad; "Y" only logs.
    	if(isYN == null)
 			isYN = "N";
 		if(isYN.equalsIgnoreCase(""))
 			isYN = "N";
 		if(isYN.equalsIgnoreCase("Y")) {
 			Log.e("Unity", "ADONOFF ON");
		} else {
			//광고 제거 하자!!
			Log.e("Unity", "ADONOFF OFF");
				// Hiding goes through the handler rather than calling setVisibility here directly.
				final Message msg2 = new Message();
				msg2.what = 2;
				handler.sendMessage(msg2);
 		}
 	}
}
