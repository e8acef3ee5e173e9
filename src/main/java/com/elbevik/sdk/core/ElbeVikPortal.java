/*
 * Bridges SDK requests to a native library and to plain HTTP. Run reads the stored access token,
 * installs it through the native setAuth, then switches on the API type to call one native method,
 * whose string reply becomes the result. Login and portal sign-up chain two calls: a request token
 * is fetched and installed as auth first, and the second call runs only if that succeeds. Login
 * then saves the issued tokens and installs the access token. The network helper performs the HTTP
 * call for profileInfo and maps failures to the same Success/ErrorCode/Errors JSON shape.
 */
package com.elbevik.sdk.core;

import android.content.Context;

import com.elbevik.sdk.bean.RequestCore;
import com.elbevik.sdk.share.SDKLogger;
import com.elbevik.sdk.share.SDKLoginInfo;
import com.elbevik.sdk.share.SDKTokenManager;
import com.elbevik.sdk.util.KeyInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class ElbeVikPortal {
	/**
	 * Core.DEVELOPER picks both the native library name and the portal base URL, so the two change
	 * together.
	 */
	private static boolean DEVELOPER = Core.DEVELOPER;
	private static String LIBNAME = DEVELOPER ? "elbevik_dev" : "elbevik";
	public static final String POTAL_URL = DEVELOPER ? "https://203.0.113.10:9015" : "https://api.portal.example";
	private Context context;

	@SuppressWarnings("unused")
	private OnCoreListener coreListener;
	private SDKTokenManager tokenManager;
	private SDKLoginInfo userInfo;

	static {
		// A load failure is only logged. The constructor already calls the native getVersion, so
		// without the library, construction fails with UnsatisfiedLinkError.
		try {
			System.loadLibrary(LIBNAME);
		} catch (UnsatisfiedLinkError e) {
			SDKLogger.e("LibraryLoadError", e);
		}
	}

	public ElbeVikPortal(Context context) {
		this.context = context;
		tokenManager = new SDKTokenManager(context);
		userInfo = new SDKLoginInfo(context);

		SDKLogger.d(" VERSION : [" + getVersion() + "]");
	}

	public String Run(RequestCore req) {

		String result = null;
		Core.SDKAPI type = req.getApiType();

		Core core = req.getCore();
		// The stored access token is installed before every dispatch, so each native call below
		// starts from the current login. The login and sign-up branches replace it with a request
		// token partway through.
		String token = tokenManager.getAccessToken(core);

		setAuth(token);

		switch (type) {

			case CHECK_DEVICE : // 단말기 확인
				result = checkDevice(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getOsType(), req.getServiceType(), req.getModel(), req.getVersion(), req.getKey());
				break;

			case CHECK_EMAIL : // 계정 확인
				result = checkEmail(req.getAppId(), req.getSecureKey(), req.getEmail());
				break;

			case ACCESS_TOKEN : // 로그인

				result = requestToken(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getServiceType());

				// If the request-token reply is unsuccessful or unparsable, setRequestToken
				// returns false and that reply itself is returned to the caller.
				if (setRequestToken(result)) {
					result = accessToken(req.getEmail(), req.getPassword());
					// setLogin saves tokens only when the access-token reply reports Success; in
					// every case the reply is returned unchanged.
					setLogin(req.getEmail(), result);
				}
				break;

			case FINDPASSWORD : // 비밀번호 찿기
				result = findPassword(req.getAppId(), req.getSecureKey(), req.getEmail());
				break;

			case MAILCERT : // 인증메일 발송
				result = mailCert();
				break;

			case REGIST_POTAL : // 포탈 회원 가입

				result = requestToken(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getServiceType());

				if (setRequestToken(result)) {
					result = registPotal(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getEmail(), req.getPassword(), req.getServiceType());
				}
				break;

			case REQUEST_TOKEN : // 토큰 발급 신청
				result = requestToken(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getServiceType());
				break;

			case RESETPASSWORD : // 비밀번호 변경

				result = resetPassword(req.getOriginPassword(), req.getRenewPassword());
				break;

			case UNAUTHORIZE : // 사용자 권한 해제 (로그아웃)

				result = unAuthorize();
				// Local login state is cleared after the call, whatever the server replied.
				userInfo.initLogin();
				break;

			case BALANCE : // 유피 잔액
				result = Balance();
				break;

			case TRANSACTION : // 유피 결제
				result = Transaction(req.getProductNm(), req.getAmount(), req.getMarket(), req.getpId(), req.gettId());
				break;

			case PUSHUNREGIST : // 푸시 해제
				result = pushUnRegist(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getServiceType());
				break;

			case PUSHREGIST : // 푸시 사용
				result = pushRegist(req.getAppId(), req.getSecureKey(), req.getUuId(), req.getServiceType(), req.getToken(), req.getPushType());
				break;

			case PUSHREGISTED : // 푸시 id 확인
				result = pushRegisted(req.getAppId(), req.getSecureKey(), req.getnId());
				break;

			case ISAUTHORIZED : // 로그인 여부
				result = isAuthorized();
				break;

			case TOKENINFO : // 현재 발급된 토큰 정보

				result = tokenInfo();
				break;
			case PROFILEINFO : // 사용자 프로필 정보
				// Only this case goes through Java HTTP instead of a native method, with the token
				// read at the start of Run.
				result = profileInfo(token);
				break;

			// An API type with no case leaves result null, so the caller's ResponseCore carries a
			// null result.
			default :
				break;
		}

		return result;
	}

	public KeyInfo getKeyInfo() {
		return userInfo.getKeyInfo();
	}

	/**
	 * Expects {Success, Result:{request_token}}. On success, it installs request_token as auth for
	 * the next native call. A missing key or non-JSON text is caught as JSONException and reported
	 * as failure.
	 */
	private boolean setRequestToken(String result) {

		boolean isSuccess = false;
		JSONObject json;
		try {
			json = new JSONObject(result);
			isSuccess = json.getBoolean("Success");
			if (isSuccess) {
				JSONObject jResult = json.getJSONObject("Result");
				String requestToken = jResult.getString("request_token");
				portalSetAuth(requestToken);
			}
		} catch (JSONException e) {
			SDKLogger.e("JsonException", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Result must hold access_token, refresh_token and expires_in; if any is missing, the
	 * JSONException is logged and nothing is saved. Tokens are stored in SDKLoginInfo before
	 * portalSetAuth, so the saved and active access tokens match.
	 */
	private void setLogin(String email, String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");

			if (isSuccess) {
				json = json.getJSONObject("Result");

				String accessToken = json.getString("access_token");
				String refreshToken = json.getString("refresh_token");
				int expiresIn = json.getInt("expires_in");

				userInfo.setLogin(email, accessToken, refreshToken, expiresIn);
				portalSetAuth(accessToken);

			}
		} catch (JSONException e) {
			SDKLogger.e("JsonException", e);
		}
	}

	/**
	 * 토큰을 갱신합니다.
	 */
	public String portalRefreshToken(String token) {
		return refreshToken(token);
	}

	public void portalSetAuth(String token) {
		setAuth(token);
	}

	public final String profileInfo(String token) {
		String url = POTAL_URL + "/api/Membership/Profile";
		return network(url, token, "", true);
	}

	/**
	 * Opens one connection per call and always disconnects it in finally. When the token is
	 * non-null, it is sent as an Authorization header with the OAuth scheme.
	 */
	private String network(String strUrl, String token, String postData, boolean isPost) {

		String res;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);

			SDKLogger.d("URL : " + strUrl);

			// setFollowRedirects is static, so this turns off redirects for every
			// HttpURLConnection in the process. A 3xx reply therefore falls through to the
			// body-reading branch.
			HttpURLConnection.setFollowRedirects(false);
			conn = (HttpURLConnection) url.openConnection();

			if (token != null) {
				conn.addRequestProperty("Authorization", "OAuth " + token);
			}
			// Connecting and reading may each wait up to 10 seconds; a timeout surfaces as an
			// exception and becomes resultError(-1).
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);

			if (isPost) {
				SDKLogger.d("isPost");
				conn.setDoOutput(true);
				// The body is written in the platform default charset; for profileInfo it is the
				// empty string.
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(postData);
				wr.flush();
			}

			final int responseCode = conn.getResponseCode();
			String message = conn.getResponseMessage();

			SDKLogger.d("MESSAGE : " + message + "||RESPONSECODE : " + responseCode);

			// HTTP 401 clears the saved login and yields ErrorCode -401 (401 * -1), the value
			// PororoSdkIntro.onSdkResultError treats as an expired login. Every other status of
			// 400 or above collapses to ErrorCode -1 with the generic message.
			if (responseCode == 401) {
				userInfo.initLogin();
				String msg = "로그인 정보가 만료되었습니다. 재로그인이 필요합니다.";
				res = resultError(responseCode * -1, msg);
			} else if (responseCode >= 400) {
				res = resultError(-1);
			} else {
				InputStream is = conn.getInputStream();

				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayOutputStream os = new ByteArrayOutputStream();

				// Copies the body in chunks of up to 4048 bytes until read returns -1. It then
				// decodes the whole buffer as UTF-8, so a multibyte character split across chunks
				// still decodes correctly.
				byte[] buff = new byte[4048];

				while (true) {
					int readCount = bis.read(buff);
					if (readCount == -1) {
						break;
					}
					os.write(buff, 0, readCount);
				}
				bis.close();

				res = EncodingUtils.getString(os.toByteArray(), "utf-8");
			}
		} catch (Exception e) {
			res = resultError(-1);
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		return res;
	}

	/**
	 * Builds the shared failure shape {Success:false, ErrorCode, Errors} with a fixed generic
	 * message; the overload below takes a caller-supplied message instead.
	 */
	private String resultError(int code) {

		JSONObject json = new JSONObject();
		try {
			json.put("Success", false);
			json.put("ErrorCode", code);
			json.put("Errors", "예기치 못한 오류가 발생했습니다. 잠시후에 다시 이용해주시기 바랍니다.");
		} catch (JSONException e) {
			SDKLogger.e("JsonException", e);

		}
		return json.toString();
	}

	private String resultError(int code, String msg) {

		JSONObject json = new JSONObject();
		try {
			json.put("Success", false);
			json.put("ErrorCode", code);
			json.put("Errors", msg);
		} catch (JSONException e) {
			SDKLogger.e("JsonException", e);

		}
		return json.toString();
	}

	/**
	 * These methods are implemented in the library loaded above. Run passes their String replies
	 * back unchanged, except where setRequestToken or setLogin inspect them first.
	 */
	public final native void setLog(boolean isLog);

	private final native String checkEmail(String appId, String secureKey, String email);

	private final native String requestToken(String appId, String secureKey, String uuId, int servicetype);

	private final native void setAuth(String token);

	private final native String accessToken(String email, String password);

	private final native String registPotal(String appId, String secureKey, String uuId, String email, String password, int servicetype);

	private final native String unAuthorize();

	private final native String findPassword(String appId, String secureKey, String email);

	private final native String Balance(); // 유피 잔액

	private final native String Transaction(String productNm, int amount, int market, String pId, String tId); // 유피 사용

	private final native String resetPassword(String originPassword, String renewPassword);

	private final native String pushUnRegist(String appId, String secureKey, String uuId, int servicetype);

	private final native String pushRegist(String appId, String secureKey, String uuId, int servicetype, String token, int type);

	private final native String mailCert();

	private final native String isAuthorized();

	private final native String tokenInfo();

	private final native String refreshToken(String token);

	private final native int getVersion();

	private final native String pushRegisted(String appId, String secureKey, long nId);

	private final native String checkDevice(String appId, String secureKey, String uuId, int ostype, int servicetype, String model, String version, String key);
}
