// SKELETON: billing stand-in, to be written for real (issue 8).
package com.example.android.trivialdrivesample.util;

public class Purchase {
	public String getItemType() { return ""; }
	public String getOrderId() { return ""; }
	public String getOriginalJson() { return ""; }
	public String getSignature() { return ""; }
}
