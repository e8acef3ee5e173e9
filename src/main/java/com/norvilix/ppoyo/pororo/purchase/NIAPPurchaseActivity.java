/*
 * Runs one purchase through the NIAP store library and reports it to Unity. onCreate picks a key
 * by whether a payment.txt file exists in the external cache, initializes the library, and asks
 * for product info on the first payment field. onReceivedProductInfos then starts payment at the
 * first valid product's sell price. onPaymentCompleted checks the signature and keeps the raw
 * extra value and result, which getReceipt joins into the string sent to Unity. Completion, cancel
 * and error all go through resetInAppPurchases, which clears the in-progress flag and closes the
 * activity.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NIAPPurchaseActivity extends NIAPActivity {

	private final String APP_CODE = "YOUR_APP_CODE";
	private final String IAP_KEY_DEV = "YOUR_IAP_KEY_DEV";
	private final String IAP_KEY = "YOUR_IAP_KEY";
	private final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
	
	/**
	 * Payment string fields: [0] product code, [1] Unity key. The whole array is passed to
	 * elbeVikTransaction.
	 */
	String[] pid;
	String purchaseInfo;
	String signature;
	String payResult;

	String orderId = "";
	String inAppKey;
    String purchaseInAppId;
    String unityKey;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// IAP_KEY_DEV is used only when this file exists, otherwise IAP_KEY.
		String path = getBaseContext().getExternalCacheDir() + "/payment.txt";
		File file = new File(path);
		if(file.exists()) {
			inAppKey = IAP_KEY_DEV;
		} else {
			inAppKey = IAP_KEY;
		}
		orderId = "";
		initialize(APP_CODE, inAppKey);
		// The PURCHASE_INFO extra must be present; a missing one makes split throw.
		purchaseInfo = getIntent().getStringExtra(NHNPurchase.PURCHASE_INFO);
		pid = purchaseInfo.split(AppAgent.Split);

		unityKey = pid[1];
		requestPayment(pid[0]);
		
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {

		
		
		signature = "";
		try {
			// The signature comes from the extra-value JSON and the receipt from the result JSON.
			// A missing key throws JSONException and reports failure.
			JSONObject jsonValue = new JSONObject(result.getExtraValue());
			signature = jsonValue.getString("signature");
			
			JSONObject jsonValue2 = new JSONObject(result.getResult());
			final String receipt = jsonValue2.getString("receipt");
			
			// This check alone decides success.
			boolean isSuccess = AppstoreSecurity.verify(base64PublicKey,result.getResult(), signature);
			
			Log.i("security", "인증 결과 : " + isSuccess);

			// After the check, signature holds the whole extra-value JSON, which getReceipt needs
			// rather than the bare signature.
			signature = result.getExtraValue();
			payResult = result.getResult();
			Log.e("Unity", "onPaymentCompleted : signature : " + signature);
			Log.e("Unity", "onPaymentCompleted : payResult : " + payResult);
			Log.e("Unity", "onPaymentCompleted : receipt : " + receipt);
			resetInAppPurchases(isSuccess);
		} catch (JSONException e) {
			Log.e("security", "인증 정보를 파싱하는 도중 오류  발생", e);
			resetInAppPurchases(false);
		}
	}

	@Override
	public void onReceivedLicenses(NIAPResult result) {
	}

	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
	}
	
	protected String getSignature() {
		return signature;
	}
	
	protected String getPaymentResult() {
		return payResult;
	}

	/**
	 * Wraps the single code. The answer arrives in onReceivedProductInfos.
	 */
	public void requestPayment(String productCode) {
		ArrayList<String> productCodes = new ArrayList<String>();
		productCodes.add(productCode);
		requestProductInfos(productCodes);
	}
	
	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		// Only the first "valid" entry is used. An empty array or a parse error is printed, no
		// payment starts, and the activity stays open.
		if(result != null) {
			try {
				JSONObject json = new JSONObject(result.getResult());
				JSONArray arr = json.getJSONArray("valid");
				JSONObject sub = arr.getJSONObject(0);
				super.requestPayment(sub.getString("productCode"), sub.getInt("sellPrice"), "");
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onReceivedReceipt(NIAPResult result) {
	}

	@Override
	public void onPaymentCanceled(NIAPResult result) {
		resetInAppPurchases(false);
		
	}
	
	@Override
	 public void onError(NIAPResult result) {
		resetInAppPurchases(false);
		printErrorResult(result);
	}
	
	/**
	 * Without a parsable code and message, the error falls back to ERS999 and the default text.
	 * The toast shows only for a non-null result; the log line always runs.
	 */
	private void printErrorResult(NIAPResult result) {
		String requestDesc = "";
		String errorCode = "";
		String errorMessage = "";
		
		if (result != null) {
			
			requestDesc = result.getRequestType().getDesc();
			
			//Error가 발생 시, 에러 메시지 확인
			errorMessage = "알 수 없는 오류가 발생하였습니다.";
			try {
				JSONObject resultJson = new JSONObject(result.getResult());
				errorCode = resultJson.getString("code");
				errorMessage = resultJson.getString("message");
			} catch (Exception e) {
				errorCode = "ERS999";
			}
			

			Toast.makeText(this, errorCode + ":" + errorMessage, Toast.LENGTH_SHORT).show();
		}
		
		//Error가 발생하면 requesetType, errorCode, errorMessage 가 꼭 있어야 함
		Log.i("NIAP_SAMPLE", "요청 타입 : " + requestDesc + ",\n" +
											"오류 코드 : " + errorCode + ",\n" +
											"오류 설명 " + errorMessage);
	}

	/**
	 * Clears the in-progress flag first. On success it also clears the pending marker, records the
	 * transaction and sends the receipt to Unity before closing.
	 */
	public void resetInAppPurchases(final boolean isSuccess) {
		NHNPurchase.endPayment();
		if(!isSuccess) {
			finish();
		}
		else {
			new PreferHelper(this).setYetPurchase("no");
			BasePurchase.elbeVikTransaction(pid, orderId);
			UnityPlayer.UnitySendMessage("NativeManager", "OnSuccessPayment", getReceipt());
			finish();
		}
	}

	/**
	 * Overwrites pur.dat with one line: purchase/pororo/Market/DeviceID/nid?time=<17-digit time>,
	 * then AppAgent.Split, then the receipt.
	 */
	private void savePaySuccess(String nid) {

		String head = "purchase/pororo/" + AppAgent.Market + "/" + AppAgent.DeviceID + "/" + nid + "?time=" + getTimeSecond();
		String jsonKey = getReceipt();

		try
		{
			BufferedWriter br = new BufferedWriter(new FileWriter(new File(getBaseContext().getExternalCacheDir(), "pur.dat")));
			String writeLine = head + AppAgent.Split + jsonKey;
			br.write(writeLine);
			Log.e("purchasereslut", "==" + writeLine);
			br.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Strips every "}" and backslash from the extra value and appends ,"result": plus the payment
	 * result and a closing brace. So {"signature":"abc"} and {"receipt":"r"} give
	 * {"signature":"abc","result":{"receipt":"r"}}.
	 */
	String getReceipt() {
		String ret = "";
		ret = getSignature().replace("}", "").replace("\\", "");
		ret += ",\"result\":" + (getPaymentResult() + "}");

		return ret;
	}

	/**
	 * 17-digit local timestamp, from year down to milliseconds.
	 */
	String getTimeSecond() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date dd = new Date(System.currentTimeMillis());
		return sdf.format(dd);
	}

	
}
