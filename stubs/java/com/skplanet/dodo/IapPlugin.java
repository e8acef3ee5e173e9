// Stand-in for T store's in-app purchase plug-in (its SDK cannot be had). It answers each request
// later on the main thread, as {"result":{"code":...,"message":...}}: a payment answers unpaid
// unless a test has set it paid, then "0000" with a transaction id and the request as its receipt;
// a command on products answers for each product whether it was bought (status "PH00").
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse response);
		void onError(String identifier, String code, String message);
	}

	private static final String OK = "0000";
	private static final String NOT_PAID = "NOT_PAID";
	private static final String PURCHASED = "PH00";

	private static boolean paid = false;

	private final Handler handler;

	private IapPlugin(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * For tests only: whether the buyer pays (and so owns what he asks about).
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(context);
	}

	public Bundle sendPaymentRequest(String param, RequestCallback callback) {
		try {
			JSONObject result = answer(paid);
			if (paid)
				result.put("txid", UUID.randomUUID().toString()).put("receipt", param);
			return respond(result, callback);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Bundle sendCommandRequest(String param, RequestCallback callback) {
		try {
			JSONArray ids = new JSONObject(param).getJSONObject("param").getJSONArray("product_id");
			JSONArray products = new JSONArray();
			for (int i = 0; i < ids.length(); i++)
				products.put(new JSONObject().put("id", ids.getString(i)).put("name", "")
						.put("status", new JSONObject().put("code", paid ? PURCHASED : NOT_PAID)));
			return respond(answer(paid).put("product", products), callback);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject answer(boolean isPaid) throws JSONException {
		return new JSONObject().put("code", isPaid ? OK : NOT_PAID).put("message", isPaid ? "Done." : "Nothing was paid.");
	}

	private Bundle respond(JSONObject result, final RequestCallback callback) throws JSONException {
		final IapResponse response = new IapResponse(new JSONObject().put("result", result).toString());
		handler.post(new Runnable() {
			public void run() {
				callback.onResponse(response);
			}
		});
		Bundle data = new Bundle();
		data.putString("req.id", UUID.randomUUID().toString());
		return data;
	}
}
