/*
 * Launches the app once and reports its state as printed lines. The test has no assertions, so it
 * does not fail on what it finds.
 */
package com.norvilix.ppoyo.pororoPhone;

import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;

import com.norvilix.ppoyo.pororo.alarm.AlarmService;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (mvn -Pstart test): launches the launcher activity and prints what is on
 * screen, the services and the messages sent to Unity. It does not run with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();

		System.out.println("== " + activity.getClass().getSimpleName() + ": "
				+ ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
		System.out.println("== screen");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("== purchase class: " + activity.payment.getClass().getName());
		// This is true if any service connection is bound on the application, not only the
		// download one.
		System.out.println("== download service bound: " + !shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
		ShadowNotificationManager notifications = Shadows.shadowOf((android.app.NotificationManager)
				activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
		for (Notification n : notifications.getAllNotifications())
			System.out.println("== notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		// The alarm service is taken as running when its static shnd field is set.
		System.out.println("== alarm service running: " + (AlarmService.shnd != null));
		System.out.println("== messages to Unity");
		for (String message : AppLauncher.unityMessages())
			System.out.println("  " + message);
	}

	/**
	 * Prints the view's class, its resource entry name when it has an id, and "(hidden)" when it
	 * is not visible. It then recurses into the children of a ViewGroup with two more spaces of
	 * indent, so nesting depth shows as indentation.
	 */
	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
