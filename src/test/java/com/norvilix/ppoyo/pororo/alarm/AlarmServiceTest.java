/*
 * Checks how the alarm service turns Unity's caret-separated alarm strings into AlarmManager
 * entries. An entry is set, replaced or cancelled by the number in its alarm id, which becomes the
 * PendingIntent's request code. Each entry repeats daily as RTC_WAKEUP, and its first trigger is
 * the given 12-hour clock time read in GMT+09:00: today if that time is still ahead, otherwise
 * tomorrow. RepeatSend schedules a separate ELAPSED_REALTIME_WAKEUP alarm and saves the repeat
 * choice in shared preferences. The helpers alarm and trigger build such a string from a Calendar
 * and find an entry's trigger time by its request code.
 */
package com.norvilix.ppoyo.pororo.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.norvilix.ppoyo.pororoPhone.AppLauncher;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's AlarmManager; each test reads the scheduled entries from it
	 * after its calls.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void unityAlarmsAreSetAndCancelledByTheirId() {
		UnityPlayerNativeGActivity activity = AppLauncher.launch();
		activity.SetAlarm("alarm_1^true^memorial_1_1^7:30^am^MON");
		activity.ModifyAlarm("alarm_2^true^song_3_1^8:15^pm^SUN,SAT");
		activity.SendSetting("alarm_2^true^song_3_2^8:15^pm^SUN,SAT");
		// alarm_1 is set and then removed, while alarm_2 is set and then changed to song_3_2. Only
		// one entry should be left, with request code 2 and the last contents.
		activity.RemoveAlarm("alarm_1^false^memorial_1_1^7:30^am^MON");
		// The alarm calls post their work to the main thread, so it must run before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		assertEquals(1, list.size());
		assertEquals(AlarmManager.RTC_WAKEUP, list.get(0).type);
		assertEquals(AlarmManager.INTERVAL_DAY, list.get(0).interval);
		assertEquals(2, shadowOf(list.get(0).operation).getRequestCode());
		assertEquals("song_3_2", shadowOf(list.get(0).operation).getSavedIntent()
				.getStringExtra(AlarmService.PORORO_ALARM_CONTENTS));
	}

	@Test
	public void theTriggerIsTheGivenClockTimeTodayOrTomorrow() {
		TimeZone zone = TimeZone.getDefault();
		// With the device also on GMT+09:00, the device clock and the alarm clock agree.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		try {
			UnityPlayerNativeGActivity activity = AppLauncher.launch();
			Calendar past = Calendar.getInstance();
			past.add(Calendar.MINUTE, -2);
			// An alarm two minutes in the past has already gone by today, so it must fall
			// tomorrow.
			activity.SetAlarm(alarm(3, past));
			// 12 on a 12-hour clock stands for 0
			activity.SetAlarm("alarm_4^true^song_1_1^12:30^pm^MON");
			// 12:30 am must become 0:30 and 12:30 pm must stay 12:30.
			activity.SetAlarm("alarm_5^true^song_1_1^12:30^am^MON");
			shadowOf(Looper.getMainLooper()).idle();

			// For example, now 10:00 and an alarm at 09:58 trigger the next day at 09:58, a wait
			// of 23 h 58 min, which lies between 23 h and one day.
			long wait = trigger(3).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			assertTrue("" + wait, wait > 23 * 3600000L && wait <= AlarmManager.INTERVAL_DAY);
			assertEquals("12:30", String.format(Locale.US, "%d:%02d", trigger(4).get(Calendar.HOUR_OF_DAY), trigger(4).get(Calendar.MINUTE)));
			assertEquals("0:30", String.format(Locale.US, "%d:%02d", trigger(5).get(Calendar.HOUR_OF_DAY), trigger(5).get(Calendar.MINUTE)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theClockTimeIsReadInGmt9WhateverTheDeviceZone() {
		TimeZone zone = TimeZone.getDefault();
		// The device is 14 hours behind GMT+09:00, so reading the clock time in the device zone
		// would put the trigger far from the expected window.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			UnityPlayerNativeGActivity activity = AppLauncher.launch();
			// Both times come from the GMT+09:00 clock: past is two minutes ago, and soon is two
			// minutes ahead.
			Calendar past = Calendar.getInstance(TimeZone.getTimeZone("GMT+09:00"));
			past.add(Calendar.MINUTE, -2);
			Calendar soon = (Calendar) past.clone();
			soon.add(Calendar.MINUTE, 4);
			activity.SetAlarm(alarm(6, past));
			activity.SetAlarm(alarm(7, soon));
			shadowOf(Looper.getMainLooper()).idle();

			long now = System.currentTimeMillis();
			long wait = trigger(6).getTimeInMillis() - now;
			assertTrue("" + wait, wait > 23 * 3600000L && wait <= AlarmManager.INTERVAL_DAY);
			wait = trigger(7).getTimeInMillis() - now;
			// The alarm string drops seconds, so soon's trigger falls between one and two minutes
			// out, inside the four-minute bound.
			assertTrue("" + wait, wait > 0 && wait <= 4 * 60000L);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A daily alarm at that calendar's clock time, as Unity sets it. */
	private static String alarm(int id, Calendar time) {
		// Calendar.HOUR runs 0 to 11, so 12:40 pm is written 0:40 pm, which is the form the
		// service must accept. The id number becomes the request code.
		return String.format(Locale.US, "alarm_%d^true^daily_4_1^%d:%02d^%s^MON", id, time.get(Calendar.HOUR),
				time.get(Calendar.MINUTE), time.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");
	}

	/** The trigger time of the alarm with that request code, in the default zone. */
	private Calendar trigger(int requestCode) {
		// If no entry has this request code, the current time comes back unchanged.
		Calendar time = Calendar.getInstance();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getRequestCode() == requestCode)
				time.setTimeInMillis(alarm.triggerAtTime);
		return time;
	}

	@Test
	public void repeatSendRepeatsSetsOnceOrCancelsAndSavesTheChoice() {
		// Creates and starts the service as Android would, so RepeatSend runs on a live instance.
		AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
		service.RepeatSend(5, true);
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The first argument counts minutes: 5 × 60000 = 300000 ms between repeats.
		assertEquals(300000, alarm.interval);
		assertTrue(app.getSharedPreferences("PororoPhone", 0).getBoolean("ALARM_REPEAT", false));

		// With false, the same alarm is set once, with interval 0, and takes the place of the
		// repeating one.
		service.RepeatSend(5, false);
		assertEquals(0, alarms.getScheduledAlarms().get(0).interval);
		assertFalse(app.getSharedPreferences("PororoPhone", 0).getBoolean("ALARM_REPEAT", true));

		// Zero minutes cancels the alarm altogether.
		service.RepeatSend(0, false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
