/*
 * Holds one alarm record and answers scheduling questions about it. The constructor passes the
 * string to decode, which fills every field by position. The two isPlayAlarm overloads then test a
 * weekday, or a month and day, against the record. getEventAlarmCalendar writes one of the
 * record's two stored times into a calendar supplied by the caller.
 */
package com.norvilix.ppoyo.pororo.alarm;

import com.norvilix.ppoyo.pororo.util.AppAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One alarm record parsed from a single delimited string; fields are public and filled only by
 * decode.
 */
public class AlarmItem {
	
	public int id;
	public String charactor;
	public String eventType;
	
	public boolean isMonday;
	public boolean isTuesday;
	public boolean isWednesday;
	public boolean isThursday;
	public boolean isFriday;
	public boolean isSaturday;
	public boolean isSunday;
	
	public boolean am1;
	public int hour1;
	public int min1;
	
	public boolean am2;
	public int hour2;
	public int min2;
	
	public int year;
	public int month;
	public int day;
	
	public String memo;
	
	public String onoff;
	
	public AlarmItem(String data) {
		decode(data);
	}
	
	/**
	 * Needs at least 21 fields in this order. A missing field throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric id, hour, minute or date field throws
	 * NumberFormatException. AppAgent.Split is passed to split as a regular expression.
	 */
	public void decode(String data) {
		String[] list = data.split(AppAgent.Split);
		
		id = Integer.valueOf(list[0]);
		charactor = list[1];
		eventType = list[2];
		isMonday = convertBoolean(list[3]);
		isTuesday = convertBoolean(list[4]);
		isWednesday = convertBoolean(list[5]);
		isThursday = convertBoolean(list[6]);
		isFriday = convertBoolean(list[7]);
		isSaturday = convertBoolean(list[8]);
		isSunday = convertBoolean(list[9]);
		// Only "am", in any case, counts as morning; any other text means afternoon.
		am1 = list[10].equalsIgnoreCase("am");
		hour1 = Integer.valueOf(list[11]);
		min1 = Integer.valueOf(list[12]);
		am2 = list[13].equalsIgnoreCase("am");
		hour2 = Integer.valueOf(list[14]);
		min2 = Integer.valueOf(list[15]);
		year = Integer.valueOf(list[16]);
		month = Integer.valueOf(list[17]);
		day = Integer.valueOf(list[18]);
		try {
			memo = list[19];
		} catch (Exception e) {
			e.printStackTrace();
		}
		onoff = list[20];
	}
	
	/**
	 * Only "true", in any case, gives true; "1", "yes" or an empty field give false.
	 */
	public boolean convertBoolean(String value) {
		return value.equalsIgnoreCase("True");
	}
	
	/**
	 * week takes Calendar.DAY_OF_WEEK values: Calendar.MONDAY returns isMonday, and any value
	 * outside 1 to 7 returns false.
	 */
	public boolean isPlayAlarm(int week) {
		if((week == Calendar.SUNDAY && isSunday) ||
				(week == Calendar.MONDAY && isMonday) ||
				(week == Calendar.TUESDAY && isTuesday) ||
				(week == Calendar.WEDNESDAY && isWednesday) ||
				(week == Calendar.THURSDAY && isThursday) ||
				(week == Calendar.FRIDAY && isFriday) ||
				(week == Calendar.SATURDAY && isSaturday)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * month is zero-based as in Calendar.MONTH, while the stored month is one-based.
	 * Calendar.MARCH (2) with day 5 matches a stored month 3, day 5. The year is not compared.
	 */
	public boolean isPlayAlarm(int month, int day) {
		if((day == this.day) && ((month+1) == this.month)) {
			return true;
		} else {
			return false;
		}
	}
	
	public GregorianCalendar getEventAlarmCalendar(GregorianCalendar alarmCalendar) {
		// A "birth" event uses the second time slot and every other type uses the first. The
		// passed calendar is changed in place and returned, with its date left as it was.
		if(eventType.equalsIgnoreCase("birth")) {
			return setAlarmCalendar(alarmCalendar, am2, hour2, min2);
		} else {
			return setAlarmCalendar(alarmCalendar, am1, hour1, min1);
		}
	}
	
	private GregorianCalendar setAlarmCalendar(GregorianCalendar alarmCalendar, boolean ampm, int hour, int min) {
		
		// HOUR is the 12-hour field (0-11, so 12 stands for 0), and AM_PM must be set with it to
		// pick the half of the day.
		alarmCalendar.set(Calendar.AM_PM, (ampm)?Calendar.AM:Calendar.PM);
		// Example: hour 12 with am false sets HOUR 0 in PM, which is noon; hour 12 with am true
		// gives midnight.
		alarmCalendar.set(Calendar.HOUR, hour % 12);
		alarmCalendar.set(Calendar.MINUTE, min);
		alarmCalendar.set(Calendar.SECOND, 0);
		
		return alarmCalendar;
	}

}
