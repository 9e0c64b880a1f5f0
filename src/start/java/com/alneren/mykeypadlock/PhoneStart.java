// The start: Robolectric plays the phone. It opens the launcher activity, ticks "lock enabled",
// runs the service that the settings screen started, turns the screen off and opens the activity
// that the app asks for, saving both screens as PNG files under target/. It is not a test.
package com.alneren.mykeypadlock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.alneren.mykeypadlock.lock.IphoneLockscreenActivity;
import com.alneren.mykeypadlock.lock.MainService;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, so the saved PNG files show the
 * rendered screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Context phone = RuntimeEnvironment.getApplication();
		ShadowApplication phoneShadow = shadowOf(RuntimeEnvironment.getApplication());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs the work queued on the main looper, so posted view updates land before the
		// screenshot is taken.
		shadowOf(Looper.getMainLooper()).idle();
		save(settings.getWindow().getDecorView(), "target/settings.png");

		// performClick toggles the checkbox the same way a tap does, so its change handling runs.
		Preference lockEnabled = settings.findPreference(settings.getString(R.string.preferences_lock_enabled_key));
		lockEnabled.performClick(settings.getPreferenceScreen());
		// The shadow application only records started services. The intent has to be taken from it
		// here and the service run by hand.
		Intent service = phoneShadow.getNextStartedService();
		// Runs onCreate and then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);

		// Registered receivers run when the looper idles. Any activity start they ask for is
		// recorded, not launched.
		phone.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lockScreen = phoneShadow.getNextStartedActivity();
		Robolectric.buildActivity(IphoneLockscreenActivity.class, lockScreen).setup();
		// The pause gives work coming from other threads time to reach the main looper, and the
		// idle that follows runs it.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		// The lock screen is found among the views added straight to the window manager, not
		// inside the activity's window.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(phone.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// Windows are matched by type. If several match, each is written to the same path and
			// the last one drawn is what remains.
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
				save(window, "target/lockscreen.png");
			}
		}
	}

	/**
	 * The view has never been sized by a real screen, so it is measured and laid out here at the
	 * full display size with EXACTLY specs before drawing.
	 */
	private static void save(View view, String path) throws IOException {
		DisplayMetrics display = view.getResources().getDisplayMetrics();
		view.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, display.widthPixels, display.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + path);
	}
}
