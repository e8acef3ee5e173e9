/*
 * Runs one store in-app billing operation chosen from Intent extras and returns the outcome to the
 * calling activity through setResult and finish. onCreate reads the product string, builds a
 * transaction ID, gets an IapPlugin in release mode, then creates exactly one Handler and starts
 * one of three requests: subscription cancellation, payment, or purchase-history restore. Plug-in
 * callbacks post Messages to that Handler, so results are handled on the UI thread: what 100 only
 * logs, 103 returns the raw reply, 101 starts receipt verification and 200 shows a toast. For a
 * payment, ReceiptConfirm posts the receipt to the confirmation URL on a worker thread and sets
 * RESULT_OK or RESULT_CANCELED from the reply before finishing.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.norvilix.ppoyo.pororo.purchase.tstore.CommandBuilder;
import com.norvilix.ppoyo.pororo.purchase.tstore.ConverterFactory;
import com.norvilix.ppoyo.pororo.purchase.tstore.ParamsBuilder;
import com.norvilix.ppoyo.pororo.purchase.tstore.Response;
import com.norvilix.ppoyo.pororo.util.AppAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TStorePurchaseActivity extends Activity {

	/**
	 * Points at this activity; the plug-in callbacks and ReceiptConfirm call finish through it.
	 */
	Activity that;

	private boolean m_isDev = false;
	/**
	 * Only consulted when m_isCancelSubs is false, because cancellation is checked first in
	 * onCreate.
	 */
	private boolean m_isPurchase = false; // false : restore(상품복원), true :
											// 결제
	private boolean m_isCancelSubs = false;

	private String m_strAPP_ID = null;
	private String m_strIAP_ID = null;
	private String m_strIAP_NAME = null;
	private String m_strUDID = null;

	/**
	 * Comma-separated product IDs for a restore; onCreate splits it into m_arrProductIds.
	 */
	private String m_listIAP_ID = null;

	/**
	 * Current milliseconds, an underscore and the device ID, e.g. time 12345 and device dev1 give
	 * "12345_dev1"; sent as "tid" in the payment request.
	 */
	private String m_strTransaction_ID = null;
	private String m_strExtraInfo = null;

	private IapPlugin mPlugin;
	private Handler mUiHandlerPayment;
	private Handler mUiHandlerRestore;
	private Handler mUiHandlerCancelSubs;
	/**
	 * Request ID the plug-in returns under "req.id" for the payment request.
	 */
	private String mRequestId;

	/**
	 * 개발과 운영을 모드를 구분한다. 상용으로 적용할  경우 mode에 "release"를 셋팅해 준다.
	 */
	private static final String MODE_DEVELOPMENT = "development"; // 개발
	private static final String MODE_RELEASE = "release"; // 상용
	/**
	 * Static and passed to IapPlugin.getPlugin; onCreate resets it to MODE_RELEASE every time.
	 */
	private static String MODE = MODE_RELEASE; // 상용

	private String[] m_arrProductIds;

	private CommandBuilder mBuilder = new CommandBuilder();

	private String OPS_URL = "https://iap.tstore.co.kr/digitalsignconfirm.iap";
	private String DEV_URL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
	/**
	 * URL ReceiptConfirm posts to; onCreate sets it to OPS_URL whatever m_isDev holds.
	 */
	private String CONF_URL = OPS_URL;

	public TStorePurchaseActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		that = this;

		long unixTime = System.currentTimeMillis();

		// Intent로 부터 전달받은 인자를 초기화
		Intent returnIntent = getIntent();
		Log.e("Unity", "m_isDev" + returnIntent);

		try {

			String strInApPurchaseName = returnIntent
					.getStringExtra("inapppurchase_name");
			String[] inApPurchaseName = null;
			if (strInApPurchaseName != null) {
				// String.split treats AppAgent.Split as a regex; field 0 is the product ID and
				// field 2 the name, so a string with fewer than three fields throws and lands in
				// the catch below.
				inApPurchaseName = strInApPurchaseName.split(AppAgent.Split);
			}

			m_isDev = returnIntent.getBooleanExtra("intentkey_isdev", false);
			// With no extra the activity defaults to payment.
			m_isPurchase = returnIntent.getBooleanExtra("is_purchase_mode", true);
			m_isCancelSubs = returnIntent.getBooleanExtra(
					"intentkey_iscancelsubscription", false);

			// Device Info
			m_strAPP_ID = "OA00671829";
			if (inApPurchaseName != null) {
				m_strIAP_ID = inApPurchaseName[0];
				m_strIAP_NAME = inApPurchaseName[2];
			} else {
				m_strIAP_ID = "0910019922";
				m_strIAP_NAME = "";
			}

			m_strUDID = AppAgent.DeviceID;
			m_listIAP_ID = "0910019922";

		} catch (Exception _e) {
			_e.printStackTrace();

			// finish only schedules the close, so onCreate still carries on below after returning
			// error code 1001.
			Intent returnIntent1 = new Intent();
			returnIntent1.putExtra("ERROR_CODE", "1001");
			returnIntent1.putExtra("ERROR_MSG", "인자가 잘못 되었음");

			setResult(RESULT_CANCELED, returnIntent1);
			that.finish();

		}

		m_strTransaction_ID = new StringBuilder(String.valueOf(unixTime))
				.append("_").append(m_strUDID).toString();

		// Extra 정보
		m_strExtraInfo = m_strUDID;

		// Dev || Release
		MODE = MODE_RELEASE;
		CONF_URL = OPS_URL;

		/*
		 * IAP Plug-in 초기화 MODE_DEVELOPMENT OR MODE_RELEASE (상용)
		 */
		mPlugin = IapPlugin.getPlugin(this, MODE);
		// Logs false when the plug-in was obtained.
		Log.e("mUiHandlerPayment - msg : 100", "" + (mPlugin != null ? false : true)); // false가 나와야함 
		Log.e("Unity", "m_isPurchase : " + m_isPurchase);
		Log.e("Unity", "m_isCancelSubs3 : " + m_isCancelSubs);
		
		if(m_isCancelSubs)
		{
			mUiHandlerCancelSubs = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// 103 returns the raw reply text as RESULT with RESULT_OK, whatever code the
					// reply holds; 100 only logs.
					if (msg.what == 100)
					{
						Log.e("mUiHandlerCancelSubs - msg : 100", (String) msg.obj);
					}
					else if (msg.what == 103)
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtra("RESULT", msg.obj.toString());

						setResult(RESULT_OK, returnIntent);
						TStorePurchaseActivity.this.finish();
					}
				}
			};

			cancelSubscription();
		}
		else if(m_isPurchase)
		{
			mUiHandlerPayment = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// 100 : 응답 결과 전달
					// 101 : 영수증 검증 요청
					// 200 : 오류 메시지 출력

					if (msg.what == 100)
					{
						Log.e("mUiHandlerPayment - msg : 100", (String) msg.obj);
					}
					else if (msg.what == 101)
					{
						Log.e("mUiHandlerPayment - msg : 101", msg.obj.toString());

						/*****************
						 * 구매 정보 전달
						 ****************/

						// 구매성공 메시지 보내기 입니다.
						// msg.obj.toString()에 구매성공 정보가 있습니다.

						Response response = (Response) msg.obj;
						// The receipt is packed as appid, txid and signdata for verification; if
						// put throws, the partly filled JSON is still sent.
						if (true)
						{
							JSONObject json = new JSONObject();
							try
							{
								json.put("appid", m_strAPP_ID);
								json.put("txid", response.result.txid);
								
								Log.e("mUiHandlerPayment", "" + response.result.receipt.length() + " is the receipt ");
								json.put("signdata", response.result.receipt);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								Log.e("mUiHandlerPayment", "Failed while composing json data for verification receipt.");
							}
							// doInBackground runs on a worker thread, and onPostExecute runs on
							// the UI thread and closes this activity.
							ReceiptConfirm rc = new ReceiptConfirm();
							rc.execute(json.toString());
						}

					}
					else if (msg.what == 200)
					{
						Log.e("mUiHandlerPayment - msg : 200", (String) msg.obj);
						// Shown after a non-"0000" payment code, posted just before the activity
						// finishes.
						Toast.makeText(TStorePurchaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
				}
			};

			// 결제요청을 거쳐 응답 전달까지 한번에 계속 진행되도록 한다.
			requestPayment();
		
		}
		else
		{
			mUiHandlerRestore = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 100) {
						Log.e("mUiHandlerRestore - 100", msg.obj.toString());
					} else if (msg.what == 103) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("RESULT", msg.obj.toString());

						setResult(RESULT_OK, returnIntent);
						TStorePurchaseActivity.this.finish();
					}
				}
			};

			// 조회를 원하는 상품의 상품 아이디를 콤마로 구분함.
			String strProductIds = m_listIAP_ID;
			try {
				// Runs of commas count as one separator, so "a,,b" gives {"a","b"}; the default
				// list gives one ID.
				Pattern p = Pattern.compile("[,]+");
				m_arrProductIds = p.split(strProductIds);
			} catch (Exception e) {
				e.printStackTrace();

				Log.e("mUiHandlerPayment", "Failed Restore m_listIAP_ID is null");
			}

			// 결제 구매 내역 요청과 응답을 복원하는 프로세스 작업 수행
			requestRestore();
		}
		
	}

	/**
	 * Tries the toast directly; if that throws, the same toast is posted to a main-looper Handler
	 * with zero delay so it runs on the UI thread.
	 */
	private void ShowMessage(final String string) {
		try {
			Toast.makeText(getBaseContext(), string, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Handler h = new Handler(getMainLooper());

			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), string, Toast.LENGTH_SHORT)
							.show();
				}
			}, 0);
			// Then you have effectively queued a command for running on the UI
			// thread
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True only when both the app ID and the product ID are non-empty.
	 */
	private boolean checkValidation() {
		String aid = m_strAPP_ID;
		String pid = m_strIAP_ID;

		if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(pid)) {
			return false;
		}
		return true;
	}

	/**
	 * Sends the payment asynchronously; the return value only says whether the plug-in issued a
	 * non-empty request ID, and the real outcome arrives in onResponse.
	 */
	private boolean requestPayment() {
		boolean isSucceeded = false;

		// 결제 요청 파라미터 생성
		String parameter = makeRequest();
		mUiHandlerPayment.obtainMessage(100, parameter).sendToTarget();

		// 결제 요청 전달
		Bundle data = mPlugin.sendPaymentRequest(parameter,
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse response1) {
						// A null reply or an empty body is only logged, and the activity stays
						// open.
						if (response1 != null
								&& response1.getContentLength() > 0) {
							Response response = ConverterFactory.getConverter()
									.fromJson(response1.getContentToString());

							if (response == null) {
								mUiHandlerPayment.obtainMessage(100,
										"onResponse() invalid response data")
										.sendToTarget();
							} else {
								// 정상결과
								StringBuffer sb = new StringBuffer(
										"onResponse() \n");
								sb.append("From:" + response1.getContentToString())
										.append("\n")
										.append("To:" + response.toString());

								mUiHandlerPayment.obtainMessage(100, sb.toString())
										.sendToTarget();
								
								
								// response 가 0000인 경우, 아래 로직 수행
								if(!response.result.code.equals("0000"))
								{
									// Finishes without setResult, so the caller gets
									// RESULT_CANCELED with null data.
									mUiHandlerPayment.obtainMessage(200,
											"Failed to request to purchase a item")
											.sendToTarget();
									TStorePurchaseActivity.this.that.finish();
								}
								else
								{								
									try {
										JSONObject jsonObj = null;
										// Re-reads the raw JSON to get result.code, receipt and
										// txid from the plug-in reply itself.
										jsonObj = new JSONObject(response1.getContentToString());
										JSONObject jsonResult = jsonObj.getJSONObject("result");
										String resultcd = jsonResult.getString("code");
										if (resultcd.equals("0000")) {
											String signData = jsonResult.getString("receipt");
											String txid = jsonResult.getString("txid");
											Intent returnIntent = new Intent();
											returnIntent.putExtra("RESULT",response1.getContentToString());

											// Sets a provisional RESULT_OK with the raw reply;
											// ReceiptConfirm later calls setResult again, and the
											// last call before finish is the one delivered.
											setResult(RESULT_OK, returnIntent);

											// Hands the parsed Response to the handler, which
											// starts receipt verification.
											mUiHandlerPayment.obtainMessage(101, response).sendToTarget();
										} else {
											// 결제가 안됬다면 돌아가기
											Intent returnIntent = new Intent();
											returnIntent.putExtra("RESULT",response1.getContentToString());

											setResult(RESULT_CANCELED,
													returnIntent);
											TStorePurchaseActivity.this.that
													.finish();
										}
									} catch (JSONException e) {
										// The exception is only logged, so the activity stays open
										// with no result set.
										e.printStackTrace();
									}
								}
							}
						} else {
							mUiHandlerPayment.obtainMessage(100,
									"onResponse() response data is null")
									.sendToTarget();
						}
					}

					@Override
					public void onError(String identifier, String code,
							String message) {
						// Errors are only logged through message 100; nothing finishes the
						// activity here.
						mUiHandlerPayment
								.obtainMessage(
										100,
										"onError() " + "identifier:" + identifier
												+ " code:" + code + " msg:"
												+ message).sendToTarget();
					}
				});

		isSucceeded = false;
		// A null Bundle or a missing or empty "req.id" counts as not sent.
		if (data != null) {
			mRequestId = data.getString("req.id");
			if (mRequestId != null && mRequestId.length() != 0) {
				isSucceeded = true;
			}
		}

		return isSucceeded;
	}

	/**
	 * 입력 값을 이용해 요청 파라미터를 구성한다.
	 * 
	 * @return 요청 파라미터 문자열
	 */
	private String makeRequest() {
		Log.e("Unity", "m_strAPP_ID : " + m_strAPP_ID + ", m_strIAP_NAME : "
				+ m_strIAP_NAME + ", m_strTransaction_ID : "
				+ m_strTransaction_ID + ", m_strExtraInfo : " + m_strExtraInfo);

		// Each of the five keys is always added; an empty name or tid becomes "", so the parameter
		// string has a fixed set of keys.
		ParamsBuilder builder = new ParamsBuilder();

		builder.put("appid", m_strAPP_ID).put("product_id", m_strIAP_ID);

		String strProductName = m_strIAP_NAME;
		if (!TextUtils.isEmpty(strProductName)) {
			builder.put("product_name", strProductName);
		} else {
			builder.put("product_name", "");
		}

		String strTid = m_strTransaction_ID;
		if (!TextUtils.isEmpty(strTid)) {
			builder.put("tid", strTid);
		} else {
			builder.put("tid", "");
		}

		String strBpinfo = m_strExtraInfo;
		if (!TextUtils.isEmpty(strBpinfo)) {
			builder.put("bpinfo", strBpinfo);
		} else {
			builder.put("bpinfo", strBpinfo);
		}

		return builder.build();
	}

	/**
	 * Builds a purchase-history command for m_arrProductIds; a non-empty reply goes back to the
	 * caller as message 103.
	 */
	private boolean requestRestore() {
		boolean isSucceeded = false;

		// 결제 구매 내역 요청 파라미터 생성
		String parameter = mBuilder.requestPurchaseHistory(m_strAPP_ID,
				m_arrProductIds);
		mUiHandlerRestore.obtainMessage(100, parameter).sendToTarget();

		// 결제 구매 내역 요청 전달
		Bundle data = mPlugin.sendCommandRequest(parameter,
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse response) {
						if (response != null
								&& response.getContentLength() != 0) {
							Response cmdResponse = ConverterFactory
									.getConverter().fromJson(
											response.getContentToString());

							StringBuffer sb = new StringBuffer(
									"onResponse() \n");
							sb.append("From:" + response.getContentToString())
									.append("\n")
									.append("To:" + cmdResponse.toString());

							// The caller receives the raw JSON text, not the converted object.
							mUiHandlerRestore.obtainMessage(103, response.getContentToString())
									.sendToTarget();
						}
					}

					@Override
					public void onError(String identifier, String code,
							String message) {
						mUiHandlerRestore.obtainMessage(
								100,
								"onError() " + "identifier:" + identifier
										+ " code:" + code + " msg:"
										+ message).sendToTarget();
					}
				});

		isSucceeded = false;
		if (data != null) {
			String reqid = data.getString("req.id");
			if (reqid != null && reqid.length() != 0) {
				isSucceeded = true;
			}
		}

		return isSucceeded;
	}
	
	/**
	 * Same flow as requestRestore, but the command changes the product's property to
	 * "cancel_subscription" for m_strIAP_ID and replies through mUiHandlerCancelSubs.
	 */
	private boolean cancelSubscription() {
		boolean isSucceeded = false;

		// 구독 해지 요청 파라미터 생성
		String parameter = mBuilder.changeProductProperties(m_strAPP_ID, "cancel_subscription", m_strIAP_ID);
		mUiHandlerCancelSubs.obtainMessage(100, parameter).sendToTarget();

		// 구독 해지 요청 전달
		Bundle data = mPlugin.sendCommandRequest(parameter, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse response) {
				if (response != null && response.getContentLength() != 0) {
					Response cmdResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());

					StringBuffer sb = new StringBuffer("onResponse() \n");
					sb.append("From:" + response.getContentToString()).append("\n").append("To:" + cmdResponse.toString());

					mUiHandlerCancelSubs.obtainMessage(103, response.getContentToString()).sendToTarget();
				}
			}

			@Override
			public void onError(String identifier, String code, String message) {
				mUiHandlerCancelSubs.obtainMessage(100, "onError() " + "identifier:" + identifier + " code:" + code + " msg:" + message).sendToTarget();
			}
		});

		isSucceeded = false;
		if (data != null) {
			String reqid = data.getString("req.id");
			if (reqid != null && reqid.length() != 0) {
				isSucceeded = true;
			}
		}

		return isSucceeded;
	}

	/**
	 * Posts the receipt JSON and ends the activity with the verdict; the verification reply
	 * becomes RESULT in both outcomes.
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {

		String convertStreamToString(java.io.InputStream is)
				throws IOException {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			int c;
			// Copies one byte at a time until -1; ByteArrayOutputStream.toString decodes with the
			// platform default charset.
			for (c = is.read(); c != -1; c = is.read()) {
				bs.write(c);
			}
			return bs.toString();
		}

		/**
		 * True only when "status" is 0 and "product" is a non-empty array, e.g.
		 * {"status":0,"product":[{}]} passes but {"status":0,"product":[]} fails; a missing status
		 * reads as -1.
		 */
		private boolean isVerified(String result) {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray products = json.optJSONArray("product");
				return json.optInt("status", -1) == 0 && products != null
						&& products.length() > 0;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, from an I/O failure or a non-200 status, also ends as
			// RESULT_CANCELED.
			if (TextUtils.isEmpty(result) || !isVerified(result)) {
				Log.e("TSTORE", "Failed to request to verify receipt.");

				Intent returnIntent = new Intent();
				returnIntent.putExtra("RESULT", result);

				setResult(RESULT_CANCELED, returnIntent);
				TStorePurchaseActivity.this.that.finish();

			} else {
				Log.e("TSTORE - ReceiptConfirm:onPostExecute",
						ConverterFactory.getConverter()
								.fromJson2VerifyReceipt(result).toString());
				Intent returnIntent = new Intent();
				returnIntent.putExtra("RESULT", result);

				setResult(RESULT_OK, returnIntent);
				TStorePurchaseActivity.this.that.finish();

			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPostRequest = new HttpPost(CONF_URL);

			StringEntity se;
			try {

				// The body is the JSON built in the payment handler, encoded as UTF-8.
				se = new StringEntity(params[0], "UTF-8");

				httpPostRequest.setEntity(se);

				httpPostRequest.setHeader("Content-type", "application/json");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				HttpResponse response = httpClient.execute(httpPostRequest);
				// Only an HTTP 200 body is read; any other status returns null.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							java.io.InputStream ins = resEntity.getContent();
							return convertStreamToString(ins);
						}

					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}
}
