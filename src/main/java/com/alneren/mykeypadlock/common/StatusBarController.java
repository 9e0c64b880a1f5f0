/*
 * Drives a phone-style status bar on the lock screen, covering the operator name, five signal
 * bars, a wifi icon, battery percentage with a fill bar and charge icon, and an optional clock.
 * Every view comes from the static IphoneLockscreenActivity.rootView, so that layout must already
 * be inflated when the constructor runs. Battery and wifi broadcasts and a PhoneStateListener push
 * values in, and each handler writes straight to its views. The clock runs on its own ClockTicker
 * thread and posts each text change to the UI thread. The owner calls the constructor, then start
 * and registerReceivers, and unregisterReceivers on teardown; start computes batteryWidth, which
 * the battery handler needs for the fill width.
 */
package com.alneren.mykeypadlock.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alneren.mykeypadlock.R;
import com.alneren.mykeypadlock.lock.IphoneLockscreenActivity;

import java.util.Calendar;
import java.util.Date;

public class StatusBarController {

	/**
	 * Supplies system services, preferences and the UI thread, and the clock thread stops looping
	 * once this activity reports it is finishing.
	 */
	private Activity activity;
	private boolean showClock, use24HourFormat;
	/**
	 * batteryWidth is the pixel width of a full fill and stays zero until start computes it;
	 * batteryLevel holds the last level received and feeds the percentage text.
	 */
	private int batteryLevel, batteryWidth;
	private boolean wifiConnected;

	/**
	 * Set by start and never cleared, so the width, clock and listener setup in start run at most
	 * once per controller.
	 */
	private boolean initialized = false;

	private TextView operatorName;
	private ImageView wifiIcon;
	private TextView batteryLevelText;
	private View batteryIcon;
	private TextView clockView;
	private SignalListener signalListener;
	/**
	 * Null unless start ran with the clock shown; unregisterReceivers checks for this before
	 * interrupting.
	 */
	private ClockTicker clockTicker;

