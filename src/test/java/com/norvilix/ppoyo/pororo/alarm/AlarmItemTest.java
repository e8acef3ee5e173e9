/*
 * Checks how AlarmItem reads its caret-separated record and which of its two times an event uses.
 */
package com.norvilix.ppoyo.pororo.alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmItemTest {

	@Test
	public void aRecordGivesItsDaysDateAndTimes() {
		// After id, a text field and the event type come seven day flags from Monday to Sunday,
		// where True and TRUE both count as set, then two am/pm times, year, month, day, memo and
		// one last field.
		AlarmItem item = new AlarmItem("4^pororo^birth^True^false^false^false^false^false^TRUE^am^7^30^pm^8^15^2020^5^6^cake^on");
		assertEquals(4, item.id);
		assertEquals("cake", item.memo);
		assertTrue(item.isPlayAlarm(Calendar.MONDAY));
		assertTrue(item.isPlayAlarm(Calendar.SUNDAY));
		assertFalse(item.isPlayAlarm(Calendar.TUESDAY));
		// The stored month 5 matches Calendar.MAY, so the record counts months from 1.
		assertTrue(item.isPlayAlarm(Calendar.MAY, 6));
		assertFalse(item.isPlayAlarm(Calendar.JUNE, 6));

		// A birth event takes the second time, pm 8:15, giving 20:15.
		GregorianCalendar birth = item.getEventAlarmCalendar(new GregorianCalendar());
		assertEquals(20, birth.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, birth.get(Calendar.MINUTE));
		item.eventType = "memorial";
		// Any other type takes the first time, am 7:30.
		GregorianCalendar other = item.getEventAlarmCalendar(new GregorianCalendar());
		assertEquals(7, other.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, other.get(Calendar.MINUTE));
		// 12 on the 12-hour clock stands for 0: 12:30 am is 0:30, 12:15 pm is 12:15
		item = new AlarmItem("5^pororo^birth^True^false^false^false^false^false^TRUE^am^12^30^pm^12^15^2020^5^6^cake^on");
		assertEquals(12, item.getEventAlarmCalendar(new GregorianCalendar()).get(Calendar.HOUR_OF_DAY));
		item.eventType = "memorial";
		assertEquals(0, item.getEventAlarmCalendar(new GregorianCalendar()).get(Calendar.HOUR_OF_DAY));
	}
}
