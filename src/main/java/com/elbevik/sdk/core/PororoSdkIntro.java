/*
 * Base Activity for an app's intro screen. It shows an orientation-specific splash image and, on
 * each resume, runs a device check through the PororoHomeSdk singleton. SDK callbacks then lead to
 * the subclass's onInitSdk. After the device check, a "nid" intent extra triggers pushRegisted
 * first, and a saved login triggers isAuthorized. Each path ends by starting a one-second timer
 * whose finish calls onInitSdk. Errors go to onSdkError, except 401 and -401, which clear the
 * saved login and still call onInitSdk.
 */
package com.elbevik.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.pororohome.sdk.PororoHomeSdk;
import com.elbevik.sdk.bean.ResponseData;
import com.elbevik.sdk.share.SDKLogger;
import com.elbevik.sdk.share.SDKPreferences;
import com.elbevik.sdk.util.BitmapUtil;

/**
 * 패밀리 앱 인트로를 구성하는 Activity 클래스 입니다.
 * 
 *         <p>
 *         인트로에서 처리하는 내용은 아래와 같습니다.<br/>
 *         <ul>
 *         <li>단말기 체크</li>
 *         <li>푸시로 인한 호출</li>
 *         <li>로그인 체크 및 해당 페이지 이동</li>
 *         </ul>
 *         </p>
 */
public abstract class PororoSdkIntro extends Activity implements OnResponseListener {

	private PororoHomeSdk sdk;
	private boolean isShow = false;
	private String nIdStr;
	private String key = null;
	private String innerPath, outerPath;
	private View view;

	/**
	 * 패밀리 앱 초기화와 기능 수행이 완료된 후 구현됩니다.
	 * 
	 * @param sdk PororoSdk 객체
	 */
	public abstract void onInitSdk(PororoHomeSdk sdk);

	/**
	 * 초기화 중 오류가 발생하면 호출됩니다.
	 * 
	 * @param code 오류 코드
	 * @param message 수행된 결과에 대한 메세지
	 */
	public abstract void onSdkError(int code, String message);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This runs only when the Activity handles the change itself and is not recreated, so the
		// view must be rebuilt here to match the new orientation.
		setIntroView();

	}

	// 화면 방향에 맞는 인트로 이미지를 설정
	private void setIntroView() {
		view = new View(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		String imgName = "fabric_splash_family_h.png";

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imgName = "fabric_splash_family_w.png";
		}
		SDKLogger.d("INTRO IMG : [" + imgName + "]");
		BitmapUtil bl = new BitmapUtil();
		bl.setDrawable(this, view, imgName);
		setContentView(view);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setIntroView();

		// A missing extra leaves nIdStr null, which isPushRegisted treats as not launched from a
		// push.
		nIdStr = getIntent().getStringExtra("nid");
		sdk = PororoHomeSdk.getInstance();
	}

	/**
	 * The flag is read only in init(), so it affects logging only when set before the next
	 * onResume.
	 */
	protected void setSDKLog(boolean isShow) {
		this.isShow = isShow;
	}

	protected void setElbeVikProperty(Context context, String secureKey, int service_type) {
		if (sdk != null)
			sdk.setProperty(context, secureKey, service_type);
	}

	protected void setDirectoryPath(String innerPath, String outerPath) {
		this.innerPath = innerPath;
		this.outerPath = outerPath;
	}

	private void init() {

		if (sdk != null) {
			Core core = sdk.getCore(this);
			// Logging flags are applied before checkDevice so the check itself is logged. This
			// chain restarts on every resume, not only the first.
			core.setLog(isShow);
			SDKLogger.setLOG(isShow);
			sdk.checkDevice(null, this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		init();
	}

	// Leaving the screen stops a waiting timer; init() in onResume runs the check and starts it again.
	@Override
	protected void onPause() {
		super.onPause();

		timer.cancel();
	}

	private boolean isPushRegisted() {
		boolean isRegisted = false;

		if (nIdStr != null) {
			isRegisted = true;
		}
		return isRegisted;
	}

	/**
	 * A single one-second countdown: onTick does nothing and onFinish hands control to the
	 * subclass through onInitSdk.
	 */
	private CountDownTimer timer = new CountDownTimer(1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			onInitSdk(sdk);
		}
	};

	@Override
	public void onSdkResult(int code, ResponseData data) {
		Core.SDKAPI api = data.getApiType();

		switch (api) {
			case CHECK_DEVICE : {
				if (!isPushRegisted()) {
					if (SDKPreferences.isLogin(this)) {
						if (sdk != null)
							sdk.isAuthorized(this);
					} else {
						if (timer != null) {
							timer.start();
						}
					}
				} else {
					// A nid of 0 skips the push check and starts the timer directly; any other
					// value is verified with pushRegisted before the login check.
					long nId = Long.parseLong(nIdStr);
					if (nId != 0) {
						if (sdk != null) {
							sdk.pushRegisted(nId, this);
						}
					} else {
						if (timer != null) {
							timer.start();
						}
					}
				}
				break;
			}
			case PUSHREGISTED : {
				if (SDKPreferences.isLogin(this)) {
					if (sdk != null)
						sdk.isAuthorized(this);
				} else {
					if (timer != null) {
						timer.start();
					}
				}
				break;
			}
			case ISAUTHORIZED : {
				if (timer != null) {
					timer.start();
				}
				break;
			}

			// Any API type other than the three this chain issues is reported as error -1.
			default :
				onSdkError(-1, "잘못된 라이브러리 호출을 하였습니다.");
				break;
		}

	}

	@Override
	public void onSdkResultError(int code, String message, ResponseData data) {

		// Both forms are accepted: the HTTP status and the negated code from
		// ElbeVikPortal.network. The saved login is cleared and the app continues as logged out
		// through onInitSdk instead of reporting an error.
		switch (code) {
			case 401 :
			case -401 :
				SDKPreferences.initLogin(this);
				onInitSdk(sdk);
				break;

			default :
				onSdkError(code, message);
				break;
		}
	}
}
