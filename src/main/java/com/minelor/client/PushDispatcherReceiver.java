/*
 * Forwards push broadcasts to the activity's PushMessageHandler: for the dispatcher action it
 * reads the string extra and passes it to onPushMessage; other actions are ignored.
 */
package com.minelor.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PushDispatcherReceiver extends BroadcastReceiver {
	private final MainActivity activity;

	PushDispatcherReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("action.push.dispatcher")) {
			String data = intent
					.getStringExtra("extra.push.dispatcher");
			activity.mDispatcher.onPushMessage(data);
		}
	}
}
