// Stand-in for the Umeng feedback conversation (the service can't be had): user replies are kept
// in shared preferences, unsent until sync marks them sent (logged, tag Conversation).
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Conversation {
	static final String PREFS = "umeng_feedback";
	private final SharedPreferences prefs;

	public interface SyncListener {
		void onSendUserReply(List<String> replies);
	}

	public Conversation(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private List<String> read(String key) {
		List<String> l = new ArrayList<String>();
		try {
			JSONArray a = new JSONArray(prefs.getString(key, "[]"));
			for (int i = 0; i < a.length(); i++) {
				l.add(a.getString(i));
			}
		} catch (JSONException e) {
			Log.w("Conversation", e);
		}
		return l;
	}

	public synchronized void addUserReply(String text) {
		List<String> l = read("unsent");
		l.add(text);
		prefs.edit().putString("unsent", new JSONArray(l).toString()).commit();
	}

	/**
	 * Nothing goes over the network here; replies only move from unsent to sent locally.
	 */
	public synchronized void sync(SyncListener listener) {
		List<String> unsent = read("unsent");
		List<String> sent = read("sent");
		sent.addAll(unsent);
		prefs.edit().putString("sent", new JSONArray(sent).toString()).remove("unsent").commit();
		Log.i("Conversation", "sent " + unsent);
		if (listener != null) {
			listener.onSendUserReply(unsent);
		}
	}
}
