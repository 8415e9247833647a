package com.dortara.hapticmedia.aws.analytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Represents the date event type.
 */
final class DateEvent extends AnalyticsEvent {
	private String dateFormat = "yyyyMMdd HH:mm:ss";
	private String formattedDate;
	private String timezone = "UTC";
	private Calendar calendar;
	private SimpleDateFormat formatter;

	public DateEvent() {
		super("date");
		this.calendar = Calendar.getInstance();
		this.formatter = new SimpleDateFormat(dateFormat);
	}

	@Override
	public final JSONObject toJson() {
		// The formatter is created with the default zone, so the zone is set again on each call
		// before formatting; the output is then always UTC.
		this.formatter.setTimeZone(TimeZone.getTimeZone(timezone));
		// The time is the one captured at construction, not when toJson is called, so repeated
		// calls give the same value.
		formattedDate = formatter.format(calendar.getTime());
		return new EventPayload(super.getName(), formattedDate).toJson();
	}
}
