// SKELETON: billing stand-in, to be written for real (issue 9).
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse response);
		void onError(String identifier, String code, String message);
	}
	public static IapPlugin getPlugin(Context context, String mode) { return new IapPlugin(); }
	public Bundle sendPaymentRequest(String param, RequestCallback callback) { return null; }
	public Bundle sendCommandRequest(String param, RequestCallback callback) { return null; }
	public void exit() {}
}
