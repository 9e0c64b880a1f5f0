/*
 * Application subclass that stores itself in a static field on creation and, on first request,
 * builds a Config read from the app's assets and a keyguard lock from the system keyguard service.
 */
package com.alneren.mykeypadlock;

import android.app.Application;
import android.app.KeyguardManager;

import com.config.Config;

public class MyApplication extends Application {
	
	private static MyApplication instance = null;
	private KeyguardManager.KeyguardLock keyguardLock;
	private Config config = null;
	
	public boolean initialized = false;
	public boolean active = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	@Override
	public void onTerminate() {
        super.onTerminate();
	}
	
	public Config getConfig() {
		if(this.config == null) {
			this.config = new Config(getAssets());
			this.config.init();
		}
		return this.config;
	}
	
	public KeyguardManager.KeyguardLock getKeyguardLock() {
		// Kept after first use, so later disable and reenable calls act on one lock.
		if(this.keyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
			this.keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		}
		return this.keyguardLock;
	}

}
