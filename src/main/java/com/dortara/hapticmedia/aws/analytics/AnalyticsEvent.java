package com.dortara.hapticmedia.aws.analytics;

import org.json.JSONObject;

/**
 * An analytics event: a name and the JSON it is sent as.
 */
public abstract class AnalyticsEvent {
	private final String name;

	protected AnalyticsEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each subclass builds the JSON that goes out under getName().
	 */
	public abstract JSONObject toJson();
}
