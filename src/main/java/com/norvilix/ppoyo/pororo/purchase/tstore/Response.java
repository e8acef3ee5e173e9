package com.norvilix.ppoyo.pororo.purchase.tstore;

import java.util.List;

// SKELETON: to be written for real (issue 9).
public class Response {
	public Result result;

	public static class Result {
		public String code;
		public String message;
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
}
