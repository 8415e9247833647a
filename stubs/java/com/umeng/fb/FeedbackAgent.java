// Stand-in for the Umeng feedback SDK (the service can't be had): the conversation and its
// replies are kept in the app's shared preferences.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context ctx) {
		context = ctx;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}

	/** Sends what the default conversation holds unsent. */
	public void sync() {
		getDefaultConversation().sync(null);
	}
}