	/**
	 * Binds the views and fonts. Receivers are added through registerReceivers, and the battery
	 * width and clock are set up in start.
	 */
	public StatusBarController(Activity activity, boolean showClock) {
		this.activity = activity;
		this.showClock = showClock;
		// Loaded from the app's assets and applied to the operator, battery and, when shown, clock
		// text.
		Typeface font = Typeface.createFromAsset(this.activity.getAssets(),"fonts/Helvetica LT 55 Roman.ttf");

		// Set up operator name & signal strength
		operatorName = (TextView) IphoneLockscreenActivity.rootView.findViewById(R.id.operator_name);
		operatorName.setTypeface(font);

		// Set up wifi icon
		wifiIcon = (ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.wifi_icon);
		
		// Set up battery
		batteryLevelText = (TextView) IphoneLockscreenActivity.rootView.findViewById(R.id.battery_level);
		batteryLevelText.setTypeface(font);
		batteryIcon = IphoneLockscreenActivity.rootView.findViewById(R.id.battery_icon);

		// Set up clock
		clockView = (TextView) IphoneLockscreenActivity.rootView.findViewById(R.id.clock);
		if (this.showClock) {
			clockView.setTypeface(font);
		}
		else {
			// GONE rather than invisible, so the hidden clock takes no space in the bar.
			clockView.setVisibility(View.GONE);
		}
		TelephonyManager telephonyManager = (TelephonyManager) this.activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		signalListener = new SignalListener();
		// Signal updates begin here, before start or registerReceivers are called.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so batteryReceiver runs with the current level right after
	 * registering; if start has not yet set batteryWidth, that first fill is drawn at zero width
	 * until the next battery change.
	 */
	public void registerReceivers() {
		this.activity.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		this.activity.registerReceiver(networkReceiver, new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
	 * swallowed, so this may run twice or before registerReceivers. The signal listener and the
	 * clock stop too.
	 */
	public void unregisterReceivers() {
		try {
			this.activity.unregisterReceiver(batteryReceiver);
		}
		catch (IllegalArgumentException e) {
		}
		try {
			this.activity.unregisterReceiver(networkReceiver);
		}
		catch (IllegalArgumentException e) {
		}
		((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener,
				PhoneStateListener.LISTEN_NONE);
		// A sleeping ticker ends at once; one that is busy ends at its next sleep, which throws
		// because the interrupt flag is set.
		if (clockTicker != null) clockTicker.interrupt();
	}

	/**
	 * Each battery broadcast refreshes the percentage, fill width and charge icon.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, showing 0% and an empty fill; updateBattery treats the
			// level as out of 100.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// Charging and full both light the charge icon, and every other status shows it off.
			boolean plugged = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;
			updateBattery(batteryLevel, plugged);
		}
	};

	/**
	 * Shows the wifi icon only while the active network is wifi.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast only triggers a recheck: the state comes from the active network, not
			// the intent's extras.
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			// A null active network, meaning no connectivity, hides the icon.
			if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				setWifiVisible(true);
			}
			else {
				setWifiVisible(false);
			}
		}
	};

	public final class SignalListener extends PhoneStateListener {
		@Override
		public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
			int gsmSignalStrength = 0;
			super.onSignalStrengthsChanged(signalStrength);
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);

			String name = telephonyManager.getNetworkOperatorName();
			// Null and empty operator names both show the fallback text.
			if (name == null || name.length() == 0) {
				name = "No Network";
			}

			operatorName.setText(name);

			// Split once here; only the LTE branch below reads the tokens.
			String[] parts = signalStrength.toString().split(" ");
			// On LTE the value is the ninth space-separated token of the SignalStrength text, and
			// text in another form reads as unknown. Otherwise the GSM value is used, where 99 means
			// unknown.
			if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
				try {
					String signalDB = parts[8];
					gsmSignalStrength = Integer.valueOf(signalDB);
				}
				catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					gsmSignalStrength = 99;
				}
			}
			else {
				// getGsmSignalStrength reports an ASU value from 0 to 31, or 99 when unknown.
				gsmSignalStrength = signalStrength.getGsmSignalStrength();
			}

			// Maps the value to bars: 99 or anything up to 2 gives 0, 3 to 5 gives 2, 6 to 7 gives
			// 3, 8 to 11 gives 4, and 12 or more gives 5; for example 10 gives 4 bars, and a
			// negative LTE token gives 0.
			if (gsmSignalStrength <= 2 || gsmSignalStrength == 99) {
				setSignalLevel(0);
			}
			else if (gsmSignalStrength >= 12) {
				setSignalLevel(5);
			}
			else if (gsmSignalStrength >= 8) {
				setSignalLevel(4);
			}
			else if (gsmSignalStrength >= 6) {
				setSignalLevel(3);
			}
			else if (gsmSignalStrength >= 3) {
				setSignalLevel(2);
			}
			else {
				setSignalLevel(1);
			}
		}
	}

	public void start() {
		// The same preferences store the lock's other components read.
		SharedPreferences prefs = this.activity.getSharedPreferences("gogonea",
				Context.MODE_PRIVATE);

		if (!this.initialized) {
			// Converts dp to pixels: densityDpi 320 over the default 160 gives scale 2.0, so the
			// 27 dp full fill becomes 54 pixels.
			float scale = this.activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
			this.batteryWidth = (int) (scale * 27);
			if (showClock) {
				// Read only here, so a changed time-format preference takes effect only in a new
				// controller; a missing key means 24-hour.
				use24HourFormat = prefs
						.getString(this.activity.getString(R.string.preferences_time_format_key),
								"24").equals("24");
				// Draws the time before the ticker thread starts; the ticker then redraws on each
				// pass.
				updateClock();
				clockTicker = new ClockTicker();
				clockTicker.start();
			}

			TelephonyManager telephonyManager = (TelephonyManager) this.activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

			this.initialized = true;
		}
	}

	private void updateBattery(int batteryLevel, boolean plugged) {
		// The text uses the field and the width uses the parameter; batteryReceiver sets the field
		// to the same value before calling, so both agree.
		this.batteryLevelText.setText(Integer.toString(this.batteryLevel) + "%");

		// Multiplying before dividing keeps precision in integer math: batteryWidth 54 at level 75
		// gives 54 * 75 / 100 = 40 pixels, while dividing first would give 0.
		int batteryLevelPixels = batteryWidth * batteryLevel / 100;

		// The filled part is a separate view that gets resized, and its parent must be a
		// LinearLayout for this cast to hold.
		View v = IphoneLockscreenActivity.rootView.findViewById(R.id.battery_icon_bg);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();

		layoutParams.width = batteryLevelPixels;
		// Setting the params back requests a layout pass so the new width shows.
		v.setLayoutParams(layoutParams);

		if (plugged) {
			ImageView batteryPlug = (ImageView) IphoneLockscreenActivity.rootView
					.findViewById(R.id.battery_charge);
			batteryPlug.setImageResource(R.drawable.battery_charge_on);
		}
		else {
			ImageView batteryPlug = (ImageView) IphoneLockscreenActivity.rootView
					.findViewById(R.id.battery_charge);
			batteryPlug.setImageResource(R.drawable.battery_charge);
		}

	}

	/**
	 * Level n turns on the first n of five bar images and the rest off, while 0 or any value
	 * outside 1 to 5 turns all five off; each call rewrites all five, so the result never depends
	 * on the previous level.
	 */
	private void setSignalLevel(int level) {
		switch (level) {
			case 1:
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_1))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_2))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_3))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_4))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_5))
						.setImageResource(R.drawable.signal_off);
				break;
			case 2:
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_1))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_2))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_3))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_4))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_5))
						.setImageResource(R.drawable.signal_off);
				break;
			case 3:
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_1))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_2))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_3))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_4))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_5))
						.setImageResource(R.drawable.signal_off);
				break;
			case 4:
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_1))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_2))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_3))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_4))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_5))
						.setImageResource(R.drawable.signal_off);
				break;
			case 5:
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_1))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_2))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_3))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_4))
						.setImageResource(R.drawable.signal_on);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_5))
						.setImageResource(R.drawable.signal_on);
				break;
			default:
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_1))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_2))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_3))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_4))
						.setImageResource(R.drawable.signal_off);
				((ImageView) IphoneLockscreenActivity.rootView.findViewById(R.id.signal_level_5))
						.setImageResource(R.drawable.signal_off);
				break;
		}
	}

	private void setWifiVisible(boolean connected) {
		wifiConnected = connected;
		// GONE removes the icon's space instead of leaving a gap.
		wifiIcon.setVisibility(connected ? View.VISIBLE : View.GONE);
	}

	/**
	 * Refreshes once a minute until the activity finishes. An interrupt, as from
	 * unregisterReceivers, ends the thread without error.
	 */
	public class ClockTicker extends Thread {
		@Override
		public void run() {
			try {
				// isFinishing is checked only between sleeps, so without an interrupt the thread
				// can outlive the activity by up to about a minute.
				while (!activity.isFinishing()) {
					updateClock();

					// Sleeps until one second past the next minute boundary: at 42.3 s into a
					// minute it waits 60000 - 42300 + 1000 = 18700 ms and wakes at 1.0 s into the
					// next minute, so the minute has already advanced when read.
					Thread.sleep(DateUtils.MINUTE_IN_MILLIS - (new Date().getTime() % DateUtils.MINUTE_IN_MILLIS)
							+ DateUtils.SECOND_IN_MILLIS);
				}
			}
			catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Runs on the UI thread from start and on the ticker thread; the time is read on the calling
	 * thread and only the text change is posted, since views must be changed on the UI thread.
	 */
	public void updateClock() {
		Calendar now = Calendar.getInstance();
		// In 12-hour mode HOUR 0 becomes 12 and 1 to 11 stay the same: (0 + 11) % 12 + 1 = 12, and
		// (5 + 11) % 12 + 1 = 5.
		final int displayHour = use24HourFormat ? now.get(Calendar.HOUR_OF_DAY)
				: (now.get(Calendar.HOUR) + 11) % 12 + 1; // 0 reads as 12
		final int minute = now.get(Calendar.MINUTE);
		final int ampm = now.get(Calendar.AM_PM);

		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, 9:05 in the morning shows as 09:05 in 24-hour mode and as 9:05 AM
				// otherwise.
				if (use24HourFormat)
					clockView.setText(String.format("%02d:%02d", displayHour, minute));
				else
					clockView.setText(String.format("%d:%02d %s", displayHour, minute,
							(ampm == Calendar.AM) ? "AM" : "PM"));
			}
		});
	}
}
