// SKELETON: billing stand-in, to be written for real (issue 9).
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.content.Context;

import com.sec.android.iap.sample.vo.ErrorVO;

public class SamsungIapHelper {
	public interface OnIapBindListener { void onBindIapFinished(int result); }

	public SamsungIapHelper(Context context) {}
	public boolean isInstalledIapPackage(Context context) { return false; }
	public boolean isValidIapPackage(Context context) { return false; }
	public void startAccountActivity(Activity activity) {}
	public void installIapPackage(Activity activity) {}
	public void setMode(int mode) {}
	public void bindIapService(OnIapBindListener listener) {}
	public ErrorVO init() { return new ErrorVO(); }
	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {}
	public void showIapDialog(Activity activity, String title, String message, boolean finish, Runnable onOk) {}
	public void dispose() {}
}
