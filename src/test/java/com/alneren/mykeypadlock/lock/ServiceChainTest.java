/*
 * Checks, under Robolectric, that the lock-enabled preference gates both steps of the chain: a
 * boot broadcast starts MainService, and the running service answers screen-off by opening
 * IphoneLockscreenActivity and turning off the keyguard. Each test flips the preference with
 * setLock, sends a broadcast with deliver, then reads what the shadow application recorded.
 */
package com.alneren.mykeypadlock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alneren.mykeypadlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ServiceChainTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * commit writes synchronously, so a receiver run right after sees the new value.
	 */
	private void setLock(boolean on) {
		app.getSharedPreferences("gogonea", Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.preferences_lock_enabled_key), on).commit();
	}

	private void deliver(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper runs the queued receivers before the assertions read any started
		// service or activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheServiceOnlyWithTheLockOn() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Exactly one receiver must match the boot intent for the later started-service checks to
		// mean anything.
		assertEquals(1, phone.getReceiversForIntent(boot).size());

		setLock(false);
		deliver(Intent.ACTION_BOOT_COMPLETED);
		assertNull(phone.getNextStartedService());

		setLock(true);
		deliver(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(new ComponentName(app, MainService.class), phone.getNextStartedService().getComponent());
	}

	@Test
	public void screenOffOpensTheLockScreenOnlyWithTheLockOn() {
		// The service is created and given two start commands before any screen-off broadcast.
		Robolectric.buildService(MainService.class).create().startCommand(0, 1).startCommand(0, 2);
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t");

		setLock(false);
		deliver(Intent.ACTION_SCREEN_OFF);
		assertNull(phone.getNextStartedActivity());
		assertTrue(shadowOf(keyguard).isEnabled());

		setLock(true);
		deliver(Intent.ACTION_SCREEN_OFF);
		Intent opened = phone.getNextStartedActivity();
		assertEquals(new ComponentName(app, IphoneLockscreenActivity.class), opened.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				opened.getFlags());
		// No second activity proves one screen-off opened the lock screen once, despite the two
		// start commands.
		assertNull(phone.getNextStartedActivity());
		assertFalse(shadowOf(keyguard).isEnabled());
	}
}
