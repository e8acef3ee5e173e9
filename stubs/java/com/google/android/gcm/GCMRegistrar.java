// Stand-in for the GCM client library's registrar (GCM itself cannot be had here). It keeps the
// registration id in the app's preferences; register() plays GCM's part and answers with a
// REGISTRATION broadcast to the app, carrying an id made from the app's package and the sender ids.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			throw new UnsupportedOperationException("GCM needs API level 8, device has " + Build.VERSION.SDK_INT);
	}

	/**
	 * The app must declare its C2D_MESSAGE permission and a receiver for GCM's intents in its own
	 * category.
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + e.getMessage());
		}
		if (pm.queryBroadcastReceivers(gcmIntent(context, ACTION_REGISTRATION), 0).isEmpty())
			throw new IllegalStateException("No receiver for " + ACTION_REGISTRATION + " in " + packageName);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + TextUtils.join(",", senderIds)).getBytes()).toString();
		context.sendBroadcast(gcmIntent(context, ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	static Intent gcmIntent(Context context, String action) {
		return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
	}
}
