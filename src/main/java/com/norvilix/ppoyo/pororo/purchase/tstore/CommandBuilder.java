package com.norvilix.ppoyo.pororo.purchase.tstore;

// SKELETON: to be written for real (issue 9).
public class CommandBuilder {
	public String requestPurchaseHistory(String appId, String... productIds) { return ""; }
	public String changeProductProperties(String appId, String action, String... productIds) { return ""; }
}
