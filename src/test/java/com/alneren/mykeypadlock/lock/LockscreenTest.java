/*
 * Exercises IphoneLockscreenActivity under Robolectric with native graphics, so colours can be
 * read from real pixels. Each test first writes preferences to the "gogonea" file. open() then
 * builds the activity, waits for the clock text, and lays out the static root view at a fixed
 * size. Touches are dispatched straight to views found by id. The looper is idled after real
 * sleeps because animation work arrives from other threads. Results are read from layout margins,
 * pixels at fixed points, shadow state of the window manager, vibrator, media player, connectivity
 * and telephony, and the activity's finishing flag.
 */
package com.alneren.mykeypadlock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneren.mykeypadlock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockscreenTest {

	/**
	 * The size the root is laid out at. The swipe tests measure distances against WIDTH.
	 */
	private static final int WIDTH = 320, HEIGHT = 470;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * One editor serves the whole test, and set() commits after each value.
	 */
	private final SharedPreferences.Editor prefs = app.getSharedPreferences("gogonea", Context.MODE_PRIVATE).edit();
	private ActivityController<IphoneLockscreenActivity> controller;
	private ViewGroup root;

	/**
	 * Boolean values are stored as booleans and anything else is cast to String, so any other type
	 * throws ClassCastException. Returning this lets calls be chained.
	 */
	private LockscreenTest set(int key, Object value) {
		if (value instanceof Boolean) prefs.putBoolean(app.getString(key), (Boolean) value);
		else prefs.putString(app.getString(key), (String) value);
		prefs.commit();
		return this;
	}

	private IphoneLockscreenActivity open() {
		controller = Robolectric.buildActivity(IphoneLockscreenActivity.class).setup();
		// The root view is read from a static field on the activity after setup.
		root = IphoneLockscreenActivity.rootView;
		// Waits up to 100 rounds of 10 ms for the big clock to be filled in.
		for (int i = 0; i < 100 && text(R.id.clock_big).isEmpty(); i++) idle(10);
		// The root is measured and laid out at WIDTH by HEIGHT, so positions and pixel reads do
		// not depend on the display's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
		return controller.get();
	}

	/** Lets the animation threads run for a while, then runs what they posted. */
	private void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
		// Only after the sleep does the main looper run what the other threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void touch(int id, int action, float x, float y) {
		// The event has down and event times of 0 and meta state 0. x and y are in the target
		// view's own coordinates.
		root.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Every swipe starts at x 10, so the distance dragged is toX minus 10. The 1 s idle lets the
	 * settle or unlock animation finish.
	 */
	private void swipe(float toX) {
		touch(R.id.outer_wrapper, MotionEvent.ACTION_DOWN, 10, 200);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_MOVE, toX, 200);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_UP, toX, 200);
		idle(1000);
	}

	private int leftMargin(int id) {
		return ((ViewGroup.MarginLayoutParams) root.findViewById(id).getLayoutParams()).leftMargin;
	}

	/**
	 * Samples the centre pixel of the bitmap.
	 */
	private static int pixel(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int pixel(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Samples 5 px from the left edge at mid-height, after drawing the whole view including
		// its children.
		return bitmap.getPixel(5, view.getHeight() / 2);
	}

	private int imageColour(int id) {
		return pixel(((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap());
	}

	private int wallpaperColour() {
		return pixel(((BitmapDrawable) root.findViewById(R.id.inner_wrapper).getBackground()).getBitmap());
	}

	/**
	 * True while the root is still among the views added to the window manager. The unlock tests
	 * expect it to be gone.
	 */
	private boolean windowShown() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(root);
	}

	@Test
	public void showsClockDateWeekStripWallpaperAndShimmeringSlideText() {
		open();
		// With no time format set, the clock shows two-digit hours and minutes and the period view
		// is hidden.
		assertTrue(text(R.id.clock_big).matches("\\d\\d:\\d\\d"));
		assertEquals(View.GONE, root.findViewById(R.id.period).getVisibility());
		assertEquals(DateFormat.format("MMMM d", new Date()).toString(), text(R.id.date));
		assertEquals(0xFF1E3A8A, wallpaperColour());

		int[] days = { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday };
		Calendar now = Calendar.getInstance();
		// Counts today from the locale's first day of the week. With a Sunday start, Sunday gives
		// (1 + 6) % 7 = 0 and Monday 1. With a Monday start, Monday gives (2 + 5) % 7 = 0 and
		// Sunday (1 + 5) % 7 = 6.
		int today = (now.get(Calendar.DAY_OF_WEEK) + (now.getFirstDayOfWeek() == Calendar.SUNDAY ? 6 : 5)) % 7;
		for (int i = 0; i < 7; i++) {
			View day = root.findViewById(days[i]);
			// A day is marked as today when the first child of its parent is visible, and its
			// label must also be bold.
			assertEquals(i == today, ((ViewGroup) day.getParent()).getChildAt(0).getVisibility() == View.VISIBLE);
			assertEquals(i == today, ((TextView) day).getTypeface().isBold());
		}

		View slide = root.findViewById(R.id.slide_text);
		assertEquals("slide to unlock", text(R.id.slide_text));
		Bitmap first = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
		slide.draw(new Canvas(first));
		// idleFor moves the looper clock forward 700 ms and runs the delayed posts due in that
		// span. The slide text drawn afterwards must differ from the first drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Bitmap later = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
		slide.draw(new Canvas(later));
		assertFalse(first.sameAs(later));
	}

	@Test
	public void twelveHourClockShowsThePeriodAndTheChosenWallpaperIsShown() {
		set(R.string.preferences_time_format_key, "12").set(R.string.preferences_lock_wallpaper_key, "wallpaper_3.png");
		TimeZone zone = TimeZone.getDefault();
		long day = 86400000, sinceMidnight = System.currentTimeMillis() % day;
		// Picks an offset that puts local time at about 12:30. Example: at 03:00 UTC,
		// sinceMidnight is 3 h, giving (36 h + 0.5 h - 3 h) mod 24 h = 9.5 h, and 03:00 + 9.5 h =
		// 12:30.
		TimeZone.setDefault(new SimpleTimeZone((int) ((day * 3 / 2 + day / 48 - sinceMidnight) % day), "half past noon"));
		try {
			open();
			assertTrue(text(R.id.clock_big).matches("12:\\d\\d"));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(View.VISIBLE, root.findViewById(R.id.period).getVisibility());
		assertEquals("PM", text(R.id.period));
		assertEquals(0xFF6B21A8, wallpaperColour());
	}

	@Test
	public void customWallpaperIsFittedToTheScreenOrFallsBackWhenUnreadable() throws Exception {
		File picked = File.createTempFile("picked", ".png");
		// A 600x900 image of one colour. Its aspect differs from the 320x470 layout, yet the shown
		// bitmap must come out exactly 320x470. The single colour keeps the centre pixel the same
		// under any scale or crop.
		Bitmap image = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFFB45309);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		set(R.string.preferences_lock_wallpaper_key, "custom").set(R.string.preferences_lock_wallpaper_custom_key, picked.getPath());
		open();
		Bitmap shown = ((BitmapDrawable) root.findViewById(R.id.inner_wrapper).getBackground()).getBitmap();
		assertEquals(WIDTH, shown.getWidth());
		assertEquals(HEIGHT, shown.getHeight());
		assertEquals(0xFFB45309, pixel(shown));

		set(R.string.preferences_lock_wallpaper_custom_key, "/no/such/picture.png");
		// A path that cannot be read must show a fallback wallpaper, not fail.
		open();
		assertEquals(0xFF334155, wallpaperColour());
	}

	@Test
	public void swipeDarkensTheWallpaperSpringsBackWhenShortAndUnlocksPastSixtyPercent() {
		set(R.string.preferences_vibrate_key, true).set(R.string.preferences_sound_key, true);
		// Registers media info for the unlock sound's data source with a 500 ms duration and no
		// preparation delay, so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.unlock),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		final ShadowMediaPlayer[] tone = new ShadowMediaPlayer[1];
		// Captures the shadow of the player the activity creates, so its final state can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tone[0] = shadow);
		IphoneLockscreenActivity activity = open();
		View wallpaper = root.findViewById(R.id.inner_wrapper);
		int light = pixel(wallpaper);

		touch(R.id.outer_wrapper, MotionEvent.ACTION_DOWN, 10, 200);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_MOVE, 170, 200);
		// The margin follows the drag distance: 170 - 10 = 160 px, half of WIDTH.
		assertEquals(160, leftMargin(R.id.lockscreen));
		// The low byte is the blue channel. Mid-drag it must be lower than before, so the
		// wallpaper has darkened.
		assertTrue((pixel(wallpaper) & 0xFF) < (light & 0xFF));
		touch(R.id.outer_wrapper, MotionEvent.ACTION_UP, 170, 200);
		idle(1000);
		// A 160 px drag springs back to margin 0 and does not unlock.
		assertEquals(0, leftMargin(R.id.lockscreen));
		assertFalse(activity.isFinishing());

		// A 200 px drag, 62.5% of WIDTH, must finish the activity, remove the window, vibrate for
		// 50 ms and start the sound.
		swipe(210);
		assertTrue(activity.isFinishing());
		assertFalse(windowShown());
		assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, tone[0].getState());
	}

	/**
	 * For each digit, sends a down and an up event at (1,1) to every touchable in the pad whose
	 * text is that digit. A digit with no button sends nothing.
	 */
	private void press(String digits) {
		ViewGroup pad = root.findViewById(R.id.pin_btn_container);
		for (char digit : digits.toCharArray()) {
			for (View button : pad.getTouchables()) {
				if (((TextView) button).getText().toString().equals(String.valueOf(digit))) {
					button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
					button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
				}
			}
		}
	}

	/**
	 * Only direct children of the root are searched for the message.
	 */
	private boolean showsMessage(String message) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getText().toString().equals(message)) return true;
		}
		return false;
	}

	@Test
	public void pinPadRefusesAWrongPinDeletesDigitsGoesBackAndUnlocksWithTheRightOne() {
		set(R.string.preferences_lock_pin_enabled_key, true).set(R.string.preferences_lock_pin_value_key, "1234");
		IphoneLockscreenActivity activity = open();
		swipe(250);
		assertFalse(activity.isFinishing());
		// With a pin set, a 240 px swipe does not unlock. It moves the lock screen one full width
		// aside and slides the pin pad in to margin 0.
		assertEquals(WIDTH, leftMargin(R.id.lockscreen));
		assertEquals(0, leftMargin(R.id.pin_container));

		press("9999");
		assertTrue(showsMessage("Wrong pin!"));
		// 500 ms after a wrong pin the activity must still be running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(activity.isFinishing());

		press("19");
		// Cancel with digits entered deletes the last one: "19" becomes "1", and pressing "234"
		// then completes "1234".
		root.findViewById(R.id.cancel_btn).performClick();
		press("234");
		// After the right pin, 500 ms of looper time must be enough to finish the activity and
		// remove the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
		assertFalse(windowShown());
	}

	@Test
	public void cancelWithNoDigitsGoesBackToTheLockScreen() {
		set(R.string.preferences_lock_pin_enabled_key, true).set(R.string.preferences_lock_pin_value_key, "1234");
		open();
		swipe(250);
		// Cancel with no digits entered goes back to the lock screen at margin 0, and a second
		// swipe must bring the pin pad back.
		root.findViewById(R.id.cancel_btn).performClick();
		idle(1000);
		assertEquals(0, leftMargin(R.id.lockscreen));
		swipe(250);
		assertEquals(WIDTH, leftMargin(R.id.lockscreen));
	}

	@Test
	public void draggingTheCameraUpOpensTheCameraAndComingBackRestoresTheLockScreen() {
		IphoneLockscreenActivity activity = open();
		// Pressing the camera button arms the drag, and the following moves on the outer wrapper
		// drag upward from y 450.
		touch(R.id.camera_btn, MotionEvent.ACTION_DOWN, 1, 1);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_DOWN, 300, 450);
		// A 50 px drag springs back to top margin 0 and opens nothing.
		touch(R.id.outer_wrapper, MotionEvent.ACTION_MOVE, 300, 400);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_UP, 300, 400);
		idle(1000);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) root.findViewById(R.id.inner_wrapper).getLayoutParams()).topMargin);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		touch(R.id.camera_btn, MotionEvent.ACTION_DOWN, 1, 1);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_DOWN, 300, 450);
		// A 430 px drag must start an image capture and hide the root.
		touch(R.id.outer_wrapper, MotionEvent.ACTION_MOVE, 300, 20);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_UP, 300, 20);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(View.INVISIBLE, root.getVisibility());

		controller.pause().stop();
		// The camera result arrives while stopped. After resuming, the root is visible again with
		// top margin 0.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		controller.start().resume();
		assertEquals(0, ((ViewGroup.MarginLayoutParams) root.findViewById(R.id.inner_wrapper).getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, root.getVisibility());

		touch(R.id.camera_btn, MotionEvent.ACTION_DOWN, 1, 1);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_DOWN, 300, 450);
		// A press and release without any move must start nothing.
		touch(R.id.outer_wrapper, MotionEvent.ACTION_UP, 300, 450);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		touch(R.id.camera_btn, MotionEvent.ACTION_DOWN, 1, 1);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_DOWN, 300, 450);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_MOVE, 300, 20);
		touch(R.id.outer_wrapper, MotionEvent.ACTION_UP, 300, 20);
		// After another camera drag, this broadcast alone must make the root visible again.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		idle(0);
		assertEquals(View.VISIBLE, root.getVisibility());
	}

	@Test
	public void statusStripShowsBatteryWifiOperatorAndSignalBars() {
		set(R.string.preferences_lock_status_bar_disabled_key, true);
		IphoneLockscreenActivity activity = open();
		assertEquals(View.VISIBLE, root.findViewById(R.id.status_bar_ct).getVisibility());
		// With this preference set to true, the strip inside the lock screen is still shown and
		// the window carries FLAG_FULLSCREEN.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// The battery state comes from a sticky broadcast, delivered when the looper idles.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("42%", text(R.id.battery_level));
		// The fill width scales a 27 px icon by the level: 27 * 42 / 100 = 11 in integer maths.
		assertEquals(27 * 42 / 100, root.findViewById(R.id.battery_icon_bg).getLayoutParams().width);
		// The charge image has one colour while charging and another, checked below, while
		// discharging.
		assertEquals(0xFF22C55E, imageColour(R.id.battery_charge));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF5B6470, imageColour(R.id.battery_charge));

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network shows the icon, and a null active network hides it again after
		// the same broadcast.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.wifi_icon).getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, root.findViewById(R.id.wifi_icon).getVisibility());

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator and signal asserts follow the shadow setters with no idle. An empty
		// operator name reads as "No Network".
		shadowOf(telephony).setNetworkOperatorName("");
		shadowOf(telephony).setSignalStrength(gsm(-93));
		assertEquals("No Network", text(R.id.operator_name));
		int[] bars = { R.id.signal_level_1, R.id.signal_level_2, R.id.signal_level_3, R.id.signal_level_4, R.id.signal_level_5 };
		// At -93 dBm the first four of the five bars have the lit colour and the fifth the unlit
		// one.
		for (int i = 0; i < 5; i++) assertEquals(i < 4 ? 0xFFFFFFFF : 0xFF5B6470, imageColour(bars[i]));

		shadowOf(telephony).setNetworkOperatorName("Carrier");
		shadowOf(telephony).setSignalStrength(gsm(-111));
		assertEquals("Carrier", text(R.id.operator_name));
		// At -111 dBm no bar is lit.
		for (int bar : bars) assertEquals(0xFF5B6470, imageColour(bar));
		// LTE signal text in a form without the old ninth number reads as unknown.
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(telephony).setSignalStrength(gsm(-93));

		// After destroy, further operator changes must not reach the view, so the text stays
		// "Carrier".
		controller.pause().stop().destroy();
		shadowOf(telephony).setNetworkOperatorName("Other");
		shadowOf(telephony).setSignalStrength(gsm(-93));
		assertEquals("Carrier", text(R.id.operator_name));
	}

	/** A GSM signal of the given strength in dBm: -93 is 10 in the 0..31 scale, -111 is 1. */
	private static SignalStrength gsm(int dbm) {
		// Integer.MAX_VALUE marks the GSM timing advance as unavailable. The other technologies
		// are default-constructed with no valid readings, so GSM carries the only signal.
		return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr());
	}
}
