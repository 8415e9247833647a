package com.dortara.hapticmedia.aws.analytics;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateEventTest {
	@Test
	public void toJsonGivesConstructionTimeInUtc() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// A default zone other than UTC makes a value written in local time fall outside the range
		// checked below.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			// Floored to whole seconds because the value has none: 12:00:00.700 becomes
			// 12:00:00.000, which must still be at or before the parsed time.
			long before = System.currentTimeMillis() / 1000 * 1000;
			DateEvent event = new DateEvent();
			long after = System.currentTimeMillis();
			JSONObject json = event.toJson();
			assertEquals("date", json.getString("name"));
			// The text carries no zone, so it is parsed as UTC here.
			SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			long at = utc.parse(json.getString("value")).getTime();
			assertTrue(before <= at && at <= after);
			// More than a second later the JSON is unchanged, so the time is fixed when the event
			// is built.
			Thread.sleep(1100);
			assertEquals(json.toString(), event.toJson().toString());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
