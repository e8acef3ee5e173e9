// SKELETON: billing stand-in, to be written for real (issue 8).
package com.example.android.trivialdrivesample.util;

public class IabResult {
	public boolean isSuccess() { return false; }
	public boolean isFailure() { return true; }
	public String getMessage() { return ""; }
}
