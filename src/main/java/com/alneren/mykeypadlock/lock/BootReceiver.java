/*
 * Starts MainService when the lock-enabled preference in the shared store is true; a missing key
 * counts as false, so nothing starts until the lock is turned on.
 */
package com.alneren.mykeypadlock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alneren.mykeypadlock.R;

public class BootReceiver extends BroadcastReceiver {

	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = context
				.getSharedPreferences("gogonea", Context.MODE_PRIVATE);

		boolean enabled = preferences.getBoolean(
				context.getString(R.string.preferences_lock_enabled_key),
				false);

		if (enabled) {
			Intent i = new Intent(context, MainService.class);
			context.startService(i);
		}
	}

}
