/*
 * Starts TStorePurchaseActivity with the caller's extras, then turns its result into messages for
 * the Unity object NativeManager. onCreate forwards four extras, keeps field 1 of the product
 * string as the meta ID and marks a subscription when field 4 is "S", then starts the child with
 * request code 1020 for cancellation, otherwise 1000 or 1010 depending on isPurchaseMode.
 * onActivityResult takes a display message from the RESULT JSON, reports a restore, a cancellation
 * or a successful payment by request code, and always finishes. savePaySuccess, writeApi and
 * getTimeSecond together write one purchase record to a cache file.
 */
package com.norvilix.ppoyo.pororo.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norvilix.ppoyo.pororo.purchase.tstore.Response;
import com.norvilix.ppoyo.pororo.util.AppAgent;
import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TStorePurchaseCall extends Activity {

	private String m_strIAP_NAME = null;

	/**
	 * Status code that marks a product as owned in a restore reply.
	 */
	private static final String PURCHASED = "PH00";

	String FILE_PATH = "";

	private PreferHelper helper;

	/**
	 * Written into the receipt as metaType "S" when true and "P" when false.
	 */
	private Boolean isSubs = false;// 월정액

	public TStorePurchaseCall() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isPurchaseMode = true;

		FILE_PATH = getExternalCacheDir() + "/pur.dat";

		Intent i;

		// Purchase Class
		i = new Intent(this, TStorePurchaseActivity.class);

		// Intent로 부터 전달받은 인자를 초기화
		Intent returnIntent = getIntent();

		boolean m_isCancelSubs = returnIntent.getBooleanExtra("intentkey_iscancelsubscription", false);
		i.putExtra("intentkey_iscancelsubscription", m_isCancelSubs);
		i.putExtra("intentkey_isdev", returnIntent.getBooleanExtra("intentkey_isdev", false));
		i.putExtra("is_purchase_mode", returnIntent.getBooleanExtra("is_purchase_mode", true));
		i.putExtra("inapppurchase_name", returnIntent.getStringExtra("inapppurchase_name"));

		String strInApPurchaseName = returnIntent.getStringExtra("inapppurchase_name");
		// For fields id, meta, name, x, S the meta ID is "meta" and isSubs becomes true; with four
		// or fewer fields the length check keeps isSubs false.
		String[] inApPurchaseName = strInApPurchaseName.split(AppAgent.Split);

		m_strIAP_NAME = inApPurchaseName[1];
		isSubs = inApPurchaseName.length > 4 && "S".equals(inApPurchaseName[4]) ? true : false;

		Log.e("Unity", "m_isCancelSubs2 : " + m_isCancelSubs);
		if (m_isCancelSubs)
		{
			// The request code is how onActivityResult tells the three operations apart.
			startActivityForResult(i, 1020);
		}
		else if (isPurchaseMode)
		{
			startActivityForResult(i, 1000);
		}
		else
		{
			startActivityForResult(i, 1010);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("requestCode >>>>", ">>>>" + requestCode);
		Log.e("resultCode >>>>", ">>>>" + resultCode);

		String resultMsg = "";
		// A result without a RESULT string, including the child finishing without setResult, sends
		// nothing to Unity and only finishes.
		if (data != null && data.getExtras() != null && data.getExtras().getString("RESULT") != null) {
			try {
				Bundle bundle = data.getExtras();

				Log.e("", "" + data.toString());
				Log.e("", "" + data.getExtras().toString());

				JSONObject subResultJson = null;
				if(bundle.getString("RESULT") != null)
				{
					subResultJson = new JSONObject(data.getExtras().getString("RESULT"));
					Log.e("", subResultJson.toString());
					// The top-level "message" is read first and replaced by result.message when
					// that exists.
					if( subResultJson.isNull("message") == false )
					{
						resultMsg = subResultJson.getString("message");
					}
				}
				if(subResultJson != null && subResultJson.isNull("result") == false)
				{
					subResultJson = subResultJson.getJSONObject("result");
					if( subResultJson.isNull("message") == false )
					{
						resultMsg = subResultJson.getString("message");
					}
					Log.e("", subResultJson.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("RESULT>>>>", ">>>>" + data.getExtras().getString("RESULT"));
			String strResult = data.getExtras().getString("RESULT");
			super.onActivityResult(requestCode, resultCode, data);

			// Restore: Gson, with a deserializer that hands back JsonElement values unchanged,
			// maps the reply onto Response; owned product IDs are only logged, and Unity gets an
			// empty string.
			if (requestCode == 1010) {

				GsonBuilder gson_builder = new GsonBuilder();

				gson_builder.registerTypeAdapter(JsonElement.class, new JsonDeserializer<JsonElement>() {
					@Override
					public JsonElement deserialize(JsonElement arg0, java.lang.reflect.Type arg1,
							JsonDeserializationContext arg2) throws JsonParseException {
						return arg0;
					}
				});

				Gson gson = gson_builder.create();
				Response responseObject = gson.fromJson(strResult, Response.class);

				ArrayList<String> alPurchasedItemIds = new ArrayList<String>();

				for (Response.Product item : responseObject.result.product) {
					Log.e("processing",
							"" + item.id + "/" + item.name + "/" + item.status.code + "");

					if (item.status.code.equals(PURCHASED)) {
						alPurchasedItemIds.add(item.id);
					}
				}
				String[] test = alPurchasedItemIds.toArray(new String[0]);
				for (String strId : test) {
					Log.e("result", strId + "is Purchased");
				}

				UnityPlayer.UnitySendMessage("NativeManager", "PurchaseRestore", "");
			}
			else if(requestCode == 1020)
			{
				// Cancellation is reported whatever resultCode is, and the toast shows only for a
				// non-empty message.
				UnityPlayer.UnitySendMessage("NativeManager", "OnSuccessCancelSubs", "");
				
				if( resultMsg != null && !resultMsg.equalsIgnoreCase("") )
				{
					Toast.makeText(getBaseContext(), resultMsg, Toast.LENGTH_LONG).show();
				}
				
			}
			else if (resultCode == RESULT_OK) {

				GsonBuilder gson_builder = new GsonBuilder();

				gson_builder.registerTypeAdapter(JsonElement.class, new JsonDeserializer<JsonElement>() {
					@Override
					public JsonElement deserialize(JsonElement arg0, java.lang.reflect.Type arg1,
							JsonDeserializationContext arg2) throws JsonParseException {
						return arg0;
					}
				});

				gson_builder.create();

				// The reduced receipt is kept in AppAgent.purchaseData, which savePaySuccess
				// writes out.
				AppAgent.purchaseData = this.getReceiptJson(strResult).toString();
				Log.e("Unity", "appAget.purchaseData : " + strResult);

				UnityPlayer.UnitySendMessage("NativeManager", "OnSuccessPayment", this.getReceiptJson(strResult).toString());

			}

			finish();
		} else {
			Log.e("Unity", "data getExtras is null");

			finish();
		}
	}

	/**
	 * Key is "purchase/pororo/<market>/<device>/<nid>?time=<timestamp>", joined with
	 * AppAgent.Split to the stored purchase data; e.g. nid "p1" gives a key ending "/p1?time=...".
	 */
	boolean savePaySuccess(String nid) {
		String strKey = "purchase/pororo/" + AppAgent.Market + "/" + AppAgent.DeviceID + "/" + nid + "?time="
				+ getTimeSecond();
		String strValue = "" + AppAgent.purchaseData + "";
		String api = strKey + AppAgent.Split + strValue;

		return writeApi(api);
	}

	boolean writeApi(String api) {
		boolean ret = true;
		String strBuffer = api;

		try {
			// FileWriter without append replaces the file, so it holds only the latest record.
			BufferedWriter br = new BufferedWriter(new FileWriter(new File(FILE_PATH)));
			br.write(strBuffer);
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	String getTimeSecond() {
		// Local time to the millisecond as 17 digits, e.g. year to second followed by "123".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date dd = new Date(System.currentTimeMillis());
		return sdf.format(dd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses only the first entry of the "product" array and renames its fields to camelCase keys,
	 * adding metaId and metaType; on any exception it returns the object as filled so far,
	 * possibly empty.
	 */
	JSONObject getReceiptJson(String tstoreReceipt) {
		JSONObject json = new JSONObject();

		try {
			JSONObject subJson = new JSONObject(tstoreReceipt);
			JSONArray products = subJson.getJSONArray("product");

			subJson = products.getJSONObject(0);

			json.put("appId", subJson.getString("appid"));
			json.put("metaId", m_strIAP_NAME);

			json.put("purchaseDate", subJson.getString("log_time"));
			json.put("bpInfo", subJson.getString("bp_info"));
			json.put("tid", subJson.getString("tid"));
			json.put("productName", subJson.getString("detail_pname"));
			json.put("metaType", isSubs ? "S" : "P");
			json.put("productId", subJson.getString("product_id"));
			

			Log.e("Unity", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
