package com.norvilix.ppoyo.pororo.purchase.tstore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Reads T store's JSON answers.
 */
public class ConverterFactory {

	public static class Converter {
		private final Gson gson = new Gson();

		/**
		 * The answer to a payment or a command; null when it is no such JSON.
		 */
		public Response fromJson(String json) {
			try {
				return gson.fromJson(json, Response.class);
			} catch (JsonParseException e) {
				return null;
			}
		}

		/**
		 * The receipt confirm server's answer.
		 */
		public JsonObject fromJson2VerifyReceipt(String json) {
			return JsonParser.parseString(json).getAsJsonObject();
		}
	}

	private static final Converter converter = new Converter();

	public static Converter getConverter() {
		return converter;
	}
}
