/*
 * Handles alarm broadcasts scheduled by AlarmService. It ignores those flagged as not in use and
 * drops those whose day list lacks today. Otherwise it routes the content id by app state. A
 * running app gets a PUSH_ALARM_ID broadcast, and a background app is first brought forward and
 * then sent the same broadcast. In every other case AlarmPopup is launched with the id and day
 * list.
 */
package com.norvilix.ppoyo.pororo.alarm;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvilix.ppoyo.pororo.util.AppUtil;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Action of the in-app broadcast; a listener must register for this exact string to receive
	 * alarms while the app runs.
	 */
	public static final String PUSH_ALARM_ID = "com.norvilix.ppoyo.pororo.br";

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		// A missing extra defaults to true, so only broadcasts that set it to false, as RepeatSend
		// does, are skipped.
		boolean isAlarm = receivedIntent.getBooleanExtra(AlarmService.PORORO_ALARM_USE, true);
		Log.e("mylog", "onReceive::"+isAlarm);
		if(isAlarm) {
			String contentsId = receivedIntent.getStringExtra(AlarmService.PORORO_ALARM_CONTENTS);
			String daysOfWeek = receivedIntent.getStringExtra(AlarmService.PORORO_ALARM_DAY_OF_WEEK);
			if(isAlarmDay(daysOfWeek)) {
				if(AppUtil.isRunningApp(context)) {
					Intent intent = new Intent(PUSH_ALARM_ID);
					Intent sendIntent = getAlarmIntent(intent, contentsId, daysOfWeek);
					context.sendBroadcast(sendIntent);
				} else if(AppUtil.isBackRunApp(context)) {
					Intent intent = new Intent(context, UnityPlayerNativeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// CLEAR_TOP reuses an existing instance by removing the activities above it.
					// The PendingIntent, with request code 0 and FLAG_ONE_SHOT, is sent once to
					// start it.
					PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
					try {
						pi.send();
					} catch (CanceledException e) {
						e.printStackTrace();
					}

					intent = new Intent(PUSH_ALARM_ID);
					Intent sendIntent = getAlarmIntent(intent, contentsId, daysOfWeek);
					context.sendBroadcast(sendIntent);
				} else {
					Intent intent = new Intent(context, AlarmPopup.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// NEW_TASK is required because the activity is started from a receiver context
					// rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Intent sendIntent = getAlarmIntent(intent, contentsId, daysOfWeek);
					PendingIntent pi = PendingIntent.getActivity(context, 0, sendIntent, PendingIntent.FLAG_ONE_SHOT);
					try {
						pi.send();
					} catch (CanceledException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * daysOfWeek holds three-letter names such as "MON,FRI", matched by substring; a null list
	 * throws NullPointerException. The day is taken on the alarm's clock,
	 * AlarmService.ALARM_TIME_ZONE, whatever the device's time zone.
	 */
	boolean isAlarmDay(String daysOfWeek) {
		boolean result = true;
		
		Calendar calendar = Calendar.getInstance(AlarmService.ALARM_TIME_ZONE);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		
		// Example: on a Friday in GMT+09:00, "MON,FRI" contains "FRI" and returns true, while
		// "MON" alone returns false. DAY_OF_WEEK is always 1 to 7, so the default branch is never
		// taken.
		switch(week) {
		case Calendar.SUNDAY:
			result = (daysOfWeek.indexOf("SUN") < 0 ? false : true);
			break;
		case Calendar.MONDAY:
			result = (daysOfWeek.indexOf("MON") < 0 ? false : true);
			break;
		case Calendar.TUESDAY:
			result = (daysOfWeek.indexOf("TUE") < 0 ? false : true);
			break;
		case Calendar.WEDNESDAY:
			result = (daysOfWeek.indexOf("WED") < 0 ? false : true);
			break;
		case Calendar.THURSDAY:
			result = (daysOfWeek.indexOf("THU") < 0 ? false : true);
			break;
		case Calendar.FRIDAY:
			result = (daysOfWeek.indexOf("FRI") < 0 ? false : true);
			break;
		case Calendar.SATURDAY:
			result = (daysOfWeek.indexOf("SAT") < 0 ? false : true);
			break;
		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	Intent getAlarmIntent(Intent intent, String characterName, boolean repeat) {
		intent.putExtra("char", characterName);
		intent.putExtra("event", "");
		intent.putExtra("memo", "");
		intent.putExtra("type", "receive");
		intent.putExtra("reapat", repeat);
		
		return intent;
	}
	
	Intent getAlarmIntent(Intent intent, AlarmItem item) {
		intent.putExtra("char", item.charactor);
		intent.putExtra("event", item.eventType);
		intent.putExtra("memo", item.memo);
		intent.putExtra("type", "alarm");
		return intent;
	}
	
	/**
	 * Copies the content id and day list under the same keys AlarmService used, so the in-app
	 * listener or AlarmPopup reads them unchanged.
	 */
	Intent getAlarmIntent(Intent intent, String contentsId, String dayOfWeek) {
		intent.putExtra(AlarmService.PORORO_ALARM_CONTENTS, contentsId);
		intent.putExtra(AlarmService.PORORO_ALARM_DAY_OF_WEEK, dayOfWeek);
		return intent;
	}
}
