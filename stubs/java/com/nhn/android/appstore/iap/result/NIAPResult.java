// Stand-in for the NHN app store's in-app purchase result (its SDK cannot be had): what a request
// answered, as JSON in getResult() and getExtraValue().
package com.nhn.android.appstore.iap.result;

public class NIAPResult {

	public enum RequestType {
		PRODUCT_INFOS("product information"),
		PAYMENT("payment");

		private final String desc;

		RequestType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	private final RequestType requestType;
	private final String result;
	private final String extraValue;

	public NIAPResult(RequestType requestType, String result, String extraValue) {
		this.requestType = requestType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public String getResult() {
		return result;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public RequestType getRequestType() {
		return requestType;
	}
}
