// Stand-in for the store billing helper's purchase: the receipt JSON the store issues for it and
// that JSON's signature (here a SHA-256 digest of it, Base64).
package com.example.android.trivialdrivesample.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Purchase {

	final String packageName;
	private final String itemType;
	private final String orderId;
	private final String originalJson;
	private final String signature;

	/**
	 * This stub creates the receipt itself, with a new order id and token. The helper library's
	 * Purchase instead takes the store's JSON and signature and parses them.
	 */
	Purchase(String itemType, String sku, String packageName) {
		this.itemType = itemType;
		this.packageName = packageName;
		orderId = "GPA." + UUID.randomUUID();
		try {
			originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("purchaseToken", UUID.randomUUID().toString()).toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
			signature = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (JSONException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
