package com.norvilix.ppoyo.pororo.purchase.tstore;

// SKELETON: to be written for real (issue 9).
public class ParamsBuilder {
	public ParamsBuilder put(String key, String value) { return this; }
	public String build() { return ""; }
}
