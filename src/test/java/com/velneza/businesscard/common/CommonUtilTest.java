/*
 * Checks CommonUtil.getTimeDiff on times formatted as yyyy/MM/dd HH:mm:ss. A few seconds back is
 * told in seconds, minutes and hours are told in whole units, and an older time gives only its
 * date part.
 */
package com.velneza.businesscard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
	@Test
	public void timeDifferenceIsToldInSecondsMinutesHoursOrTheDate() {
		Context context = RuntimeEnvironment.getApplication();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Five seconds back may read as six if a second passes before the call, so either digit is
		// accepted.
		assertTrue(CommonUtil.getTimeDiff(context, format.format(new Date(now - 5000))).matches("[56]秒前"));
		// The extra five seconds keep the value inside the third minute, so it reads as three.
		assertEquals("3分钟前", CommonUtil.getTimeDiff(context, format.format(new Date(now - 3 * 60000 - 5000))));
		assertEquals("2小时前", CommonUtil.getTimeDiff(context, format.format(new Date(now - 2 * 3600000 - 5000))));
		assertEquals("2026/01/02", CommonUtil.getTimeDiff(context, "2026/01/02 10:00:00"));
	}
}
