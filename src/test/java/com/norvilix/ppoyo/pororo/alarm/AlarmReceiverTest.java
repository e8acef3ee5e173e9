/*
 * Fires an alarm that Unity set, through the shadow AlarmManager, with the app's process listed at
 * a chosen importance, then reads which activities were started. In front, only the popup opens,
 * unless Unity has turned popups off. Behind, UnityPlayerNativeActivity is started before the
 * popup. With no process listed, the popup opens only on the alarm's days, counted on a GMT+09:00
 * clock. One launched activity is kept across the fire calls of a test, so settings made on it,
 * such as the popup switch, apply to later fires.
 */
package com.norvilix.ppoyo.pororo.alarm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	/**
	 * Comma-separated English day abbreviations; replacing one of them with "" drops that day from
	 * the list.
	 */
	private static final String ALL_DAYS = "SUN,MON,TUE,WED,THU,FRI,SAT";

	private final Application app = RuntimeEnvironment.getApplication();
	private UnityPlayerNativeGActivity activity;

	/** Sets an alarm through Unity, puts the app's process at the importance (0: none) and fires it. */
	private void fire(String days, int importance) throws Exception {
		// The app is launched only once per test, so AlarmPopUpOff called on this activity still
		// holds on the next fire.
		if (activity == null)
			activity = AppLauncher.launch();
		activity.SetAlarm("alarm_7^true^place_2_3^9:00^am^" + days);
		// Runs the work that SetAlarm posted to the main thread, so the alarm is scheduled before
		// it is read below.
		shadowOf(Looper.getMainLooper()).idle();
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(importance == 0 ? Collections.<RunningAppProcessInfo>emptyList() : Collections.singletonList(info));
		// Drains the activities already started by launch and earlier fires, so only those the
		// alarm starts are left to check.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		// Sends the first scheduled alarm's PendingIntent, as AlarmManager would at the trigger
		// time.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
		// Lets the receiver's work, and anything it posts, run before the test looks at started
		// activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the most recent started activity, checks that it carries the alarm's contents and
	 * returns its class name.
	 */
	private String started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("place_2_3", intent.getStringExtra(AlarmService.PORORO_ALARM_CONTENTS));
		return intent.getComponent().getClassName();
	}

	@Test
	public void inFrontTheAppOpensThePopupUnlessUnityTurnedItOff() throws Exception {
		fire(ALL_DAYS, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertEquals(AlarmPopup.class.getName(), started());
		// Null here means the popup was the only activity started.
		assertNull(shadowOf(app).getNextStartedActivity());
		activity.AlarmPopUpOff(true);
		fire(ALL_DAYS, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void behindTheAppIsBroughtForwardThenOpensThePopup() throws Exception {
		fire(ALL_DAYS, RunningAppProcessInfo.IMPORTANCE_CACHED);
		// the most recent first
		assertEquals(AlarmPopup.class.getName(), started());
		assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notRunningThePopupOpensOnlyOnTheAlarmsDays() throws Exception {
		fire(ALL_DAYS, 0);
		assertEquals(AlarmPopup.class.getName(), started());
		// the day is the one on the alarm's GMT+09:00 clock, also on a device whose day differs
		TimeZone korea = TimeZone.getTimeZone("GMT+09:00");
		SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.US);
		format.setTimeZone(korea);
		String today = format.format(new Date()).toUpperCase(Locale.US);
		TimeZone zone = TimeZone.getDefault();
		// Picks a device zone whose date differs from Korea's. Korea Tuesday 10:00 gives GMT-12:00
		// Monday 13:00, 21 hours behind. Korea Tuesday 22:00 gives GMT+14:00 Wednesday 03:00, 5
		// hours ahead.
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(korea).get(Calendar.HOUR_OF_DAY) < 21 ? "GMT-12:00" : "GMT+14:00"));
		try {
			// Every day but Korea's today, so the popup must stay closed even though the device's
			// own day is in the list.
			fire(ALL_DAYS.replace(today, ""), 0);
			assertNull(shadowOf(app).getNextStartedActivity());
			fire(today, 0);
			assertEquals(AlarmPopup.class.getName(), started());
		} finally {
			// Restores the zone so later tests run in the JVM's usual default.
			TimeZone.setDefault(zone);
		}
	}
}
