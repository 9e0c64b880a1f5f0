/*
 * Keeps one screen-off receiver registered while the service lives: the first onStartCommand
 * registers a Broadcast instance, later starts reuse it, and onDestroy unregisters it.
 * START_STICKY asks the system to recreate the service if it is killed.
 */
package com.alneren.mykeypadlock.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MainService extends Service {
	private BroadcastReceiver screenOffReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start of the running service keeps the receiver it has.
		if (screenOffReceiver != null) return START_STICKY;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenOffReceiver = new Broadcast();
		registerReceiver(screenOffReceiver, intentFilter);
		return START_STICKY;
	}
}
