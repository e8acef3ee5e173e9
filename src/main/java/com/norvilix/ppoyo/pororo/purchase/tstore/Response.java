/*
 * Gson fills these public fields by matching their names, so renaming a field stops it from being
 * filled; toString writes the parsed object back out as JSON.
 */
package com.norvilix.ppoyo.pororo.purchase.tstore;

import com.google.gson.Gson;

import java.util.List;

/**
 * T store's answer to a payment or a command: {"result":{"code":...,"txid":...,"receipt":...,
 * "product":[{"id":...,"name":...,"status":{"code":...}}]}}.
 */
public class Response {
	/**
	 * Stays null when the answer has no result key.
	 */
	public Result result;

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
		public List<Product> product;
	}

	public static class Product {
		public String id;
		public String name;
		public Status status;
	}

	public static class Status {
		public String code;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
