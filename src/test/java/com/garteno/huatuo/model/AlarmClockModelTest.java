/*
 * Checks AlarmClockModel.getTimeTimeMillis for each repeat code the tests use. Code 0 fires on the
 * stored date, 1 hourly, 2 daily and 3 weekly. Code 4 gives 0. The default time zone is set to UTC
 * before each test and restored after it, so the Calendar fields used to build the expected values
 * match the model's millis on any host.
 */
package com.garteno.huatuo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.garteno.huatuo.utils.DateUtils;

/** Next trigger times of a medication reminder, built and parsed through DateUtils. */
public class AlarmClockModelTest {
	private static final long HOUR = 60 * 60 * 1000L;
	private TimeZone saved;

	@Before
	public void utc() {
		// Saved so that restore() puts back the host's zone for later tests.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	private static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	@Test
	public void onceFiresAtStoredDateHourAndMinute() {
		AlarmClockModel m = new AlarmClockModel(7, 5, "m", "u", 0, "t", "c", "2014-05-06");
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the exact equality below holds.
		c.clear();
		c.set(2014, Calendar.MAY, 6, 7, 5);
		assertEquals(c.getTimeInMillis(), m.getTimeTimeMillis());
		assertEquals("2014-05-06", DateUtils.toString(c.getTime()));
	}

	@Test
	public void dailyFiresAtNextOccurrenceWithinADay() {
		// A time two minutes past must roll over to tomorrow, and one two minutes ahead fires
		// today. Both must land within 24 hours.
		for (int offset : new int[] { -2, 2 }) {
			long now = System.currentTimeMillis();
			Calendar want = at(now + offset * 60 * 1000L);
			AlarmClockModel m = new AlarmClockModel(want.get(Calendar.HOUR_OF_DAY), want.get(Calendar.MINUTE),
					"m", "u", 2, "t", "c", null);
			long t = m.getTimeTimeMillis();
			assertTrue("offset " + offset, t > now && t <= now + 24 * HOUR);
			assertEquals(want.get(Calendar.HOUR_OF_DAY), at(t).get(Calendar.HOUR_OF_DAY));
			assertEquals(want.get(Calendar.MINUTE), at(t).get(Calendar.MINUTE));
		}
	}

	@Test
	public void hourlyFiresAtItsMinuteWithinAnHourWhateverTheStoredHour() {
		for (int offset : new int[] { -2, 2 }) {
			long now = System.currentTimeMillis();
			Calendar want = at(now + offset * 60 * 1000L);
			// The stored hour differs from the target's hour, so an hourly reminder must ignore
			// it. For example, at 10:30 with offset 2 the hour stored is 23, yet it must fire at
			// 10:32.
			int later = want.get(Calendar.HOUR_OF_DAY) < 23 ? 23 : 0; // a stored hour later today where there is one
			AlarmClockModel m = new AlarmClockModel(later, want.get(Calendar.MINUTE), "m", "u", 1, "t", "c", null);
			long t = m.getTimeTimeMillis();
			assertTrue("offset " + offset, t > now && t <= now + HOUR);
			assertEquals(want.get(Calendar.MINUTE), at(t).get(Calendar.MINUTE));
		}
	}

	@Test
	public void weeklyFiresOnStoredWeekdayWithinAWeek() {
		long now = System.currentTimeMillis();
		// Three days and five minutes ago means the same weekday comes again in just under four
		// days, inside the seven-day bound.
		Calendar want = at(now - 3 * 24 * HOUR - 5 * 60 * 1000L);
		AlarmClockModel m = new AlarmClockModel(want.get(Calendar.HOUR_OF_DAY), want.get(Calendar.MINUTE),
				"m", "u", 3, "t", "c", DateUtils.toString(want.getTime()));
		long t = m.getTimeTimeMillis();
		assertTrue(t > now && t <= now + 7 * 24 * HOUR);
		assertEquals(want.get(Calendar.DAY_OF_WEEK), at(t).get(Calendar.DAY_OF_WEEK));
		assertEquals(want.get(Calendar.MINUTE), at(t).get(Calendar.MINUTE));
	}

	@Test
	public void unknownRepeatGivesNoTime() {
		// Repeat code 4 is none of the codes above.
		assertEquals(0, new AlarmClockModel(7, 5, "m", "u", 4, "t", "c", "2014-05-06").getTimeTimeMillis());
	}
}
