package com.dortara.hapticmedia.aws.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON sent for an event: its name and value.
 */
final class EventPayload {
	private final String name;
	private final String value;

	EventPayload(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Builds a new object on each call; a null value leaves its key out, since JSONObject.put
	 * removes a key whose value is null.
	 */
	final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("value", value);
		} catch (JSONException e) {
			// Only thrown for a null key, and both keys are fixed.
		}
		return json;
	}
}
