/*
 * Schedules and cancels daily content alarms for AlarmReceiver, running as a foreground service
 * while doing so. onStartCommand posts the notification and publishes its handler in the static
 * shnd, along with ctx. Other code then posts caret-delimited strings to shnd, and the handler
 * schedules or cancels the matching AlarmManager entry. RepeatSend sets a separate elapsed-time
 * alarm whose broadcasts carry useAlarm false, and stores its repeat flag in preferences. shnd and
 * ctx stay unset until onStartCommand has run, so messages and RepeatSend calls must come after
 * the service starts.
 */
package com.norvilix.ppoyo.pororo.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.norvilix.ppoyo.pororo.util.PreferHelper;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeActivity;
import com.norvilix.ppoyo.pororoPhone.UnityPlayerNativeGActivity;
import com.norvilix.ppoyo.pororoPhone.en.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AlarmService extends Service {
	
	public static final String PORORO_ALARM_CONTENTS = "alarmContents";
	public static final String PORORO_ALARM_DAY_OF_WEEK = "dayOfWeek";
	public static final String PORORO_ALARM_USE = "useAlarm";
	/**
	 * The alarm clock's zone: Unity's times and days are read on it, whatever the device's zone.
	 */
	public static final TimeZone ALARM_TIME_ZONE = TimeZone.getTimeZone("GMT+09:00");
	
	Context ctx;
	
	/**
	 * Static entry point for posting alarm messages; null until the first onStartCommand.
	 */
	public static Handler shnd;
	
	Notification notification;
	
	public static final int NOTIFICATION_ID = 1337;
	
	/**
	 * msg.what is ignored and msg.obj must be a String. Example:
	 * "alarm_3^true^song_3_1^7:30^pm^MON,WED" schedules request code 3 for 19:30 daily on the
	 * GMT+09:00 clock.
	 */
	Handler hnd = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// 알람 등록
			// rid^repeat type^컨텐츠 파일명^지정 시간^am/pm^알람 요일(SUN, MON ...)
			String parseMsg = (String)msg.obj;
			String[] parseList = parseMsg.split("\\^");
			
			Intent intent;
			PendingIntent pendingIntent;
			AlarmManager am;
			
			GregorianCalendar alarmCalender = new GregorianCalendar(ALARM_TIME_ZONE);
			
			
			// Only "true", in any case, schedules; any other second field cancels, and that path
			// reads only the id.
			if(parseList[1].equalsIgnoreCase("true")) {
				int hour = 0;
				
				// hour becomes the 24-hour value used below to compare with now, so 12 is added in
				// the afternoon.
				if(parseList[4].equalsIgnoreCase("am")) {
					alarmCalender.set(Calendar.AM_PM, Calendar.AM);
				} else {
					alarmCalender.set(Calendar.AM_PM, Calendar.PM);
					hour = 12;
				}
				
				String[] timeList = parseList[3].split(":");
				// % 12 maps "12:xx" to HOUR 0, so 12 am is midnight, and 12 pm is noon with hour
				// 12.
				int hh = Integer.parseInt(timeList[0]) % 12;
				int mm = Integer.parseInt(timeList[1]);
				
				alarmCalender.set(Calendar.HOUR, hh);
				alarmCalender.set(Calendar.MINUTE, mm);
				alarmCalender.set(Calendar.SECOND, 0);
				
				hour += hh;
				// now, on the same GMT+09:00 clock as the alarm
				Calendar c = Calendar.getInstance(alarmCalender.getTimeZone());
				// 지정 시간이 이미 지났으면 다음 날로 설정
				if(c.get(Calendar.HOUR_OF_DAY) > hour
						|| (c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) > mm)) {
					// Adding to DAY_OF_MONTH rolls over month and year, so January 31 becomes
					// February 1.
					alarmCalender.add(Calendar.DAY_OF_MONTH, 1);
				}
				
				String alarmId = parseList[0];
				// The request code is the number after the first underscore, so "alarm_3" gives 3.
				// With no underscore the whole id is parsed, and non-digits throw
				// NumberFormatException.
				int indexOfAlarm = Integer.parseInt(alarmId.substring(alarmId.indexOf("_")+1));
				
				intent = new Intent(ctx, AlarmReceiver.class);
				intent.putExtra(PORORO_ALARM_CONTENTS, parseList[2]);
				intent.putExtra(PORORO_ALARM_DAY_OF_WEEK, parseList[5]);
				intent.putExtra(PORORO_ALARM_USE, true);
				pendingIntent = PendingIntent.getBroadcast(ctx, indexOfAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Clearing first leaves a single schedule per request code when an alarm is
				// registered again.
				am.cancel(pendingIntent);
				// Fires every day; the weekday filter runs later, in AlarmReceiver.isAlarmDay.
				am.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalender.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			} else {
				String alarmId = parseList[0];
				int indexOfAlarm = Integer.parseInt(alarmId.substring(alarmId.indexOf("_")+1));
				
				intent = new Intent(ctx, AlarmReceiver.class);
				// Extras are not part of PendingIntent matching, so this bare intent with the same
				// component and request code finds and cancels the scheduled one.
				pendingIntent = PendingIntent.getBroadcast(ctx, indexOfAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(pendingIntent);
			}
			return false;
		}
	});
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Intent notificationIntent;
		// The package name picks the activity the notification opens and, further down, its icon
		// and title.
		if(getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone")) {
			notificationIntent = new Intent(this, UnityPlayerNativeActivity.class);
		} else {
			notificationIntent = new Intent(this, UnityPlayerNativeGActivity.class);
		}
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		if (getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone")) {
			notification = new Notification(R.drawable.app_icon,
					getString(com.norvilix.angelplayer.R.string.app_name),
					System.currentTimeMillis());

			notification.setLatestEventInfo(this,
					getString(com.norvilix.angelplayer.R.string.app_name),
					getString(R.string.pororoPhoneActice), pendingIntent);

		} else if (getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone.en")) {
			notification = new Notification(R.drawable.app_icon_en,
					getString(R.string.app_name_en),
					System.currentTimeMillis());
			
			notification.setLatestEventInfo(this,
					getString(R.string.app_name_en),
					getString(R.string.pororoPhoneActice), pendingIntent);
		} else {
			if (getPackageName().equalsIgnoreCase("com.norvilix.ppoyo.pororoPhone.cn")) {
				notification = new Notification(R.drawable.app_icon_cn,
						getString(R.string.app_name_cn),
						System.currentTimeMillis());
				
				notification.setLatestEventInfo(this,
						getString(R.string.app_name_cn),
						getString(R.string.pororoPhoneActice), pendingIntent);
				
			} else {
				notification = new Notification(R.drawable.app_icon,
						getString(com.norvilix.angelplayer.R.string.app_name),
						System.currentTimeMillis());

				notification.setLatestEventInfo(this,
						getString(com.norvilix.angelplayer.R.string.app_name),
						getString(R.string.pororoPhoneActice), pendingIntent);
			}
		}
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		startForeground(NOTIFICATION_ID, notification);
        
		// Assigned on every start; the handler and RepeatSend build their intents with ctx.
		shnd = hnd;
		ctx = getBaseContext();
		
        // If the process is killed, the service is not recreated until it is started again,
        // leaving shnd unset.
        return START_NOT_STICKY;
	}
	
	
	@Override
	public void onDestroy() {
		// Removes only queued messages with these what codes.
		if(hnd.hasMessages(1)) {
			hnd.removeMessages(1);
		}
		
		if(hnd.hasMessages(2)) {
			hnd.removeMessages(2);
		}
		
		if(hnd.hasMessages(10)) {
			hnd.removeMessages(10);
		}
		
		if(hnd.hasMessages(20)) {
			hnd.removeMessages(20);
		}
		
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void RepeatSend(int minutes, boolean repeat) {
		long firstTime = SystemClock.elapsedRealtime(); // 부팅후 부터 경과된 시간을 ms 로 리턴
        // The multiplication is done in int: 5 minutes gives 300000 ms, and values above 35791
        // minutes overflow before widening to long.
        firstTime += minutes * 60 * 1000;
        long interval = (minutes * 60 * 1000);
     
        Intent alarmIntent;
        PendingIntent sender;

        alarmIntent = new Intent(ctx, AlarmReceiver.class);
        alarmIntent.putExtra("test1", "aa");
        alarmIntent.putExtra(PORORO_ALARM_CONTENTS, "CallSend");
        alarmIntent.putExtra(PORORO_ALARM_USE, false);
        alarmIntent.putExtra("repeat", repeat);
        // Request code Integer.MAX_VALUE keeps this apart from the id-derived alarms. With flags
        // 0, an existing matching PendingIntent is returned with its first extras.
        sender = PendingIntent.getBroadcast(ctx, Integer.MAX_VALUE, alarmIntent, 0);
    	
    	AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 반복 알람이 설정
    	if(repeat) {
    		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, sender);
    	} else {
    		// RepeatSend(0, false) cancels the pending alarm, whether one-shot or repeating; a
    		// positive minutes value sets a single alarm.
    		if(interval == 0) {
    			am.cancel(sender);
    		} else {
    			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, sender);
    		}
    	}
    	
    	Log.e("mylog", "alarm 9999== repeat ="+repeat+", "+interval);
    	PreferHelper preferHelper = new PreferHelper(getApplicationContext());
    	// The flag is stored on every call, cancellation included.
    	preferHelper.setAlarmReapat(repeat);
	}

}
