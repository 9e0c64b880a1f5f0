package com.alneren.mykeypadlock.lock;

import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alneren.mykeypadlock.MyApplication;
import com.alneren.mykeypadlock.R;

/**
 * Handles the screen-off broadcast registered by MainService and opens the custom lock screen.
 */
public class Broadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences("gogonea",
				Context.MODE_PRIVATE);

		// The application's lock, so that turning the lock off in the settings re-enables it.
		KeyguardLock keyguardLock = ((MyApplication) context.getApplicationContext())
				.getKeyguardLock();

		boolean enabled = preferences.getBoolean(
				context.getString(R.string.preferences_lock_enabled_key),
				false);

		if ((intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) && enabled) {
			// The system keyguard is disabled only when the custom lock screen takes its place.
			keyguardLock.disableKeyguard();
			Intent i = new Intent(context, IphoneLockscreenActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing lock screen instead of stacking a new
			// one. NEW_TASK is required to start an activity from a receiver.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
