package com.norvilix.ppoyo.pororo.purchase.tstore;

// SKELETON: to be written for real (issue 9).
public class ConverterFactory {
	public interface Converter {
		Response fromJson(String json);
		Object fromJson2VerifyReceipt(String json);
	}
	public static Converter getConverter() { return null; }
}
