/*
 * Checks DateUtil's conversions between strings and dates by round trips in four patterns, plus
 * its helpers that split a date-time string and find a month's last day.
 */
package com.quaralia.frame.core.date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void convertsBothWaysInTheAppsFormats() {
		// Each pair is a value and its pattern; formatting the parsed date must give back the same
		// text, including a leap day and a zero-padded hour.
		for (String[] c : new String[][] { { "2024-02-29", "yyyy-MM-dd" }, { "2024-12-31 23:59", "yyyy-MM-dd HH:mm" },
				{ "08:05", "HH:mm" }, { "2016-05-01 10:30:00", "yyyy-MM-dd HH:mm:ss" } }) {
			assertEquals(c[0], DateUtil.convertDate(DateUtil.convertString2Date(c[0], c[1]), c[1]));
		}
		assertEquals("2016-05-01", DateUtil.getDateStr("2016-05-01 10:30:00"));
		assertEquals("10:30", DateUtil.getTimeByDateTimeStr("2016-05-01 10:30:00"));
		// Slash-separated, unpadded input still comes back as zero-padded yyyy-MM-dd and HH:mm,
		// here 9:05 becoming 09:05.
		assertEquals("2016-05-01", DateUtil.getDateStr("2016/5/1 9:05"));
		assertEquals("09:05", DateUtil.getTimeByDateTimeStr("2016/5/1 9:05"));
		// A string with no time part gives an empty string, not null.
		assertEquals("", DateUtil.getTimeByDateTimeStr("2016-05-01"));
		// February follows the leap-year rule: 29 days in 2024 and 28 in 2023.
		assertEquals(29, DateUtil.getMonthLastDay(2024, 2));
		assertEquals(28, DateUtil.getMonthLastDay(2023, 2));
		assertEquals(31, DateUtil.getMonthLastDay(2024, 12));
	}
}
