// SKELETON: billing stand-in, to be written for real (issue 9).
package com.skplanet.dodo;

public class IapResponse {
	public int getContentLength() { return 0; }
	public String getContentToString() { return ""; }
}
