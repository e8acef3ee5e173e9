package com.norvilix.ppoyo.pororoPhone;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.norvilix.ppoyo.downloader.DownloadService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the device has an id, the real DownloadService
 * answers binds, the launcher activity is created and resumed, and the services it asks for are
 * created and started.
 */
public final class AppLauncher {

	private AppLauncher() {
	}

	public static UnityPlayerNativeGActivity launch() {
		return launch(UnityPlayerNativeGActivity.class);
	}

	public static <T extends UnityPlayerNativeActivity> T launch(Class<T> activityClass) {
		Application app = RuntimeEnvironment.getApplication();
		giveDeviceId(app);
		registerDownloadService();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, activityClass);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, launcher).setup();
		startRequestedServices();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Every device has an ANDROID_ID, a random 64-bit number in hex; Robolectric sets none.
	 */
	private static void giveDeviceId(Application app) {
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null)
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
					String.format("%016x", new SecureRandom().nextLong()));
	}

	/**
	 * A real DownloadService answers the binds to it, as Android would create and bind it.
	 */
	public static void registerDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService downloadService = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				downloadService.onBind(new Intent(app, DownloadService.class)));
	}

	/**
	 * Creates and starts each service that the app asked Android to start.
	 */
	@SuppressWarnings("unchecked")
	public static void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs the main looper until done holds, for up to 10 s.
	 */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Every message sent to Unity so far, as "object method argument".
	 */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG))
			messages.add(item.msg);
		return messages;
	}
}
