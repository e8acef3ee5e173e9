// SKELETON: GCM stand-in, to be written for real (issue 10).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) { super("GCMIntentService"); }
	@Override protected final void onHandleIntent(Intent intent) {}
	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onError(Context context, String errorId);
	protected abstract void onRegistered(Context context, String registrationId);
	protected abstract void onUnregistered(Context context, String registrationId);
	protected boolean onRecoverableError(Context context, String errorId) { return true; }
}
