/*
 * Builds the JSON command strings for T store product history queries and property changes; both
 * public methods go through build, and they differ only in the method name and in whether an
 * action is added.
 */
package com.norvilix.ppoyo.pororo.purchase.tstore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * T store commands on an app's products, as JSON: {"method":...,"param":{"appid":...,
 * "action":...,"product_id":[...]}}.
 */
public class CommandBuilder {

	public String requestPurchaseHistory(String appId, String... productIds) {
		return build("request_purchase_history", appId, null, productIds);
	}

	public String changeProductProperties(String appId, String action, String... productIds) {
		return build("change_product_properties", appId, action, productIds);
	}

	private String build(String method, String appId, String action, String[] productIds) {
		JsonObject param = new JsonObject();
		param.addProperty("appid", appId);
		// The history request passes no action, so its param object has no action key at all.
		if (action != null)
			param.addProperty("action", action);
		JsonArray ids = new JsonArray();
		// An empty id list still yields "product_id":[].
		for (String id : productIds)
			ids.add(id);
		param.add("product_id", ids);

		JsonObject command = new JsonObject();
		command.addProperty("method", method);
		command.add("param", param);
		return command.toString();
	}
}
