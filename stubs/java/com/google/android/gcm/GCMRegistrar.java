// SKELETON: GCM stand-in, to be written for real (issue 10).
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static void checkDevice(Context context) {}
	public static void checkManifest(Context context) {}
	public static String getRegistrationId(Context context) { return ""; }
	public static void register(Context context, String... senderIds) {}
}
